/*
 * Binds each DepBean to an item_dep row whose button shows the department's full name. Tapping the
 * button builds the department screen's intent through IntentFactory from the bean's id and full
 * name. It then starts that screen with request code 1, so the hosting activity receives the
 * outcome in onActivityResult.
 */
package com.albelio.assistant.ui.adapter;

import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.albelio.assistant.R;
import com.albelio.assistant.model.pojo.DepBean;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.List;

public class DepListAdapter extends BaseQuickAdapter<DepBean, BaseViewHolder> {
    private AppCompatActivity mContext;

    public DepListAdapter(AppCompatActivity context, @Nullable List<DepBean> data) {
        super(R.layout.item_dep, data);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, final DepBean bean) {
        holder.setText(R.id.dep_text_btn, bean.getFullName());

        // The same view receives both the name text and the click listener, so the whole button
        // acts as the link.
        Button btn_dep = holder.getView(R.id.dep_text_btn);
        btn_dep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mContext.startActivityForResult(IntentFactory.createDepsActivityIntent(mContext, bean.getId(), bean.getFullName()), 1);
            }
        });
    }
}
