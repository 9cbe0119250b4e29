/*
 * Shows the schedules for one day, held in mDay, a date string taken from the launching intent.
 * Each change of day, from the title-bar picker or the yesterday and tomorrow labels, rewrites
 * mDay and calls onRefresh, which asks ScheduleDayPresenter for that day. The ScheduleDayView
 * callbacks then fill the adapter, title the screen with mDay, toggle the empty-state text and
 * stop the spinner. Deletions go through delData and end in another refresh.
 */
package com.albelio.assistant.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.albelio.assistant.R;
import com.albelio.assistant.model.pojo.ScheduleBean;
import com.albelio.assistant.ui.adapter.ScheduleDayAdapter;
import com.albelio.assistant.ui.base.BaseActivity;
import com.albelio.assistant.ui.presenter.ScheduleDayPresenter;
import com.albelio.assistant.ui.view.ScheduleDayView;
import com.albelio.assistant.util.CalendarUtil;
import com.albelio.assistant.util.DateUtil;
import com.albelio.assistant.widget.SublimePickerFragment;

import java.util.Calendar;
import java.util.List;

/**
 * 按天显示日程Activity
 */

public class ScheduleDayActivity extends BaseActivity<ScheduleDayView, ScheduleDayPresenter> implements ScheduleDayView, SwipeRefreshLayout.OnRefreshListener {

    public static final String PARA_DAY = "PARA_DAY";
    @Bind(R.id.tv_yesterday)
    TextView tvYesterday;
    @Bind(R.id.tv_tomorrow)
    TextView tvTomorrow;
    @Bind(R.id.tv_no_collect)
    TextView tvNoCollect;

    @Bind(R.id.rv_content)
    RecyclerView rvContent;
    @Bind(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;

    private ScheduleDayAdapter mAdapter;

    private String mDay;

    /**
     * Starts this screen for result with request code 1, the code both activities check in
     * onActivityResult before reloading.
     */
    public static void runActivity(Activity activity, String day) {
        Intent intent = new Intent(activity, ScheduleDayActivity.class);
        intent.putExtra(PARA_DAY,day);
        activity.startActivityForResult(intent,1);

    }

    /**
     * On success onDeleteSuccess reloads the current day, and on failure onDeleteFail shows the
     * error.
     */
    public void delData(String id){
        mPresenter.deleteData(id);
    }

    @Override
    protected ScheduleDayPresenter createPresenter() {
        return new ScheduleDayPresenter();
    }

    @Override
    public void init() {
        // initViews titles the screen with mDay, so it relies on mDay being read here first.
        mDay =getIntent().getStringExtra(PARA_DAY);

        customeTitleBarResId = R.id.schedule_day_titleBar;
    }

    SublimePickerFragment.Callback mFragmentCallback
            = new SublimePickerFragment.Callback() {
        @Override
        public void onCancelled() {

        }

        @Override
        public void onDateTimeRecurrenceSet(SelectedDate selectedDate, int
                hourOfDay, int minute, SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                                            String recurrenceRule) {
            // Only the date is used, and the title catches up once onRefreshSuccess runs.
            mDay = selectedDate.toDateString();
            onRefresh();
        }
    };
    @Override
    public void initViews() {
        setTitle(mDay);
        getCustomeTitleBar().getRightDoneButton().setVisibility(View.VISIBLE);
        getCustomeTitleBar().getRightDoneButton().setBackgroundResource(R.drawable.top_bar_calendar_btn);
        getCustomeTitleBar().getRightDoneButton().setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                DateUtil.showCalendar(ScheduleDayActivity.this, mFragmentCallback, null, null, null);
            }
        });
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ScheduleDayAdapter(this, null);
        rvContent.setAdapter(mAdapter);
        swipeRefresh.setOnRefreshListener(this);
        excuteStatesBar();
    }
    @Override
    protected int provideContentViewId() {
        return R.layout.activity_schedule_day;
    }

    @OnClick({R.id.tv_yesterday, R.id.tv_tomorrow})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Passing 0 makes setOtherDay go back one day.
            case R.id.tv_yesterday:
                setOtherDay(0);
                break;
            case R.id.tv_tomorrow:
                setOtherDay(1);
                break;
        }
    }

    /**
     * A direction above zero moves forward one day, and any other value moves back one. A day
     * without ':' gets " 00:00:00" appended before CalendarUtil parses it. The result is rebuilt
     * as year-month-day, with Calendar.MONTH shifted from zero-based and no zero padding, so month
     * index 0 and day 7 become "1" and "7". The rebuilt string has no ':', so the next call
     * appends the time again.
     */
    public void setOtherDay(int direction){
        if(!mDay.contains(":"))
            mDay += " 00:00:00";
        Calendar calendar=Calendar.getInstance();
        calendar.setTime(CalendarUtil.convertStringToDate(mDay));
        if(direction>0)
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        else
            calendar.add(Calendar.DAY_OF_YEAR, -1);
        mDay = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH)+1)
                + "-" + calendar.get(Calendar.DAY_OF_MONTH);


        onRefresh();
    }

    @Override
    public void initData() {
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // The empty-state text is hidden so a stale message doesn't show while loading, and
        // onRefreshSuccess sets it again.
        tvNoCollect.setVisibility(View.GONE);
        mPresenter.getRefreshData(mDay);
    }

    @Override
    public void onRefreshSuccess(List<ScheduleBean> data) {
        mAdapter.setNewData(data);
        tvNoCollect.setVisibility(data.size()==0? View.VISIBLE:View.GONE);
        // The title follows mDay, which may have changed since the screen opened.
        setTitle(mDay);

    }

    @Override
    public void onRefreshFail(String error) {
        // Stops the spinner and shows the error, and the list keeps its previous data.
        showRefreshView(false);
        Snackbar.make(rvContent, error, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onDeleteSuccess(Integer count) {

        onRefresh();
    }

    @Override
    public void onDeleteFail(String error) {
        Snackbar.make(rvContent, error, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void loadComplete() {
        showRefreshView(false);
    }

    @Override
    public void showRefreshView(final Boolean state) {
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(state);
            }
        });
    }

    @Override
    public void showProgress(String message) {
        showWaitingDialog(message);
    }

    @Override
    public void hideProgress() {
        hideWaitingDialog();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==1){
            onRefresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
