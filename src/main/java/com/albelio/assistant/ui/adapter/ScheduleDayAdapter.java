/*
 * Binds each ScheduleBean in one day's list to an item_schedule_day row showing content, the
 * start-end time range, the address and the co-workers' names. The edit icon and the row both open
 * ScheduleDetailActivity for the bean. The delete icon passes the bean's id to the owning
 * ScheduleDayActivity through delData.
 */
package com.albelio.assistant.ui.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.albelio.assistant.R;
import com.albelio.assistant.model.pojo.ScheduleBean;
import com.albelio.assistant.ui.activity.ScheduleDayActivity;
import com.albelio.assistant.ui.activity.ScheduleDetailActivity;
import com.albelio.assistant.util.CalendarUtil;
import com.albelio.assistant.util.StringUtils;

import java.util.List;

public class ScheduleDayAdapter extends BaseQuickAdapter<ScheduleBean, BaseViewHolder> {

    /**
     * Typed as ScheduleDayActivity because the delete icon calls its delData. The detail screen is
     * started from it as well.
     */
    private ScheduleDayActivity mContext;

    public ScheduleDayAdapter(ScheduleDayActivity mContext, @Nullable List<ScheduleBean> data) {
        super(R.layout.item_schedule_day, data);
        this.mContext = mContext;
    }

    @Override
    protected void convert(BaseViewHolder holder, final ScheduleBean bean) {
        // The names are joined with commas. An empty result leaves the co-worker line blank rather
        // than showing the 协同人员： label with nothing after it.
        String users = StringUtils.listToString(bean.getUserNames(), ',');
        holder.setText(R.id.tv_content, bean.getContent()).setText(R.id.tv_author, CalendarUtil.getShortTime(bean.getStartDate()) + "-" + CalendarUtil.getShortTime(bean.getEndDate())).setText(R.id.tv_create_date, bean.getAddress()).setText(R.id.tv_selmans, StringUtils.isEmpty(users) ? "" : "协同人员：" + StringUtils.listToString(bean.getUserNames(), ','));

        ImageView ivEdit = (ImageView) holder.getView(R.id.tv_comment_count);

        ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ScheduleDetailActivity.runActivity(mContext, bean);
            }
        });

        ImageView iv_del = (ImageView) holder.getView(R.id.iv_del);

        iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.delData(bean.getId());
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScheduleDetailActivity.runActivity(mContext, bean);
            }
        });
    }


}
