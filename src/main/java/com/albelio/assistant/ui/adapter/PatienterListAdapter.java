/*
 * Binds each PatienterBean to a patient row showing name, sex, age with the 岁 suffix, status text
 * and color from DataUtils, and a backslash-separated description line. mFlag is fixed at
 * construction and picks the description's leading label. Tapping a row opens the patient's main
 * chat through IntentFactory with the patient's id and full name.
 */
package com.albelio.assistant.ui.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.albelio.assistant.R;
import com.albelio.assistant.model.pojo.PatienterBean;
import com.albelio.assistant.util.DataUtils;
import com.albelio.assistant.util.StringUtils;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.List;

public class PatienterListAdapter extends BaseQuickAdapter<PatienterBean, BaseViewHolder> {

    private Context mContext;
    /**
     * A value of 0 gives no label, 1 gives 我的患者, and any other value gives 科室患者.
     */
    private int mFlag;


    public PatienterListAdapter(Context mContext, @Nullable List<PatienterBean> data, int flag) {
        super(R.layout.activity_patienter_list_item, data);
        this.mContext = mContext;
        this.mFlag = flag;
    }

    @Override
    protected void convert(BaseViewHolder holder, final PatienterBean bean) {
        // The description segments are joined by backslashes, and the cycle segment is always
        // present. The backslash before the disease appears only when mFlag > 0. Example: flag 1,
        // disease D, no method, cycle 3, no label gives 我的患者\D（诊断）\ followed by the Chinese form
        // of 3 and 年（周期）.
        holder
                .setText(R.id.tv_name, bean.getFullName())
                .setText(R.id.tv_sex, bean.getSex())
                .setText(R.id.tv_age, bean.getAge() + "岁")
                .setText(R.id.tv_status, DataUtils.getStatus(bean.getStatus())).setTextColor(R.id.tv_status, DataUtils.getStatusColor(bean.getStatus()))
                .setText(R.id.tv_des, (mFlag == 0 ? "" : (mFlag == 1 ? "我的患者" : "科室患者")) + (StringUtils.isEmpty(bean.getDisease()) ? "" : (mFlag > 0 ? "\\" : "") + bean.getDisease() + "（诊断）") + (StringUtils.isEmpty(bean.getMethod()) ? "" : "\\" + bean.getMethod() + "（疗法）") + "\\" + DataUtils.toChineseNumber(bean.getCycle() + "") + "年（周期）" + (StringUtils.isEmpty(bean.getLabel()) ? "" : "\\" + bean.getLabel() + "（标签）"))
        ;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mContext.startActivity(IntentFactory.createPatienterMainChatIntent(mContext, bean.getId(), bean.getFullName()));

            }
        });


    }
}
