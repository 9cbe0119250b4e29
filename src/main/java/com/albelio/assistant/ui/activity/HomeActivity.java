/*
 * Builds a home screen whose list shows paged news items under a header holding a grid of app
 * shortcuts, four per row, each opening its URL in WebViewActivity. The presenter is driven by
 * pull-to-refresh, initData and the adapter's load-more callback, and answers through
 * getRefreshDataSuccess, getMoreDataSuccess, getAppsDataSuccess or getDataError. An apps result
 * clears and rebuilds the shortcut grid, a refresh result replaces the news, and a load-more
 * result appends a page or ends paging. Each header section hides when its list comes back empty.
 * Two flags record that apps and news have arrived, and refreshUI clears them together once both
 * are set.
 */
package com.albelio.assistant.ui.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.albelio.assistant.R;
import com.albelio.assistant.model.pojo.AppsBean;
import com.albelio.assistant.model.pojo.NewsBean;
import com.albelio.assistant.ui.adapter.NewsListAdapter;
import com.albelio.assistant.ui.base.BaseActivity;
import com.albelio.assistant.ui.presenter.HomePresenter;
import com.albelio.assistant.ui.view.HomeView;
import com.albelio.assistant.util.DensityUtil;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.List;

public class HomeActivity extends BaseActivity<HomeView, HomePresenter> implements HomeView,
        SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {


    @Bind(R.id.rv_content)
    RecyclerView rvContent;
    @Bind(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    @Bind(R.id.tv_no_collect)
    TextView tvNoCollect;

    private NewsListAdapter mAdapter;

    private View headView;

    private LinearLayout llNav;
    private LinearLayout navApps;
    private LinearLayout navNews;

    /**
     * Set by the apps and news success callbacks; refreshUI clears both only when both are true,
     * so a lone true flag means one half of the pair is still outstanding.
     */
    boolean isAppsLoaded = false;
    boolean isNewsLoaded = false;


    @Override
    protected int provideContentViewId() {
        return R.layout.frag_home;
    }


    @Override
    protected HomePresenter createPresenter() {
        return new HomePresenter();
    }

    @Override
    public void init() {
        customeTitleBarResId = R.id.home_titleBar;
    }

    @Override
    public void initViews() {

        setTitle(getString(R.string.portal_activity_home));
        // The back button is hidden because back is handled by onBackPressed instead.
        getCustomeTitleBar().getLeftBackButton().setVisibility(View.GONE);

        getCustomeTitleBar().getRightGeneralButton().setVisibility(View.VISIBLE);
        getCustomeTitleBar().getRightGeneralButton().setBackgroundResource(R.drawable.top_bar_search_btn);

        getCustomeTitleBar().getRightDoneButton().setVisibility(View.VISIBLE);
        getCustomeTitleBar().getRightDoneButton().setBackgroundResource(R.drawable.top_bar_groupchat_btn);

        getCustomeTitleBar().getRightGeneralButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeActivity.this.startActivity(IntentFactory.createSearchIntent(HomeActivity.this));
            }
        });

        getCustomeTitleBar().getRightDoneButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeActivity.this.startActivity(IntentFactory.createGroupChatIntent(HomeActivity.this));
            }
        });

        rvContent.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty; the first page arrives through getRefreshDataSuccess after initData calls
        // onRefresh.
        mAdapter = new NewsListAdapter(this, null);
        rvContent.setAdapter(mAdapter);
        //设置刷新
        swipeRefresh.setOnRefreshListener(this);
        //设置加载更多
        mAdapter.setOnLoadMoreListener(this, rvContent);

        //更新有关布局
        headView = View.inflate(this,R.layout.layout_home_app,null);

        // llNav is the container that CreateNav fills with divider lines and rows of shortcuts.
        llNav = (LinearLayout)headView.findViewById((R.id.llApps));

        navApps = (LinearLayout)headView.findViewById(R.id.navApps);
        navNews = (LinearLayout)headView.findViewById(R.id.navNews);

        // The header holds the app grid and the two section containers that the apps and news
        // callbacks show or hide.
        mAdapter.addHeaderView(headView);

    }


    @Override
    public void onRefresh() {
        mPresenter.getRefreshData();
    }

    @Override
    public void onLoadMoreRequested() {
        // Called by the adapter when the list is scrolled to its load-more end; the presenter
        // answers through getMoreDataSuccess or getDataError.
        mPresenter.getMoreData();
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
    public void getAppsDataSuccess(List<AppsBean> appsBeanList) {

        // An empty list hides the apps section; the grid below is still cleared, so no old
        // shortcuts remain.
        if (appsBeanList.size() <= 0){
            navApps.setVisibility(View.GONE);
        }else {
            navApps.setVisibility(View.VISIBLE);
        }

        if (llNav != null){
            // Drops the previous rows and dividers without requesting a layout pass, so repeated
            // responses do not stack duplicate grids.
            llNav.removeAllViewsInLayout();
        }

        CreateNav(appsBeanList);

        isAppsLoaded = true;

        refreshUI();
    }

    @Override
    public void initData() {

        onRefresh();
    }

    @Override
    public void getDataError(String msg) {
        showRefreshView(false);
        // One error path serves refresh, load-more and apps requests, so it both stops the spinner
        // and marks any pending page load as failed.
        mAdapter.loadMoreFail();
        Snackbar.make(rvContent, msg, Snackbar.LENGTH_SHORT).show();
        // refreshUI leaves the flags unchanged here unless both were already set.
        refreshUI();
    }

    @Override
    public void getMoreDataSuccess(List<NewsBean> newsBeanList) {


        // A non-empty page is appended and paging stays open; an empty page ends paging, so the
        // adapter stops asking for more.
        if (newsBeanList.size() != 0) {
            mAdapter.addData(newsBeanList);
            mAdapter.loadMoreComplete();
        } else {
            mAdapter.loadMoreEnd();
        }
    }

    @Override
    public void getRefreshDataSuccess(List<NewsBean> newsBeanList) {
        // Replaces everything loaded so far, including appended pages; an empty result also hides
        // the news section in the header.
        mAdapter.setNewData(newsBeanList);

        if (newsBeanList.size() <= 0){
            navNews.setVisibility(View.GONE);
        }else {
            navNews.setVisibility(View.VISIBLE);
        }
        isNewsLoaded = true;
        refreshUI();
    }

    @Override
    public void onBackPressed() {
       // Back does not call super, so this screen is never finished by it; the intent built for
       // the home key is launched instead.
       startActivity(com.eva.android.IntentFactory.createPrssedHomeKeyIntent());
    }

    /**
     * Lays out shortcuts in rows of four, padding the last row with blank cells so every row has
     * four equal columns. With 6 apps, 6 % 4 = 2 and the padding is 4 - 2 = 2, giving 8 cells:
     * cells 0 and 4 open new rows, each preceded by a divider; cells 1 to 3 and 5 join their row;
     * cells 6 and 7 are blanks in the second row. With 8 apps the remainder is 0 and no padding is
     * added.
     */
    private void CreateNav(List<AppsBean> appsBeanList){

        if (appsBeanList.size() > 0){

            int iCount = appsBeanList.size();

            //四个一排
            int iCountRest = iCount % 4;
            if (iCountRest != 0){
                iCountRest = 4 - iCountRest;
            }

            int iLoopCount = iCount + iCountRest;

            // Holds the current row across iterations; index 0 always opens a row, so the row
            // exists before any button or blank goes into it.
            LinearLayout layoutChild = null;

            for (int index = 0; index < iLoopCount; index++){

                // Indexes past the last real app exist only as padding.
                if (index > appsBeanList.size() - 1){
                    //补充空白
                    CreateVirtulBtn(layoutChild,"0");

                }else{
                    AppsBean bean = appsBeanList.get(index);

                    // Every fourth app starts a new horizontal row in llNav.
                    if (index % 4 == 0){


                        layoutChild = new LinearLayout(this);

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);

                        layoutChild.setOrientation(LinearLayout.HORIZONTAL);
                        layoutChild.setLayoutParams(params);
                        layoutChild.setGravity(Gravity.LEFT);


                        CreateBtn(layoutChild,bean.getId()+"",bean.getName(),bean.getLogo(),bean.getUrl());

                        // The divider is added before each row, including the first.
                        CreateLine(llNav);
                        llNav.addView(layoutChild);

                    }else{
                        CreateBtn(layoutChild,bean.getId()+"",bean.getName(),bean.getLogo(),bean.getUrl());
                    }
                }
            }
        }
    }
    /**
     * Adds a full-width divider half a dip high; its margins are converted from sp while the
     * height is converted from dip.
     */
    private void CreateLine(LinearLayout navLayout){

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(this,0.5f));

        params.setMargins(DensityUtil.sp2px(this,10)
                ,DensityUtil.sp2px(this,5)
                ,0
                ,DensityUtil.sp2px(this,5));

        View lineView = new View(this);
        lineView.setLayoutParams(params);

        lineView.setBackground(getResources().getDrawable(R.drawable.list_item_divider));

        navLayout.addView(lineView,params);
    }
    /**
     * Builds one shortcut cell: a label with an icon above it, showing the selector drawable until
     * Glide delivers the app's logo. A click opens urlLink in WebViewActivity titled with the app
     * name, while key is only logged.
     */
    private void CreateBtn(LinearLayout linear, final String key,final String txt,String actionImg,final String urlLink){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        params.setMargins(DensityUtil.dip2px(this,5)
                ,DensityUtil.dip2px(this,5)
                ,DensityUtil.dip2px(this,5)
                ,DensityUtil.dip2px(this,5));

        // Weight 1 splits each row evenly among its four cells.
        params.weight = 1;

        final TextView tv = new TextView(this);
        tv.setLayoutParams(params);

        tv.setText(txt);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        tv.setTextColor(getResources().getColor(R.color.black_light));
        tv.setGravity(Gravity.CENTER_HORIZONTAL);

        Drawable drawable= getResources().getDrawable(R.drawable.selector_common_app);
        // Compound drawables need explicit bounds; both the selector and the loaded logo are sized
        // to 48 by 48 dip.
        drawable.setBounds(0, 0, DensityUtil.dip2px(this, 48), DensityUtil.dip2px(this, 48));
        tv.setCompoundDrawables(null,drawable, null, null);

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                android.util.Log.d("ASSISTANT","tag:"+ key + "-txt:"+txt+ "-url:" + urlLink);

                WebViewActivity.runActivity(HomeActivity.this,urlLink,txt);
            }
        });

        //装入item
        linear.addView(tv,params);

        //加载图片
        Glide.with(this).load(actionImg).asBitmap().placeholder(R.drawable.app).error(R.drawable.app).fallback(R.drawable.app).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<Bitmap>() {
                    // Swaps the loaded bitmap in as the top drawable at the same 48 dip size; if
                    // this never runs, the selector drawable set earlier stays.
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {


                        BitmapDrawable bd = new BitmapDrawable(getResources(), resource);
                        bd.setBounds(0, 0, DensityUtil.dip2px(HomeActivity.this, 48), DensityUtil.dip2px(HomeActivity.this, 48));
                        tv.setCompoundDrawables(null,bd, null, null);
                    }
                });
    }
    /**
     * Fills a padding cell so a short last row keeps four equal columns; it has a fixed 48 dip
     * width, weight 1, and no text or click handler.
     */
    private void CreateVirtulBtn(LinearLayout linear,String key){

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        params.setMargins(DensityUtil.dip2px(this,5)
                ,DensityUtil.dip2px(this,5)
                ,DensityUtil.dip2px(this,5)
                ,DensityUtil.dip2px(this,5));

        params.width = DensityUtil.dip2px(this,48);

        params.weight = 1;

        TextView tv = new TextView(this);
        tv.setLayoutParams(params);

        tv.setText("");
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);

        //装入item
        linear.addView(tv,params);
    }


    /**
     * Once both apps and news have arrived, clears both flags so the next pair of responses is
     * tracked from scratch.
     */
    private void refreshUI(){

        if (isNewsLoaded && isAppsLoaded){
            isNewsLoaded = false;
            isAppsLoaded = false;
        }
    }



}
