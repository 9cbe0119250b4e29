/*
 * Binds each BranchBean to a row inflated from item_branch and shows the branch's full name on a
 * button. Tapping the button builds the branch screen's intent through IntentFactory from the
 * bean's id and full name. It then starts that screen with request code 1, so the hosting Activity
 * gets the outcome back in onActivityResult.
 */
package com.albelio.assistant.ui.adapter;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.albelio.assistant.R;
import com.albelio.assistant.model.pojo.BranchBean;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.List;

public class BranchListAdapter extends BaseQuickAdapter<BranchBean, BaseViewHolder> {
    /**
     * Held as an Activity rather than a plain Context because startActivityForResult is declared
     * on Activity, not on Context.
     */
    private Activity mContext;

    public BranchListAdapter(Activity context, @Nullable List<BranchBean> data) {
        super(R.layout.item_branch, data);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, final BranchBean bean) {
        holder.setText(R.id.tv_name, bean.getFullName());

        Button btn_branch = holder.getView(R.id.tv_name);
        btn_branch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mContext.startActivityForResult(IntentFactory.creatBranchActivityIntent(mContext, bean.getId(), bean.getFullName()), 1);
            }
        });
    }
}
