/*
 * Shows one branch as a single scrolling list, with its child branches in a header list above the
 * branch's employees. The caller passes the branch id and name as intent extras, and init copies
 * them into fields. initViews builds the title bar, both adapters and, in multi-select mode, the
 * person selection bar. initData and each pull-to-refresh ask the presenter for data by branch id.
 * The presenter then calls back getRefreshDataSuccess or getDataError.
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
import com.albelio.assistant.model.pojo.BranchBean;
import com.albelio.assistant.ui.adapter.BranchListAdapter;
import com.albelio.assistant.ui.adapter.UserListAdapter;
import com.albelio.assistant.ui.base.BaseActivity;
import com.albelio.assistant.ui.presenter.BranchPresenter;
import com.albelio.assistant.ui.view.BranchView;
import com.albelio.assistant.widget.CustomeSelManBar;
import com.renvovan.rainbowchat.utils.IntentFactory;

//deplistview活动类
public class BranchListActivity extends BaseActivity<BranchView, BranchPresenter> implements BranchView, SwipeRefreshLayout.OnRefreshListener {
    /**
     * These are the intent extra keys that runActivity writes and init reads back, so both sides
     * must use the same constants.
     */
    public static final String PARA_BRANCHID = "PARA_BRANCHID";
    public static final String PARA_BRANCHNAME = "PARA_BRANCHNAME";
    @Bind(R.id.common_selManBar)
    public CustomeSelManBar mSelManBar;//人员选择栏
    private String mParaBranchId;
    private String mParaBranchName;
    @Bind(R.id.rv_content)
    RecyclerView rvContent;
    @Bind(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    private RecyclerView branchlistView;
    private UserListAdapter mUserAdapter;
    private BranchListAdapter mBranchAdapter;

    public static void runActivity(Context context, String paraBranchId, String paraBranchName) {
        Intent it = new Intent(context, BranchListActivity.class);
        it.putExtra(PARA_BRANCHID, paraBranchId);
        it.putExtra(PARA_BRANCHNAME, paraBranchName);
        context.startActivity(it);
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_dep_list;
    }

    @Override
    protected BranchPresenter createPresenter() {
        return new BranchPresenter();
    }

    @Override
    public void init() {
        // The extras are read here, so mParaBranchId and mParaBranchName are set before initViews
        // and onRefresh use them.
        customeTitleBarResId = R.id.common_titleBar;
        mParaBranchId = getIntent().getStringExtra(PARA_BRANCHID);
        mParaBranchName = getIntent().getStringExtra(PARA_BRANCHNAME);
    }

    @Override
    public void initViews() {
        // When the name is empty the title falls back to a fixed text.
        if (mParaBranchName.isEmpty()) {
            setTitle("其它单位");
        } else {
            setTitle(mParaBranchName);
        }
        //右上角搜索按钮
        getCustomeTitleBar().getRightDoneButton().setVisibility(View.VISIBLE);
        getCustomeTitleBar().getRightDoneButton().setBackgroundResource(R.drawable.top_bar_search_btn);
        getCustomeTitleBar().getRightDoneButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(IntentFactory.createSearchIntent(BranchListActivity.this));
            }
        });
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        // Both adapters start with no data and are filled later by getRefreshDataSuccess. The user
        // adapter also gets the selection bar.
        mUserAdapter = new UserListAdapter(this, null,mSelManBar);
        rvContent.setAdapter(mUserAdapter);
        swipeRefresh.setOnRefreshListener(this);//下拉刷新事件绑定
        // The branch list sits inside a header view of the user list, so branches and employees
        // scroll together in one RecyclerView.
        View headView = View.inflate(this, R.layout.activity_branch_head, null);
        branchlistView = headView.findViewById(R.id.children_branch_listView);
        branchlistView.setLayoutManager(new LinearLayoutManager(this));
        mBranchAdapter = new BranchListAdapter(this, null);
        mUserAdapter.addHeaderView(headView);//适配器添加item头部，科室列表
        branchlistView.setAdapter(mBranchAdapter);
        // The selection bar is only initialized in multi-select mode.
        if(SelManDataUtils.getInstance().isMultSel()){
            //加载人员选择栏
            mSelManBar.initControl();
            mSelManBar.setVisibility(SelManDataUtils.getInstance().isMultSel() ? View.VISIBLE : View.GONE);
        }
        excuteStatesBar();
    }

    @Override
    public void onRefresh() {
        mPresenter.getRefreshData(mParaBranchId);
    }

    @Override
    public void showRefreshView(Boolean showOrHid) {
        // Posting to the view delays setRefreshing until the view's message queue runs, so the
        // spinner state is applied on the UI thread.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(showOrHid);
            }
        });

    }

    @Override
    public void initData() {
        onRefresh();//加载数据
    }

    //获取数据失败后处理
    @Override
    public void getDataError(String msg) {
        showRefreshView(false);
        // The snackbar is anchored on the list so it shows inside this screen.
        Snackbar.make(rvContent, msg, Snackbar.LENGTH_SHORT).show();

    }

    //获取数据成功后处理
    @Override
    public void getRefreshDataSuccess(BranchBean result) {
        // Divisions go to the header list and employees to the main list, and each call replaces
        // the earlier contents.
        mBranchAdapter.setNewData(result.getDivisionList());
        mUserAdapter.setNewData(result.getEmployeeList());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled here, while super still receives every result.
        if (requestCode == 1) {
            // 终止整个流程的操作(层层finish掉)
            if (resultCode == 99) {
                setResult(99);
                finish();
            }
            //返回处理
            else {
                //刷新当前页面
                onRefresh();
                //更新选择人数
                if(SelManDataUtils.getInstance().isMultSel()){
                    mSelManBar.initControl();
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
