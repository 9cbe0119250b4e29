/*
 * Lists ScheduleBean entries in item_schedule rows grouped by their date-sort key, rendering
 * content as HTML and shortening start and end times with CalendarUtil. Row height depends on
 * whether an end time exists. A date header shows only on the first row of each run of equal keys,
 * and a vertical line links the rest. Tapping a row opens its detail, and tapping the date header
 * opens ScheduleDayActivity for that key.
 */
package com.albelio.assistant.ui.adapter;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.albelio.assistant.R;
import com.albelio.assistant.model.pojo.ScheduleBean;
import com.albelio.assistant.ui.activity.ScheduleDayActivity;
import com.albelio.assistant.ui.activity.ScheduleDetailActivity;
import com.albelio.assistant.util.CalendarUtil;
import com.albelio.assistant.util.DensityUtil;

import java.util.List;

public class ScheduleAdapter extends BaseQuickAdapter<ScheduleBean, BaseViewHolder> {

    private Activity mContext;

    public ScheduleAdapter(Activity mContext, @Nullable List<ScheduleBean> data) {
        super(R.layout.item_schedule, data);
        this.mContext = mContext;
    }


    @Override
    protected void convert(BaseViewHolder holder, final ScheduleBean bean) {
        holder.setText(R.id.tv_content, Html.fromHtml(bean.getContent())
        ).setText(R.id.tv_create_date, bean.getDateSort()).setText(R.id.tv_timestart, CalendarUtil.getShortTime(bean.getStartDate())).setText(R.id.tv_timeend, CalendarUtil.getShortTime(bean.getEndDate()));
        RelativeLayout rl = (RelativeLayout) holder.getView(R.id.rlContent);
        // With no end date, the row is shrunk to 46dp and the end time is hidden; otherwise a
        // recycled row gets its 64dp and end time back. getEndDate must not return null here.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl.getLayoutParams();
        TextView tvtimeend = (TextView) holder.getView(R.id.tv_timeend);
        if (bean.getEndDate().isEmpty()) {
            //设置控件大小
            lp.height = DensityUtil.dip2px(mContext, 46);//这里需要单位是像素，而我的是dp值，所以需要转换
            rl.setLayoutParams(lp);
            tvtimeend.setVisibility(View.GONE);
        } else {
            lp.height = DensityUtil.dip2px(mContext, 64);
            rl.setLayoutParams(lp);
            tvtimeend.setVisibility(View.VISIBLE);
        }
        TextView tvDate = (TextView) holder.getView(R.id.tv_create_date);
        View vline = holder.getView(R.id.v_yline);
        // Grouping reads getData().get(pos - 1), so the adapter position must match the data
        // index. A position of -1, which RecyclerView reports while updates are pending, fails pos
        // > 0, and the row then shows its date as if it were first.
        int pos = holder.getAdapterPosition();

        // Example: keys A, A, B give rows 0, 1, 2 a header, a line and a header. Each date shows a
        // single header only if the list is already ordered by this key, because only the
        // immediately preceding row is compared.
        if (pos > 0) {
            ScheduleBean preBean = getData().get(pos - 1);
            Log.e("ScheduleFragment", "pos:" + pos + "-" + "title:" + bean.getContent() + "-niceDate:" + bean.getStartDate() + "-pretitle:" + preBean.getContent() + "-preNiceDate:" + preBean.getStartDate());
            //不是第一个，则判断niceDate

            if (!(preBean.getDateSort()).equals(bean.getDateSort())) {
                tvDate.setVisibility(View.VISIBLE);
                vline.setVisibility(View.GONE);
            } else {
                tvDate.setVisibility(View.GONE);
                vline.setVisibility(View.VISIBLE);

            }

        } else {
            //是第一个，必须显示
            tvDate.setVisibility(View.VISIBLE);
            vline.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScheduleDetailActivity.runActivity(mContext, bean);
            }
        });

        // This listener is reset on every bind, so a recycled row's header opens the day of the
        // bean now bound, not the day of the bean bound before.
        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScheduleDayActivity.runActivity(mContext, bean.getDateSort());
            }
        });
    }

}
