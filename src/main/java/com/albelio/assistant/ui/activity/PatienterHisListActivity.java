/*
 * Lists the records of one patient in a pull-to-refresh, paged RecyclerView, and opens the detail
 * screen to add a record. init reads the patient id, and initData starts the first refresh.
 * Refresh and load-more go to the presenter with that id, and its callbacks either replace the
 * adapter's rows, append a page, or end paging. A delete and a return from the detail screen both
 * trigger a refresh.
 */
package com.albelio.assistant.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.albelio.assistant.R;
import com.albelio.assistant.model.PageList;
import com.albelio.assistant.model.pojo.PatienterHisBean;
import com.albelio.assistant.ui.adapter.PatienterHisListAdapter;
import com.albelio.assistant.ui.base.BaseActivity;
import com.albelio.assistant.ui.presenter.PatienterHisListPresenter;
import com.albelio.assistant.ui.view.PatienterHisListView;

public class PatienterHisListActivity extends BaseActivity<PatienterHisListView, PatienterHisListPresenter> implements PatienterHisListView, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    @Bind(R.id.rv_content)
    RecyclerView rvContent;
    @Bind(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    @Bind(R.id.common_OK)
    Button btnOK;
    private PatienterHisListAdapter mAdapter;
    private String mPatienterId;

    public static void runActivity(Context context, String patienterId) {
        // The id goes under the "mPatienterId" key that init reads back.
        context.startActivity(new Intent(context, PatienterHisListActivity.class).putExtra("mPatienterId", patienterId));
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_patienter_his_list;
    }

    @Override
    protected PatienterHisListPresenter createPresenter() {
        return new PatienterHisListPresenter();
    }

    @Override
    public void init() {
        mPatienterId = getIntent().getStringExtra("mPatienterId");
    }


    @Override
    public void initViews() {
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with no data; rows arrive through getRefreshDataSuccess.
        mAdapter = new PatienterHisListAdapter(this, null);
        rvContent.setAdapter(mAdapter);
        swipeRefresh.setOnRefreshListener(this);
        // Load-more is tied to rvContent, so scrolling to the end calls onLoadMoreRequested.
        mAdapter.setOnLoadMoreListener(this, rvContent);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PatienterHisDetailActivity.runActivity(PatienterHisListActivity.this, null, mPatienterId);
            }
        });

    }

    @Override
    public void onRefresh() {
        mPresenter.getRefreshData(mPatienterId);
    }

    @Override
    public void onLoadMoreRequested() {
        mPresenter.getMoreData(mPatienterId);
    }


    @Override
    public void showRefreshView(final Boolean refresh) {
        // The change is posted to the view's queue, so it runs on the UI thread.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(refresh);
            }
        });
    }

    @Override
    public void initData() {
        onRefresh();
    }

    @Override
    public void getDataError(String errorInfo) {
        showRefreshView(false);
        // This switches the load-more footer to its failed state so it leaves the loading state.
        mAdapter.loadMoreFail();
        Log.e("--Assistant--", errorInfo);
    }

    @Override
    public void getMoreDataSuccess(PageList<PatienterHisBean> list) {
        // An empty page means there are no more records, so loadMoreEnd stops further load-more
        // calls.
        if (list.getList().size() != 0) {
            mAdapter.addData(list.getList());
            mAdapter.loadMoreComplete();
        } else {
            mAdapter.loadMoreEnd();
        }


    }

    @Override
    public void getRefreshDataSuccess(PageList<PatienterHisBean> list) {
        // This replaces all rows, dropping any pages appended earlier.
        mAdapter.setNewData(list.getList());
    }

    @Override
    public void getDeleteSuccess() {
        onRefresh();
    }

    public void toDelete(PatienterHisBean bean) {
        mPresenter.DeleteData(bean);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        // Code 1 is the code PatienterHisDetailActivity.runActivity uses. The list reloads
        // whatever the result code is, so even a back press refreshes it.
        if (requestCode == 1) {
            onRefresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
