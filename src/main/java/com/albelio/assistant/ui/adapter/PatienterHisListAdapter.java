/*
 * Binds each PatienterHisBean record to an item_patienter_his row showing its date, its division
 * and follow-up names, and its content. The edit icon and the row itself both open
 * PatienterHisDetailActivity with the record and its sufferer id. The delete icon hands the record
 * to the owning PatienterHisListActivity through toDelete.
 */
package com.albelio.assistant.ui.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.albelio.assistant.R;
import com.albelio.assistant.model.pojo.PatienterHisBean;
import com.albelio.assistant.ui.activity.PatienterHisDetailActivity;
import com.albelio.assistant.ui.activity.PatienterHisListActivity;

import java.util.List;

public class PatienterHisListAdapter extends BaseQuickAdapter<PatienterHisBean, BaseViewHolder> {

    /**
     * Typed as PatienterHisListActivity, not Context, because the delete handler calls toDelete on
     * it, so the constructor only accepts that activity.
     */
    private PatienterHisListActivity mContext;

    public PatienterHisListAdapter(PatienterHisListActivity mContext, @Nullable List<PatienterHisBean> data) {
        super(R.layout.item_patienter_his, data);
        this.mContext = mContext;
    }

    @Override
    protected void convert(BaseViewHolder holder, final PatienterHisBean bean) {
        // The division and follow-up names are joined with a single space into one line of text.
        holder.setText(R.id.tv_create_date, bean.getRecordsDate() + "").setText(R.id.tv_info, bean.getDivisionName() + " " + bean.getFollowName()).setText(R.id.tv_content, bean.getRecordsContent() + "");

        ImageView ivEdit = (ImageView) holder.getView(R.id.tv_comment_count);

        ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PatienterHisDetailActivity.runActivity(mContext, bean, bean.getSuffererId());
            }
        });

        ImageView iv_del = (ImageView) holder.getView(R.id.iv_del);

        iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.toDelete(bean);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PatienterHisDetailActivity.runActivity(mContext, bean, bean.getSuffererId());
            }
        });
    }

}
