/*
 * Lets the user review the people in the shared SelManDataUtils selection and clear them all.
 * initViews sets the title to the selected count and builds a UserListAdapter from getSelMans and
 * the shared selection bar. It also wires the remove button to empty getSelMans, notify the
 * adapter and recount the title. Pull-to-refresh does nothing here, and a data error stops the
 * spinner and shows the message in a Snackbar.
 */
package com.albelio.assistant.ui.activity;

import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.albelio.assistant.R;
import com.albelio.assistant.SelManDataUtils;
import com.albelio.assistant.ui.adapter.UserListAdapter;
import com.albelio.assistant.ui.base.BaseActivity;
import com.albelio.assistant.ui.presenter.CreateGroupPresenter;
import com.albelio.assistant.ui.view.CreateGroupView;
import com.renvovan.rainbowchat.utils.IntentFactory;

public class CreateGroupActivity extends BaseActivity<CreateGroupView, CreateGroupPresenter> implements CreateGroupView, SwipeRefreshLayout.OnRefreshListener {

    @Bind(R.id.rv_content)
    RecyclerView rvContent;
    @Bind(R.id.tv_remove)
    TextView tvRemove;
    @Bind(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;

    /**
     * Built in initViews from the list that getSelMans returns; the remove handler calls it, so it
     * must exist by the time the remove button is tapped.
     */
    private UserListAdapter mAdapter;

    @Override
    protected CreateGroupPresenter createPresenter() {
        return new CreateGroupPresenter();
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_create_group;
    }

    @Override
    public void init() {
        customeTitleBarResId = R.id.common_titleBar;
    }

    @Override
    public void initViews() {
        //标题
        setTitle("编辑已选" + SelManDataUtils.getInstance().getSelMans().size() + "人");

        //右侧搜索框初始化
        getCustomeTitleBar().getRightGeneralButton().setVisibility(View.VISIBLE);
        getCustomeTitleBar().getRightGeneralButton().setBackgroundResource(R.drawable.top_bar_search_btn);

        //搜索
        getCustomeTitleBar().getRightGeneralButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateGroupActivity.this.startActivity(IntentFactory.createSearchIntent(CreateGroupActivity.this));
            }
        });

        //清空
        tvRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This empties the shared selection for every screen that reads getSelMans, not
                // just this list; the title is then rebuilt, for example going from 3 people to 0.
                SelManDataUtils.getInstance().getSelMans().clear();
                mAdapter.notifyDataSetChanged();
                setTitle("编辑已选" + SelManDataUtils.getInstance().getSelMans().size() + "人");
            }
        });

        // rvContent
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new UserListAdapter(this, SelManDataUtils.getInstance().getSelMans(), SelManDataUtils.getInstance().getmSelManBar());
        rvContent.setAdapter(mAdapter);

        // RV 刷新
        swipeRefresh.setOnRefreshListener(this);
        //修改系统栏状态
        excuteStatesBar();
    }


    //下拉刷新
    @Override
    public void onRefresh() {
    }

    @Override
    public void showRefreshView(final Boolean refresh) {
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(refresh);
            }
        });
    }

    @Override
    public void initData() {
        // Since onRefresh is empty, no data is requested on start and the list shows only the
        // current selection.
        onRefresh();
    }

    @Override
    public void getDataError(String msg) {
        showRefreshView(false);
        Snackbar.make(rvContent, msg, Snackbar.LENGTH_SHORT).show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
