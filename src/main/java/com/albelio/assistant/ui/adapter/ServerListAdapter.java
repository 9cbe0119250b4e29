/*
 * Lists ServerBean entries as buttons labelled with the company name. Tapping one stores that
 * entry's app address and company name in preferences. It then has the application reconfigure its
 * server and closes the hosting activity with RESULT_OK.
 */
package com.albelio.assistant.ui.adapter;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.albelio.assistant.R;
import com.albelio.assistant.model.pojo.ServerBean;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import java.util.List;

public class ServerListAdapter extends BaseQuickAdapter<ServerBean, BaseViewHolder> {
    private Activity mContext;

    public ServerListAdapter(Activity context, @Nullable List<ServerBean> data) {
        super(R.layout.item_server, data);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, final ServerBean bean) {
        holder.setText(R.id.btn_text, bean.getCompanyName());

        Button btn_text = holder.getView(R.id.btn_text);
        btn_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("ServerIP", bean.getAppAddr());
                // The preferences are written before configServer is called. setResult precedes
                // finish because a result set after the activity finishes no longer reaches the
                // caller.
                PreferencesToolkits.setAPPServerIP(mContext, bean.getAppAddr());
                PreferencesToolkits.setAPPServerName(mContext, bean.getCompanyName());
                MyApplication.getInstance().configServer();

                mContext.setResult(Activity.RESULT_OK);
                mContext.finish();
            }
        });
    }
}
