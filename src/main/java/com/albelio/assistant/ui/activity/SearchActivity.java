/*
 * Search screen that sends the query text to SearchPresenter and shows the results under one of
 * four tabs chosen by mTabId. initViews attaches the adapter for the current tab to rvMain. In tab
 * 0, mGroupAdapter carries an inflated header holding the mLinkerAdapter list and a footer holding
 * the mPatientAdapter list, and their "more" buttons switch tabs through clickRadioGroup. Checking
 * a radio button sets mTabId, then reruns initViews and initData, which rebuild the adapters and
 * search again. searchDataSuccess fills the adapters and chooses between the list and the no-data
 * view. Paging runs from onLoadMoreRequested to loadMoreDataSuccess or loadMoreDataFail.
 */
package com.albelio.assistant.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.albelio.assistant.R;
import com.albelio.assistant.SelManDataUtils;
import com.albelio.assistant.model.PageList;
import com.albelio.assistant.model.pojo.GroupInfoBean;
import com.albelio.assistant.model.pojo.PatienterBean;
import com.albelio.assistant.model.pojo.SearchBean;
import com.albelio.assistant.model.pojo.UserBean;
import com.albelio.assistant.ui.adapter.GroupInfoListAdapter;
import com.albelio.assistant.ui.adapter.PatienterListAdapter;
import com.albelio.assistant.ui.adapter.UserListAdapter;
import com.albelio.assistant.ui.base.BaseActivity;
import com.albelio.assistant.ui.presenter.SearchPresenter;
import com.albelio.assistant.ui.view.SearchView;
import com.albelio.assistant.util.T;
import com.albelio.assistant.widget.CustomeSelManBar;

public class SearchActivity extends BaseActivity<SearchView, SearchPresenter> implements SearchView, BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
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
    @Bind(R.id.rg_main)
    RadioGroup rgMain;
    @Bind(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    @Bind(R.id.common_selManBar)
    public CustomeSelManBar mSelManBar;
    private UserListAdapter mLinkerAdapter;
    private GroupInfoListAdapter mGroupAdapter;
    private PatienterListAdapter mPatientAdapter;
    /**
     * Current tab: 0 shows all three kinds together, 1 only mLinkerAdapter, 2 only mGroupAdapter,
     * 3 only mPatientAdapter. Only the radio-group listener changes it; searches and result
     * handling read it.
     */
    private int mTabId = 0;
    /**
     * These views live in the header and footer that initViews inflates for tab 0.
     * searchDataSuccess reads them only while mTabId is 0.
     */
    RecyclerView rvLinker;
    RecyclerView rvPatienter;
    LinearLayout llLinker;
    LinearLayout llPatienter;
    FrameLayout flGroups;
    FrameLayout flLinkerMore;
    FrameLayout flPatienterMore;
    FrameLayout flGroupMore;

    @Override
    protected SearchPresenter createPresenter() {
        return new SearchPresenter();
    }

    @Override
    public void initViews() {

        // Each call makes new, empty adapters, so a tab switch drops loaded rows and paging state;
        // initData then runs the search again to refill them.
        mGroupAdapter = new GroupInfoListAdapter(this, null);
        mLinkerAdapter = new UserListAdapter(this, null, mSelManBar);
        mPatientAdapter = new PatienterListAdapter(this, null, 0);
        rvMain.setLayoutManager(new LinearLayoutManager(this));
        // Only tab 0 registers the swipe-refresh listener, and it leaves no load-more listener on
        // rvMain. Because mTabId starts at 0, the first call always builds this branch.
        if (mTabId == 0) {
            rvMain.setAdapter(mGroupAdapter);
            swipeRefresh.setOnRefreshListener(this);
            // The header sits above the group rows and holds the linker list; its "more" button
            // jumps to tab 1.
            View head = View.inflate(this, R.layout.activity_search_head, null);
            mGroupAdapter.addHeaderView(head);
            rvLinker = (RecyclerView) head.findViewById(R.id.rv_linker);
            rvLinker.setLayoutManager(new LinearLayoutManager(this));
            rvLinker.setAdapter(mLinkerAdapter);
            llLinker = (LinearLayout) head.findViewById(R.id.llLinker);
            flGroups = (FrameLayout) head.findViewById(R.id.fl_groups);
            flLinkerMore = (FrameLayout) head.findViewById(R.id.fl_linker_more);
            flLinkerMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickRadioGroup(1);
                }
            });
            // The footer sits below the group rows and holds the patienter list. Its two "more"
            // buttons jump to tab 2 for groups and tab 3 for patienters.
            View foot = View.inflate(this, R.layout.activity_search_foot, null);
            mGroupAdapter.addFooterView(foot);
            rvPatienter = (RecyclerView) foot.findViewById(R.id.rv_patienter);
            rvPatienter.setLayoutManager(new LinearLayoutManager(this));
            rvPatienter.setAdapter(mPatientAdapter);
            llPatienter = (LinearLayout) foot.findViewById(R.id.llPatienter);
            flGroupMore = (FrameLayout) foot.findViewById(R.id.fl_groups_more);
            flGroupMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickRadioGroup(2);
                }
            });
            flPatienterMore = (FrameLayout) foot.findViewById(R.id.fl_patienter_more);
            flPatienterMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickRadioGroup(3);
                }
            });
        } else if (mTabId == 1) {
            // Single-kind tabs show just one adapter and turn on paging for it, which later calls
            // onLoadMoreRequested.
            rvMain.setAdapter(mLinkerAdapter);
            mLinkerAdapter.setOnLoadMoreListener(this, rvMain);
        } else if (mTabId == 2) {
            rvMain.setAdapter(mGroupAdapter);
            mGroupAdapter.setOnLoadMoreListener(this, rvMain);
        } else if (mTabId == 3) {
            rvMain.setAdapter(mPatientAdapter);
            mPatientAdapter.setOnLoadMoreListener(this, rvMain);
        }
        // The selection bar is set up and shown only in multi-select mode; otherwise its
        // visibility stays as the layout sets it.
        if (SelManDataUtils.getInstance().isMultSel()) {
            mSelManBar.initControl();
            mSelManBar.setVisibility(SelManDataUtils.getInstance().isMultSel() ? View.VISIBLE : View.GONE);
        }
        excuteStatesBar();

    }

    @Override
    public void initData() {
        // Searches with whatever etSearch holds for the current tab, even empty text.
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
                // Each change with text starts a search, so typing "ab" sends one search for "a"
                // and one for "ab". Clearing only hides the icon and does not search, so the last
                // results stay on screen.
                if (etSearch.getText().toString().length() > 0) {
                    tvCleanInput.setVisibility(View.VISIBLE);
                    mPresenter.searchData(etSearch.getText().toString(), mTabId);
                } else {
                    tvCleanInput.setVisibility(View.GONE);
                }
            }
        });
        rgMain.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // An unknown id leaves mTabId as it was, but the screen is still rebuilt and
                // searched again.
                switch (checkedId) {
                    case R.id.rb_all:
                        mTabId = 0;
                        break;
                    case R.id.rb_linker:
                        mTabId = 1;
                        break;
                    case R.id.rb_group:
                        mTabId = 2;
                        break;
                    case R.id.rb_patienter:
                        mTabId = 3;
                        break;
                }
                // The rebuild has to come first so the new tab's adapter is attached before the
                // search results reach it.
                initViews();
                initData();
            }
        });
    }

    /**
     * Maps 1, 2 and 3 to the linker, group and patienter buttons, and any other value to rb_all.
     * It then clicks that button, so the tab switch goes through the radio-group listener just as
     * a tap would. If that button is already checked, the click changes nothing and no switch
     * happens.
     */
    public void clickRadioGroup(int pos) {
        int id = R.id.rb_all;
        if (pos == 1) {
            id = R.id.rb_linker;
        } else if (pos == 2) {
            id = R.id.rb_group;
        } else if (pos == 3) {
            id = R.id.rb_patienter;
        }
        RadioButton radioButton = (RadioButton) findViewById(id);
        radioButton.performClick();
    }

    @OnClick({R.id.tv_return, R.id.tv_clean_input})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_return:
                finish();
                break;
            case R.id.tv_clean_input:
                // Setting empty text triggers afterTextChanged, which hides this icon.
                etSearch.setText("");
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Both swipe-to-refresh and initData come here, and unlike typing they send the text even
        // when it is empty.
        mPresenter.searchData(etSearch.getText().toString(), mTabId);
    }

    @Override
    public void searchDataSuccess(SearchBean bean) {
        // A null result removes tab 0's header and footer. Only initViews adds them back, for
        // example after a tab change.
        if (bean == null) {
            rlNoData.setVisibility(View.VISIBLE);
            rvMain.setVisibility(View.GONE);
            if (mTabId == 0) {
                mGroupAdapter.removeAllFooterView();
                mGroupAdapter.removeAllHeaderView();
            }

            return;
        }
        rlNoData.setVisibility(View.GONE);
        rvMain.setVisibility(View.VISIBLE);
        PageList<UserBean> employees = bean.getEmployees();
        PageList<PatienterBean> sufferers = bean.getSufferers();
        PageList<GroupInfoBean> groups = bean.getGroups();
        // A list is replaced only when its page is present; if a page is missing, that adapter
        // keeps its earlier rows.
        if (employees != null) {
            mLinkerAdapter.setNewData(employees.getList());
        }
        if (groups != null) {
            mGroupAdapter.setNewData(groups.getList());
        }
        if (sufferers != null) {
            mPatientAdapter.setNewData(sufferers.getList());
        }
        if (mTabId == 0) {
            // number of empty sections; all three empty shows the no-data view
            int emptySections = 0;
            // A section hides when its total is 0 or less, and its "more" button shows only when
            // the total is above 3. For example, an employees total of 5 shows the linker section
            // and its button, while a total of 3 shows the section without the button.
            if (employees.getTotal() <= 0) {
                emptySections = emptySections + 1;
                llLinker.setVisibility(View.GONE);
            } else {
                llLinker.setVisibility(View.VISIBLE);
                if (employees.getTotal() > 3) {
                    flLinkerMore.setVisibility(View.VISIBLE);
                } else {
                    flLinkerMore.setVisibility(View.GONE);
                }

            }
            if (sufferers.getTotal() <= 0) {
                emptySections = emptySections + 1;
                llPatienter.setVisibility(View.GONE);
            } else {
                llPatienter.setVisibility(View.VISIBLE);
                if (sufferers.getTotal() > 3) {
                    flPatienterMore.setVisibility(View.VISIBLE);
                } else {
                    flPatienterMore.setVisibility(View.GONE);
                }
            }
            if (groups.getTotal() <= 0) {
                emptySections = emptySections + 1;
                flGroups.setVisibility(View.GONE);
            } else {
                flGroups.setVisibility(View.VISIBLE);
                if (groups.getTotal() > 3) {
                    flGroupMore.setVisibility(View.VISIBLE);
                } else {
                    flGroupMore.setVisibility(View.GONE);
                }
            }

            // When all three sections are empty, the whole list gives way to the no-data view.
            if (emptySections >= 3) {
                llLinker.setVisibility(View.GONE);
                llPatienter.setVisibility(View.GONE);
                rvMain.setVisibility(View.GONE);
                rlNoData.setVisibility(View.VISIBLE);
            }

        } else if (mTabId == 1) {
            // Each single-kind tab checks only its own total. A positive total keeps the list that
            // the lines above made visible.
            if (employees.getTotal() <= 0) {
                rvMain.setVisibility(View.GONE);
                rlNoData.setVisibility(View.VISIBLE);
            }
        } else if (mTabId == 2) {
            if (groups.getTotal() <= 0) {
                rvMain.setVisibility(View.GONE);
                rlNoData.setVisibility(View.VISIBLE);
            }
        } else if (mTabId == 3) {
            if (sufferers.getTotal() <= 0) {
                rvMain.setVisibility(View.GONE);
                rlNoData.setVisibility(View.VISIBLE);
            }
        }
        // Logs rvMain's visibility as an Android constant: 0 means visible and 8 means gone.
        Log.e("SearchActivity", "" + rvMain.getVisibility());
    }

    @Override
    public void searchDataFail(String msg) {
        // Only shows the message; the lists and the no-data view keep their current state.
        T.showShort(this, msg);
    }

    /**
     * Each page is handled for all three adapters, whatever tab is current, so the bean and each
     * of its three pages must hold a list. An empty page marks that adapter's paging as finished;
     * otherwise its rows are added and the current load is marked complete.
     */
    @Override
    public void loadMoreDataSuccess(SearchBean bean) {
        if (bean.getGroups().getList().size() == 0) {
            mGroupAdapter.loadMoreEnd();
        } else {
            mGroupAdapter.addData(bean.getGroups().getList());
            mGroupAdapter.loadMoreComplete();
        }
        if (bean.getEmployees().getList().size() == 0) {
            mLinkerAdapter.loadMoreEnd();
        } else {
            mLinkerAdapter.addData(bean.getEmployees().getList());
            mLinkerAdapter.loadMoreComplete();
        }
        if (bean.getSufferers().getList().size() == 0) {
            mPatientAdapter.loadMoreEnd();
        } else {
            mPatientAdapter.addData(bean.getSufferers().getList());
            mPatientAdapter.loadMoreComplete();
        }
    }

    @Override
    public void loadMoreDataFail(String msg) {
        T.showShort(this, msg);
        // All three adapters leave the loading state, matching how a result updates all three.
        mGroupAdapter.loadMoreFail();
        mLinkerAdapter.loadMoreFail();
        mPatientAdapter.loadMoreFail();
    }

    @Override
    public void onLoadMoreRequested() {
        // Paging runs only when there is text to search; with empty text nothing is sent.
        if (!TextUtils.isEmpty(etSearch.getText().toString())) {
            mPresenter.getMoreData(etSearch.getText().toString(), mTabId);
        }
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
        return R.layout.activity_search;
    }
}
