/*
 * Searchable list of ServerBean entries. Every text change in etSearch, including clearing it,
 * asks SeverListPresenter to search, and pull-to-refresh repeats the search with the current text.
 * The presenter reports back through searchDataSuccess, searchDataFail and showRefreshView. No
 * load-more listener is registered, so each result replaces the whole list.
 */
package com.albelio.assistant.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.albelio.assistant.R;
import com.albelio.assistant.model.pojo.ServerBean;
import com.albelio.assistant.ui.adapter.ServerListAdapter;
import com.albelio.assistant.ui.base.BaseActivity;
import com.albelio.assistant.ui.presenter.SeverListPresenter;
import com.albelio.assistant.ui.view.ServerListView;
import com.albelio.assistant.util.T;

import java.util.List;

public class ServerListActivity extends BaseActivity<ServerListView, SeverListPresenter> implements ServerListView,
        SwipeRefreshLayout.OnRefreshListener {
    @Bind(R.id.et_search)
    EditText etSearch;
    @Bind(R.id.rl_search)
    RelativeLayout rlSearch;
    @Bind(R.id.tv_return)
    Button tvReturn;
    @Bind(R.id.tv_clean_input)
    ImageView tvCleanInput;
    @Bind(R.id.rl_no_data)
    RelativeLayout rlNoData;
    @Bind(R.id.rv_main)
    RecyclerView rvMain;
    @Bind(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    private ServerListAdapter mDataAdapter;

    @Override
    protected SeverListPresenter createPresenter() {
        return new SeverListPresenter();
    }

    @Override
    public void initViews() {
        // The adapter starts with no data; the first search started by initData fills it.
        mDataAdapter = new ServerListAdapter(this, null);
        rvMain.setLayoutManager(new LinearLayoutManager(this));
        rvMain.setAdapter(mDataAdapter);
        swipeRefresh.setOnRefreshListener(this);
    }

    @Override
    public void initData() {
        onRefresh();
    }

    @Override
    public void initListener() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // The search runs after every change, whether or not text is left. Tapping the
                // clear icon therefore ends in searchData with an empty string.
                if (etSearch.getText().toString().length() > 0) {
                    tvCleanInput.setVisibility(View.VISIBLE);
                } else {
                    tvCleanInput.setVisibility(View.GONE);

                }
                mPresenter.searchData(etSearch.getText().toString());
            }
        });
    }

    @OnClick({R.id.tv_return, R.id.tv_clean_input})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_return:
                finish();
                break;
            case R.id.tv_clean_input:
                etSearch.setText("");
                break;
        }
    }

    @Override
    public void onRefresh() {
        mPresenter.searchData(etSearch.getText().toString());
    }

    @Override
    public void searchDataSuccess(List<ServerBean> list) {
        // Only null counts as no data; an empty list keeps the list visible with no rows in it.
        if (list == null) {
            rlNoData.setVisibility(View.VISIBLE);
            rvMain.setVisibility(View.GONE);
            return;
        }
        rlNoData.setVisibility(View.GONE);
        rvMain.setVisibility(View.VISIBLE);
        mDataAdapter.setNewData(list);
    }

    @Override
    public void searchDataFail(String msg) {
        // A failure only shows the message, so the rows already on screen stay where they are.
        T.showShort(this, msg);
    }

    @Override
    public void showRefreshView(final Boolean isShow) {
        // Posting runs setRefreshing on the UI thread after any pending layout work, whichever
        // thread called this method.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(isShow);
            }
        });
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_server_list;
    }
}
