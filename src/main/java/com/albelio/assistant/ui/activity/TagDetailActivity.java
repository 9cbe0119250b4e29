/*
 * Shows the users attached to one tag in a pull-to-refresh list. runActivity packs the TagBean
 * into the intent, init reads it back, and initViews uses its name as the title and builds the
 * empty list. Each refresh asks TagDetailPresenter for that tag's id, and the presenter answers
 * through getRefreshDataSuccess or getDataError. When SelManDataUtils reports multi-select, the
 * selection bar is initialised and shown. Coming back from a request with code 1 reloads the list.
 */
package com.albelio.assistant.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;

import com.albelio.assistant.R;
import com.albelio.assistant.SelManDataUtils;
import com.albelio.assistant.model.pojo.TagBean;
import com.albelio.assistant.model.pojo.UserBean;
import com.albelio.assistant.ui.adapter.UserListAdapter;
import com.albelio.assistant.ui.base.BaseActivity;
import com.albelio.assistant.ui.presenter.TagDetailPresenter;
import com.albelio.assistant.ui.view.TagDetailView;
import com.albelio.assistant.widget.CustomeSelManBar;

import java.util.List;

public class TagDetailActivity extends BaseActivity<TagDetailView, TagDetailPresenter>
        implements TagDetailView, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Sends the whole TagBean as a serializable extra under PARA_TAGDATA. init and initViews
     * expect this extra to be present.
     */
    public static void runActivity(Context context, TagBean tagBean) {
        Intent intent = new Intent(context, TagDetailActivity.class);
        intent.putExtra(PARA_TAGDATA, tagBean);
        context.startActivity(intent);
    }

    /**
     * Extra key shared by runActivity, which writes it, and init, which reads it.
     */
    private static String PARA_TAGDATA = "TAG_DATA";

    @Override
    protected TagDetailPresenter createPresenter() {
        return new TagDetailPresenter();
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_tags_detail;
    }

    @Bind(R.id.rv_content)
    RecyclerView rvContent;
    @Bind(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    @Bind(R.id.common_selManBar)
    public CustomeSelManBar mSelManBar;

    private UserListAdapter mAdapter;
    private TagBean mBean;

    @Override
    public void init() {
        customeTitleBarResId = R.id.common_titleBar;
        // initViews and onRefresh read mBean, so it must be set here before either runs.
        mBean = (TagBean) getIntent().getSerializableExtra(PARA_TAGDATA);
    }

    @Override
    public void initViews() {
        setTitle(mBean.getName());
        getCustomeTitleBar().getRightGeneralButton().setVisibility(View.VISIBLE);
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with no list. Rows arrive later through setNewData in
        // getRefreshDataSuccess, and the selection bar is handed to the adapter as well.
        mAdapter = new UserListAdapter(this, null, mSelManBar);
        rvContent.setAdapter(mAdapter);
        swipeRefresh.setOnRefreshListener(this);

        if (SelManDataUtils.getInstance().isMultSel()) {
            mSelManBar.initControl();
            mSelManBar.setVisibility(SelManDataUtils.getInstance().isMultSel()
                    ? View.VISIBLE : View.GONE);
        }

        excuteStatesBar();
    }

    @Override
    public void onRefresh() {
        // Every reload is scoped to this tag's id.
        mPresenter.getRefreshData(mBean.getId());
    }

    @Override
    public void showRefreshView(final Boolean active) {
        // Posting sends setRefreshing through the view's message queue, so the spinner change runs
        // on the UI thread.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(active);
            }
        });
    }

    @Override
    public void initData() {
        // The first load goes through the same path as a pull-to-refresh.
        onRefresh();
    }

    @Override
    public void getDataError(String msg) {
        // Stops the spinner before showing the presenter's message.
        showRefreshView(false);
        Snackbar.make(rvContent, msg, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void getRefreshDataSuccess(List<UserBean> list) {
        // Replaces the whole adapter contents with the new list.
        mAdapter.setNewData(list);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 reloads the list whatever the resultCode is.
        if (requestCode == 1) {
            onRefresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
