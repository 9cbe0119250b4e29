/*
 * Shows one department: its child departments in a nested list placed as a header above its
 * employee list, both filled from one DepBean that the presenter loads by the department id passed
 * in the intent. The department name from the intent becomes the title. Pull-to-refresh and
 * initData both go through onRefresh, and the presenter answers through getRefreshDataSuccess or
 * getDataError. In multi-select mode a selection bar is shown. Results from screens started with
 * request code 1 either close this screen or trigger a reload.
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
import com.albelio.assistant.model.pojo.DepBean;
import com.albelio.assistant.ui.adapter.DepListAdapter;
import com.albelio.assistant.ui.adapter.UserListAdapter;
import com.albelio.assistant.ui.base.BaseActivity;
import com.albelio.assistant.ui.presenter.DepPresenter;
import com.albelio.assistant.ui.view.DepView;
import com.albelio.assistant.widget.CustomeSelManBar;
import com.renvovan.rainbowchat.utils.IntentFactory;

public class DepListActivity extends BaseActivity<DepView,DepPresenter> implements DepView, SwipeRefreshLayout.OnRefreshListener{

    public static final String PARA_DEPID = "PARA_DEPID";
    public static final String PARA_DEPNAME = "PARA_DEPNAME";

    /**
     * Starts this screen for one department; the id is the key for every refresh and the name is
     * used only for the title.
     */
    public static void runActivity(Context context, String depId,String depName){
        Intent intent = new Intent(context,DepListActivity.class);
        intent.putExtra(PARA_DEPID,depId);
        intent.putExtra(PARA_DEPNAME,depName);
        context.startActivity(intent);
    }

    private String mParaDepId;
    private String mParaDepName;



    @Bind(R.id.rv_content)
    RecyclerView rvContent;
    @Bind(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    @Bind(R.id.common_selManBar)
    public CustomeSelManBar mSelManBar;

    private UserListAdapter mUserAdapter;
    private DepListAdapter mDepAdapter;


    private RecyclerView deplistView;

    @Override
    protected DepPresenter createPresenter() {
        return new DepPresenter();
    }



    @Override
    public void init() {
        customeTitleBarResId = R.id.common_titleBar;

        mParaDepId = getIntent().getStringExtra(PARA_DEPID);
        mParaDepName = getIntent().getStringExtra(PARA_DEPNAME);
    }

    @Override
    public void initViews() {

        // An empty department name falls back to a fixed title instead of a blank one.
        if (mParaDepName.isEmpty()){
            setTitle("其它部门");
        }else {
            setTitle(mParaDepName);
        }
        // The right-hand done button is reused as a search button that opens the search screen.
        getCustomeTitleBar().getRightDoneButton().setVisibility(View.VISIBLE);
        getCustomeTitleBar().getRightDoneButton().setBackgroundResource(R.drawable.top_bar_search_btn);
        getCustomeTitleBar().getRightDoneButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DepListActivity.this.startActivity(IntentFactory.createSearchIntent(DepListActivity.this));
            }
        });
        rvContent.setLayoutManager(new LinearLayoutManager(this));

        // The user adapter starts with no rows and is handed the selection bar; rows arrive later
        // in getRefreshDataSuccess.
        mUserAdapter = new UserListAdapter(this, null,mSelManBar);

        rvContent.setAdapter(mUserAdapter);
        swipeRefresh.setOnRefreshListener(this);

        // The child-department list lives in an inflated header of the user adapter, so both lists
        // scroll together inside rvContent.
        View headView = View.inflate(this,R.layout.activity_dep_head,null);
        deplistView = (RecyclerView) headView.findViewById(R.id.children_dep_listView);

        deplistView.setLayoutManager(new LinearLayoutManager(this));
        mDepAdapter = new DepListAdapter(this,null);
        mUserAdapter.addHeaderView(headView);
        deplistView.setAdapter(mDepAdapter);

        // The selection bar is only initialised and shown when SelManDataUtils reports
        // multi-select mode.
        if(SelManDataUtils.getInstance().isMultSel())
        {
            mSelManBar.initControl();
            mSelManBar.setVisibility(SelManDataUtils.getInstance().isMultSel() ? View.VISIBLE:View.GONE);
        }

        excuteStatesBar();
    }



    @Override
    protected int provideContentViewId() {
        return R.layout.activity_dep_list;
    }

    @Override
    public void onRefresh() {
        // Both the pull gesture and initData reload through here, always for the department id
        // taken from the intent.
        mPresenter.getRefreshData(mParaDepId);
    }

    @Override
    public void showRefreshView(Boolean refresh) {
        // Posting to the layout's queue runs setRefreshing on the UI thread after any pending
        // layout work.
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
    public void getDataError(String msg) {
        // Stops the spinner before showing the message, so a failed load does not leave it
        // spinning.
        showRefreshView(false);
        Snackbar.make(rvContent, msg, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void getRefreshDataSuccess(DepBean depBean) {

        // One response replaces both lists: child departments in the header adapter and employees
        // in the main adapter.
        mDepAdapter.setNewData(depBean.getDivisionList());
        mUserAdapter.setNewData(depBean.getEmployeeList());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1)
        {
            // A 99 result is handed on to whichever screen started this one, and this screen then
            // closes.
            if (resultCode==99)
            {
                //提升到主界面
                setResult(99);
                finish();
            }
            else
            {
                //刷新
                onRefresh();
                // Any other result reloads this department and, in multi-select mode,
                // re-initialises the selection bar.
                if(SelManDataUtils.getInstance().isMultSel())
                {
                    mSelManBar.initControl();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
