/*
 * Shows a paged patient list, either the user's own or the department's depending on an intent
 * flag, with a status radio row and four tappable filter tabs. A refresh, whether from
 * pull-to-refresh, a status change or a filter pick, only asks PatienterListPresenter for the
 * filter value lists. getParaDataSuccess then rebuilds the four filter adapters and requests the
 * first page with the current status and the four tab texts. Later pages come through
 * onLoadMoreRequested with the same filter values, and picking a value in a tab's popup rewrites
 * that tab's text and refreshes again.
 */
package com.albelio.assistant.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.albelio.assistant.R;
import com.albelio.assistant.model.PageList;
import com.albelio.assistant.model.pojo.PatienterBean;
import com.albelio.assistant.model.pojo.PatienterParaBean;
import com.albelio.assistant.ui.adapter.PatienterListAdapter;
import com.albelio.assistant.ui.base.BaseActivity;
import com.albelio.assistant.ui.presenter.PatienterListPresenter;
import com.albelio.assistant.ui.view.PatienterListView;
import com.albelio.assistant.widget.CustomPopWindow;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.ArrayList;
import java.util.List;

public class PatienterListActivity extends BaseActivity<PatienterListView, PatienterListPresenter>
        implements PatienterListView, SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {

    @Bind(R.id.rv_content)
    RecyclerView rvContent;
    @Bind(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    @Bind(R.id.widget_title_textView)
    TextView widget_title_textView;
    @Bind(R.id.widget_title_left_generalBtn)
    Button widget_title_left_generalBtn;
    @Bind(R.id.widget_title_right_doneBtn)
    Button widget_title_right_doneBtn;
    @Bind(R.id.tv_numbers)
    TextView tvNumbers;

    @Bind(R.id.rl_1)
    RelativeLayout rl1;
    @Bind(R.id.rl_2)
    RelativeLayout rl2;
    @Bind(R.id.rl_3)
    RelativeLayout rl3;
    @Bind(R.id.rl_4)
    RelativeLayout rl4;

    @Bind(R.id.tv_1)
    TextView tv1;
    @Bind(R.id.tv_2)
    TextView tv2;
    @Bind(R.id.tv_3)
    TextView tv3;
    @Bind(R.id.tv_4)
    TextView tv4;

    /**
     * The popup most recently shown by showPopListView; a click on a ParaListAdapter item
     * dismisses whichever popup this field holds at that moment.
     */
    private CustomPopWindow mListPopWindow;

    /**
     * True when the screen is launched with the "__isDep__" extra set; it picks the title and the
     * adapter mode and is passed on every presenter request.
     */
    private boolean _isDep;

    /**
     * Starts the screen without the "__isDep__" extra, so it opens in the non-department mode.
     */
    public static void runActivity(Context context) {
        Intent intent = new Intent(context, PatienterListActivity.class);
        context.startActivity(intent);
    }

    @Bind(R.id.rg_main)
    RadioGroup rgMain;
    @Bind(R.id.rg_status1)
    RadioButton rg_status1;
    @Bind(R.id.rg_status2)
    RadioButton rg_status2;
    @Bind(R.id.rg_status3)
    RadioButton rg_status3;
    @Bind(R.id.rg_status4)
    RadioButton rg_status4;
    @Bind(R.id.rg_status5)
    RadioButton rg_status5;
    /**
     * Status filter from 0 to 4, set by checkListener; it starts at 0, the same value the first
     * radio button maps to.
     */
    private int status;

    private PatienterListAdapter mAdapter;

    @Override
    protected PatienterListPresenter createPresenter() {
        return new PatienterListPresenter();
    }

    /**
     * Points the base class at this layout's title bar and reads the department flag, which is
     * false when the extra is missing.
     */
    @Override
    public void init() {
        customeTitleBarResId = R.id.my_patienter_titleBar;
        _isDep = getIntent().getBooleanExtra("__isDep__", false);
    }


    @Override
    public void initViews() {
        if (_isDep) {
            setTitle("科室患者");
        } else {
            setTitle("我的患者");
        }

        getCustomeTitleBar().getRightDoneButton().setVisibility(View.VISIBLE);
        getCustomeTitleBar().getRightDoneButton().setBackgroundResource(R.drawable.top_bar_search_btn);
        getCustomeTitleBar().getRightDoneButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(IntentFactory.createSearchIntent(PatienterListActivity.this));
            }
        });

        rvContent.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with no data, in mode 2 for the department list and 1 otherwise;
        // getRefreshDataSuccess fills it later.
        mAdapter = new PatienterListAdapter(this, null, _isDep ? 2 : 1);
        rvContent.setAdapter(mAdapter);
        swipeRefresh.setOnRefreshListener(this);
        mAdapter.setOnLoadMoreListener(this, rvContent);
        // Each tab opens its own adapter. Before getParaDataSuccess has run, that adapter is null
        // and showPopListView returns without showing anything.
        rl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopListView(tv1, tv1Adapter);
            }
        });
        rl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopListView(tv2, tv2Adapter);
            }
        });
        rl3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopListView(tv3, tv3Adapter);
            }
        });
        rl4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopListView(tv4, tv4Adapter);
            }
        });
        checkListener listener = new checkListener();
        rgMain.setOnCheckedChangeListener(listener);

        excuteStatesBar();
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_patienter_list;
    }


    /**
     * Only requests the value lists; the patient list itself is reloaded from getParaDataSuccess,
     * so every refresh path also rebuilds the filter adapters.
     */
    @Override
    public void onRefresh() {
        mPresenter.getValueListData(_isDep);
    }

    /**
     * Reads the filters from the tab labels at request time. Once the placeholder has been picked
     * in a tab, that tab sends its category label, for example 诊断 for the first tab, as set by
     * ParaListAdapter.
     */
    @Override
    public void onLoadMoreRequested() {
        mPresenter.getMoreData(_isDep, status, tv1.getText().toString(),
                tv2.getText().toString(), tv3.getText().toString(), tv4.getText().toString());

    }

    /**
     * Posts the change to the view's queue, so it runs on the UI thread whichever thread calls
     * this.
     */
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
        onRefresh();
    }

    @Override
    public void getDataError(String text) {
        // The pull-to-refresh spinner is stopped, and a pending load-more row offers a retry.
        showRefreshView(false);
        mAdapter.loadMoreFail();
        Log.e("--Assistant--", text);
    }

    /**
     * An empty page marks load-more as finished. A non-empty page is appended, and load-more is
     * marked complete so the next page can be requested.
     */
    @Override
    public void getMoreDataSuccess(PageList<PatienterBean> data) {
        if (data.getList().size() != 0) {
            mAdapter.addData(data.getList());
            mAdapter.loadMoreComplete();
        } else {
            mAdapter.loadMoreEnd();
        }
    }

    /**
     * Replaces the whole list rather than appending, and shows the total with the 人 suffix, so a
     * total of 37 reads 37人.
     */
    @Override
    public void getRefreshDataSuccess(PageList<PatienterBean> data) {
        mAdapter.setNewData(data.getList());
        tvNumbers.setText(data.getTotal() + "人");
    }

    /**
     * Inserts the placeholder at index 0 of the given list, changing the caller's list in place;
     * null gives a list holding only the placeholder. For example, [A, B] becomes [--请选择--, A, B].
     */
    private ArrayList<String> CreateSelArray(ArrayList<String> sel) {
        if (sel == null) {
            sel = new ArrayList<String>();
        }

        sel.add(0, "--请选择--");
        return sel;
    }

    private ParaListAdapter<String> tv1Adapter;
    private ParaListAdapter<String> tv2Adapter;
    private ParaListAdapter<String> tv3Adapter;
    private ParaListAdapter<String> tv4Adapter;

    @Override
    public void getParaDataSuccess(PatienterParaBean data) {

        int tabId = 1;

        // tabId counts 1 to 4 in this order, and ParaListAdapter maps those ids to the placeholder
        // labels for diagnosis, therapy, cycle and label; reordering these lines puts the wrong
        // label back on a tab.
        tv1Adapter = new ParaListAdapter<String>(this, CreateSelArray(data.getDiseaseList()), tv1, tabId++);
        tv2Adapter = new ParaListAdapter<String>(this, CreateSelArray(data.getMethodList()), tv2, tabId++);
        tv3Adapter = new ParaListAdapter<String>(this, CreateSelArray(data.getCycleList()), tv3, tabId++);
        tv4Adapter = new ParaListAdapter<String>(this, CreateSelArray(data.getLabelList()), tv4, tabId++);

        // Issued only after all four adapters exist, with the page filters read from the tab
        // labels as they stand now.
        mPresenter.getRefreshData(_isDep, status, tv1.getText().toString(), tv2.getText().toString(), tv3.getText().toString(), tv4.getText().toString());
    }

    /**
     * Builds a new full-screen popup each time, anchored below the tab with offset 0, 20 and
     * holding the tab's adapter, and stores it in mListPopWindow so an item click can dismiss it.
     */
    private void showPopListView(TextView parentTextView, final ParaListAdapter adapter) {

        if (adapter == null)
            return;

        if (adapter.getData().size() <= 0)
            return;

        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_patienter_search_pop, null);
        //处理popWindow 显示内容
        handleSortListView(contentView, parentTextView, adapter);
        //创建并显示popWindow
        mListPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setTouchable(true)
                .create()
                .showAsDropDown(parentTextView, 0, 20);
        mListPopWindow.getPopupWindow().setTouchable(true);
        mListPopWindow.getPopupWindow().setBackgroundDrawable(null);
    }

    /**
     * Attaches the adapter to the popup's list and notifies it so the rows are rebound, which
     * recolours the entry matching the tab's current text.
     */
    private void handleSortListView(View pickView, TextView parentTextView, final ParaListAdapter adapter) {
        RecyclerView recyclerView = (RecyclerView) pickView.findViewById(R.id.searchListView);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * One adapter per filter tab. It holds the tab's label view and tab id, highlights the current
     * choice and, on a click, writes the choice back to the tab.
     */
    public class ParaListAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {

        private Activity mContext;
        int mTabId;
        TextView mTvSearch;

        public ParaListAdapter(Activity context, @Nullable List<T> data, TextView tvsearch, int searchtab) {
            super(R.layout.activity_patienter_search_item, data);
            mContext = context;
            mTvSearch = tvsearch;
            mTabId = searchtab;
        }

        /**
         * Shows an item in blue when it equals the tab's current text and in black otherwise, so
         * the popup marks the active filter.
         */
        @Override
        protected void convert(BaseViewHolder helper, final T name) {
            helper.setText(R.id.tvName, "" + name)
                    .setTextColor(R.id.tvName, name.equals(mTvSearch.getText().toString()) ? mContext.getResources().getColor(R.color.blue) : mContext.getResources().getColor(R.color.black));

            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses the popup through the activity field, then rewrites the tab. The
                    // placeholder restores the category label for mTabId 1 to 4 and leaves the
                    // text unchanged for any other id; any other item becomes the tab text. The
                    // refresh that follows sends the new texts as filters.
                    mListPopWindow.dissmiss();
                    if (name.equals("--请选择--")) {
                        switch (mTabId) {
                            case 1:
                                mTvSearch.setText("诊断");
                                break;
                            case 2:
                                mTvSearch.setText("疗法");
                                break;
                            case 3:
                                mTvSearch.setText("周期");
                                break;
                            case 4:
                                mTvSearch.setText("标签");
                                break;
                            default:
                                break;
                        }
                    } else {
                        mTvSearch.setText(name + "");
                    }
                    PatienterListActivity.this.onRefresh();
                }
            });

        }
    }

    /**
     * Maps the five status buttons to 0 through 4 in order. An id outside them keeps the old
     * status, and a refresh still follows.
     */
    class checkListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkId) {
            switch (checkId) {
                case R.id.rg_status1:
                    status = 0;
                    break;
                case R.id.rg_status2:
                    status = 1;
                    break;
                case R.id.rg_status3:
                    status = 2;
                    break;
                case R.id.rg_status4:
                    status = 3;
                    break;
                case R.id.rg_status5:
                    status = 4;
                    break;
            }
            PatienterListActivity.this.onRefresh();
        }
    }

}
