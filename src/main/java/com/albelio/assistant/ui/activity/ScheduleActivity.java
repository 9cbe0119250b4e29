/*
 * Shows the schedule list. On start it asks SchedulePresenter for fresh data, and the ScheduleView
 * callbacks fill ScheduleAdapter, toggle the empty-state text and stop the spinner on error.
 * Pull-to-refresh and the adapter's load-more hook call back into the presenter. Scrolling keeps
 * the title on the start date of the top visible item. The left title button opens a date picker
 * that leads to ScheduleDayActivity for the chosen day, and returning with request code 1 reloads
 * the list.
 */
package com.albelio.assistant.ui.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.eva.android.IntentFactory;
import com.albelio.assistant.R;
import com.albelio.assistant.model.pojo.ScheduleBean;
import com.albelio.assistant.ui.adapter.ScheduleAdapter;
import com.albelio.assistant.ui.base.BaseActivity;
import com.albelio.assistant.ui.presenter.SchedulePresenter;
import com.albelio.assistant.ui.view.ScheduleView;
import com.albelio.assistant.util.CalendarUtil;
import com.albelio.assistant.util.DateUtil;
import com.albelio.assistant.widget.SublimePickerFragment;

import java.util.List;

/**
 * 日程首页面Activity
 */

public class ScheduleActivity extends BaseActivity<ScheduleView, SchedulePresenter> implements ScheduleView, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener{


    @Bind(R.id.rv_content)
    RecyclerView rvContent;
    @Bind(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    @Bind(R.id.widget_title_left_generalBtn)
    Button widget_title_left_generalBtn;
    @Bind(R.id.widget_title_right_doneBtn)
    Button widget_title_right_doneBtn;
    @Bind(R.id.widget_title_textView)
    TextView widget_title_textView;

    @Bind(R.id.tv_no_collect)
    TextView tvNoCollect;

    private ScheduleAdapter mAdapter;

    @Override
    protected SchedulePresenter createPresenter() {
        return new SchedulePresenter();
    }

    @Override
    public void init() {

    }

    /**
     * Only the chosen date is used, and the time and recurrence are ignored.
     * ScheduleDayActivity.runActivity starts that screen for result with request code 1, which
     * onActivityResult below answers by reloading.
     */
    SublimePickerFragment.Callback mFragmentCallback
            = new SublimePickerFragment.Callback() {
        @Override
        public void onCancelled() {

        }

        @Override
        public void onDateTimeRecurrenceSet(SelectedDate selectedDate, int
                hourOfDay, int minute, SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                                            String recurrenceRule) {

            ScheduleDayActivity.runActivity(ScheduleActivity.this,selectedDate.toDateString());
        }
    };


    @Override
    public void initViews() {
        setTitle(getString(R.string.portal_activity_schedule));
        widget_title_left_generalBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                DateUtil.showCalendar(ScheduleActivity.this, mFragmentCallback, null, null, null);
            }
        });
        widget_title_right_doneBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                ScheduleDetailActivity.runActivity(ScheduleActivity.this, null);
            }
        });
        // Kept final so the scroll listener below can ask it for the first visible position.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvContent.setLayoutManager(linearLayoutManager);
        mAdapter = new ScheduleAdapter(this, null);
        rvContent.setAdapter(mAdapter);
        swipeRefresh.setOnRefreshListener(this);
        // When the adapter reaches its end it calls onLoadMoreRequested, which asks the presenter
        // for more data.
        mAdapter.setOnLoadMoreListener(this, rvContent);
        rvContent.addOnScrollListener(new RecyclerView.OnScrollListener(){

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // findFirstVisibleItemPosition returns -1 (RecyclerView.NO_POSITION) when no item
                // is visible, for example with an empty list, and the title then falls back to the
                // current date. If the adapter yields no bean for the position, the title keeps
                // its previous text.
                int childPostion = linearLayoutManager.findFirstVisibleItemPosition();
                if(childPostion>=0){
                    ScheduleBean bean = mAdapter.getItem(childPostion);

                    if(bean!=null) {
                        widget_title_textView.setText(CalendarUtil.getShortDate(bean.getStartDate(), true));

                    }
                }
                else{

                    widget_title_textView.setText(CalendarUtil.getShortDate(CalendarUtil.getNowTime("yyyy-MM-dd hh:mm:ss"),true));

                }


            }
        });
        widget_title_textView.setText(CalendarUtil.getShortDate(CalendarUtil.getNowTime("yyyy-MM-dd hh:mm:ss"),true));
    }

    @Override
    public void onRefresh() {
        mPresenter.getRefreshData();
    }

    @Override
    public void onLoadMoreRequested() {
        mPresenter.getMoreData();
    }

    @Override
    public void showRefreshView(final Boolean state) {
        // Posting defers setRefreshing to the view's UI-thread queue, so this may be called from
        // any thread or before layout.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(state);
            }
        });
    }

    @Override
    public void initData() {
        onRefresh();
    }

    @Override
    public void getDataError(String error) {
        showRefreshView(false);
        // The adapter's load-more state is also reset, since this one error callback serves both a
        // refresh and a load-more.
        mAdapter.loadMoreFail();
        Log.e("--Assistant--", error);

    }

    @Override
    public void getMoreDataSuccess(List<ScheduleBean> data) {
        // An empty batch calls loadMoreEnd, which marks the end of the data. A non-empty batch is
        // appended, and loadMoreComplete re-arms the load-more hook.
        if (data.size() != 0) {
            mAdapter.addData(data);
            mAdapter.loadMoreComplete();
        } else {
            mAdapter.loadMoreEnd();
        }
    }

    @Override
    public void getRefreshDataSuccess(List<ScheduleBean> data) {
        mAdapter.setNewData(data);
        // The empty-state text shows only when the refreshed list has no items.
        if(data.size()<=0){

            tvNoCollect.setVisibility(View.VISIBLE);
        }
        else
            tvNoCollect.setVisibility(View.GONE);

    }


    @Override
    public void onBackPressed() {

        // super isn't called, so Back doesn't finish this screen; it starts the intent from
        // IntentFactory instead.
        startActivity(IntentFactory.createPrssedHomeKeyIntent());
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==1){
            onRefresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.frag_schedule;
    }
}
