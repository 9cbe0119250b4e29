/*
 * Declares a list adapter for SearchBean items that inflates the item_dep row layout for each
 * entry and keeps the Context given at construction.
 */
package com.albelio.assistant.ui.adapter;

import android.content.Context;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.albelio.assistant.R;
import com.albelio.assistant.model.pojo.SearchBean;

import java.util.List;

public class SearchAdapter extends BaseQuickAdapter<SearchBean, BaseViewHolder>{
    private Context mContext;

    public SearchAdapter(Context mContext, @Nullable List<SearchBean> data) {
        super(R.layout.item_dep,data);
        this.mContext=mContext;
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchBean item) {
    }




}
