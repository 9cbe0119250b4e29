/*
 * Lets the user create a new schedule, or edit one passed in through the intent, and hands the
 * result to a presenter for saving. init reads the passed ScheduleBean, initViews sets the title
 * and the title bar's done button, and initData either fills the form from that bean or makes a
 * new bean with the current and next hour prefilled. The done button copies the form into mBean,
 * checks it and calls the presenter, which answers through saveComplete or onSaveFail.
 * Participants come from a separate selection screen whose result arrives in onActivityResult, and
 * the date and time views open pickers whose callbacks write back into those same views.
 */
package com.albelio.assistant.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.eva.android.widget.WidgetUtils;
import com.albelio.assistant.R;
import com.albelio.assistant.SelManDataUtils;
import com.albelio.assistant.model.pojo.ScheduleBean;
import com.albelio.assistant.model.pojo.UserBean;
import com.albelio.assistant.ui.base.BaseActivity;
import com.albelio.assistant.ui.presenter.ScheduleDetailPresenter;
import com.albelio.assistant.ui.view.ScheduleDetailView;
import com.albelio.assistant.util.CalendarUtil;
import com.albelio.assistant.util.DateUtil;
import com.albelio.assistant.util.DensityUtil;
import com.albelio.assistant.util.StringUtils;
import com.albelio.assistant.widget.SublimePickerFragment;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScheduleDetailActivity extends BaseActivity<ScheduleDetailView, ScheduleDetailPresenter> implements ScheduleDetailView {

    public static final String PARA_DATA = "PARA_DATA";
    @Bind(R.id.tv_StartDate)
    TextView tvStartDate;
    @Bind(R.id.tv_StartTime)
    TextView tvStartTime;
    @Bind(R.id.tv_EndDate)
    TextView tvEndDate;
    @Bind(R.id.tv_EndTime)
    TextView tvEndTime;
    @Bind(R.id.etPlaces)
    EditText etAddress;
    @Bind(R.id.etContent)
    EditText etContent;
    @Bind(R.id.llStartEnd)
    LinearLayout llStartEnd;
    @Bind(R.id.vStartEnd)
    View vStartEnd;

    @Bind(R.id.rb_allday)
    RadioButton rbAllDay;
    @Bind(R.id.rb_sw)
    RadioButton rbsw;
    @Bind(R.id.rb_xw)
    RadioButton rbxw;

    @Bind(R.id.tvIntro)
    ImageView tvIntro;
    @Bind(R.id.etIntro)
    TextView etIntro;

    /**
     * Null for a new schedule until initData creates one; afterwards the done button, the
     * participant picker and onActivityResult all read and change this one instance.
     */
    private ScheduleBean mBean;
    /**
     * Set only when an existing schedule is opened, and passed to the participant selector as its
     * second list; it stays null for a new schedule.
     */
    private List<String> mSelUserIds;
    Button btnOK;

    /**
     * Starts the screen for result with request code 1; the caller receives RESULT_OK only after a
     * successful save, through saveComplete.
     */
    public static void runActivity(Activity activity, ScheduleBean data) {
        Intent starter = new Intent(activity, ScheduleDetailActivity.class);
        starter.putExtra(PARA_DATA, data);
        activity.startActivityForResult(starter, 1);
    }

    @Override
    protected ScheduleDetailPresenter createPresenter() {
        return new ScheduleDetailPresenter();
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_schedule_detail;
    }

    /**
     * initViews picks its title and initData chooses its branch from mBean, so this must run
     * before both.
     */
    @Override
    public void init() {
        mBean = (ScheduleBean) getIntent().getSerializableExtra(PARA_DATA);
        customeTitleBarResId = R.id.schedule_day_detail_titleBar;
    }

    @Override
    public void initViews() {
        if (mBean == null) {
            setTitle("新建日程");
        } else {
            setTitle("编辑日程");
        }
        // The listener set here dereferences mBean, which relies on initData having created a bean
        // for a new schedule before any tap.
        btnOK = getCustomeTitleBar().getRightDoneButton();
        btnOK.setVisibility(View.VISIBLE);
        btnOK.setPadding(DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, 5));
        btnOK.setBackgroundResource(R.drawable.selecter_common_finish);
        btnOK.setTextColor(getResources().getColor(R.color.white));
        btnOK.setText("完成");
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every field is copied into mBean before validation, so a failed check still
                // leaves the typed values in the bean. Dates come from the date views only when
                // these show any (an edited schedule with a time label keeps its own).
                mBean.setAddress(etAddress.getText().toString());
                mBean.setContent(etContent.getText().toString());
                if (tvStartDate.getText().length() > 0) {
                    mBean.setStartDate(getDateString(tvStartDate, tvStartTime));
                    mBean.setEndDate(getDateString(tvEndDate, tvEndTime));
                }
                // Type 1 marks a schedule with at least one participant and 0 one with none.
                if (mBean.getUsers().size() > 0) {
                    mBean.setType(1);
                } else {
                    mBean.setType(0);
                }
                // Checked in this order, so if more than one radio were checked, rbsw would
                // decide; with none checked the date name is empty and the explicit start/end
                // dates must carry the time.
                if (rbsw.isChecked()) {
                    mBean.setDateName("今天上午");
                } else if (rbxw.isChecked()) {
                    mBean.setDateName("今天下午");
                } else if (rbAllDay.isChecked()) {
                    mBean.setDateName("全天");
                } else {
                    mBean.setDateName("");
                }

                // On failure checkData has already shown its message, and nothing is sent to the
                // presenter.
                if (checkData()) {
                    mPresenter.saveData(mBean);
                }

            }
        });

        tvIntro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both lists are joined with ',' before being passed; the selector is started with
                // request code 1, which onActivityResult handles.
                Intent selMansIntent = IntentFactory.getSelMansIntent(ScheduleDetailActivity.this, StringUtils.listToString(mBean.getUsers(), ','), StringUtils.listToString(mSelUserIds, ','));
                startActivityForResult(selMansIntent, 1);
            }
        });

        excuteStatesBar();
    }

    /**
     * Runs the checks in order and stops at the first failure with an error toast. Time passes
     * when a date name is set or either date is set; a new schedule always passes it because its
     * date views are prefilled, so address and content are what usually fail.
     */
    private boolean checkData() {
        if (StringUtils.isEmpty(mBean.getDateName()) && (StringUtils.isEmpty(mBean.getStartDate()) && StringUtils.isEmpty(mBean.getEndDate()))) {
            WidgetUtils.showToast(this, "必须要选择时间", WidgetUtils.ToastType.ERROR);
            return false;
        }
        if (StringUtils.isEmpty(mBean.getAddress())) {
            WidgetUtils.showToast(this, "地点不能为空", WidgetUtils.ToastType.ERROR);
            return false;
        }
        if (StringUtils.isEmpty(mBean.getContent())) {
            WidgetUtils.showToast(this, "日程内容不能为空", WidgetUtils.ToastType.ERROR);
            return false;
        }
        return true;
    }

    @Override
    public void saveComplete() {
        // Closes the screen with RESULT_OK so the caller started by runActivity can react to the
        // save.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onSaveFail(String msg) {
        WidgetUtils.showToast(this, msg, WidgetUtils.ToastType.ERROR).show();
    }


    @Override
    public void initData() {
        if (mBean != null) {
            mSelUserIds = mBean.getUsers();
            etAddress.setText(mBean.getAddress());
            etContent.setText(mBean.getContent());
            etIntro.setText(StringUtils.listToString(mBean.getUserNames(), ','));
            // An empty date name means the schedule uses an explicit start/end range, which is
            // shown; otherwise the matching radio is checked and the range row and its divider are
            // hidden.
            if (StringUtils.isEmpty(mBean.getDateName())) {
                tvStartDate.setText(CalendarUtil.getShortDate(mBean.getStartDate(), false));
                tvStartTime.setText(CalendarUtil.getShortTime(mBean.getStartDate()));
                tvEndDate.setText(CalendarUtil.getShortDate(mBean.getEndDate(), false));
                tvEndTime.setText(CalendarUtil.getShortTime(mBean.getEndDate()));
                llStartEnd.setVisibility(View.VISIBLE);
                vStartEnd.setVisibility(View.VISIBLE);
            } else {
                String name = mBean.getDateName();
                if ("今天上午".equals(name)) {
                    rbsw.setChecked(true);
                    rbxw.setChecked(false);
                    rbAllDay.setChecked(false);
                } else if ("今天下午".equals(name)) {
                    rbsw.setChecked(false);
                    rbxw.setChecked(true);
                    rbAllDay.setChecked(false);
                } else {
                    rbsw.setChecked(false);
                    rbxw.setChecked(false);
                    rbAllDay.setChecked(true);
                }
                llStartEnd.setVisibility(View.GONE);
                vStartEnd.setVisibility(View.GONE);
            }

            // For an existing schedule the date and time views are disabled, so they take no
            // clicks and the pickers open only while creating one.
            tvStartDate.setEnabled(false);
            tvStartTime.setEnabled(false);
            tvEndDate.setEnabled(false);
            tvEndTime.setEnabled(false);
        } else {
            // The true argument gives the date text and false the time text, filling start from
            // the current hour and end from the next one so the time check passes without user
            // input.
            tvStartDate.setText(CalendarUtil.getNowHourTime(true));
            tvStartTime.setText(CalendarUtil.getNowHourTime(false));
            tvEndDate.setText(CalendarUtil.getNextHourTime(true));
            tvEndTime.setText(CalendarUtil.getNextHourTime(false));
            // Created only after the views are filled; the empty ID is what the bean carries into
            // saveData for a new schedule.
            mBean = new ScheduleBean();
            mBean.setId("");
        }
    }

    // Turns the shown date ("年/月/日" form) and time into "yyyy-MM-dd HH:mm:00"
    private String getDateString(TextView dateView, TextView timeView) {
        // The time text must already be "HH:mm", as the picker callbacks write it, for the ":00"
        // suffix to form full seconds; the date parts are not zero-padded here, so their width
        // depends on the shown text.
        return dateView.getText().toString().replace("年", "-").replace("月", "-").replace("日", "") + " " + timeView.getText().toString() + ":00";
    }


    @OnClick({R.id.tv_EndDate, R.id.tv_EndTime, R.id.tv_StartDate, R.id.tv_StartTime})
    public void onViewClicked(View view) {
        // Both ends are parsed on every click, so each picker gets the other end's value along
        // with its own.
        Calendar current = CalendarUtil.convertStringToCalendar(getDateString(tvStartDate, tvStartTime));
        Calendar toCalendar = CalendarUtil.convertStringToCalendar(getDateString(tvEndDate, tvEndTime));
        // The date and time views of one end open the same picker with the same callback, which
        // sets that end's date and time together.
        switch (view.getId()) {
            case R.id.tv_StartDate:
                DateUtil.showCalendar(ScheduleDetailActivity.this, mStartCallback, current, null, toCalendar);
                break;
            case R.id.tv_StartTime:
                DateUtil.showCalendar(ScheduleDetailActivity.this, mStartCallback, current, null, toCalendar);
                break;
            case R.id.tv_EndDate:
                DateUtil.showCalendar(ScheduleDetailActivity.this, mEndCallback, toCalendar, current, null);
                break;
            case R.id.tv_EndTime:
                DateUtil.showCalendar(ScheduleDetailActivity.this, mEndCallback, toCalendar, current, null);
                break;
        }
    }

    SublimePickerFragment.Callback mStartCallback = new SublimePickerFragment.Callback() {
        @Override
        public void onCancelled() {
        }

        @Override
        public void onDateTimeRecurrenceSet(SelectedDate selectedDate, int hourOfDay, int minute, SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule) {
            tvStartDate.setText(selectedDate.toDateString());
            // Pads to two digits, so hour 9 and minute 5 give "09:05", the form getDateString
            // expects.
            tvStartTime.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute));
        }
    };
    SublimePickerFragment.Callback mEndCallback = new SublimePickerFragment.Callback() {
        @Override
        public void onCancelled() {
        }

        @Override
        public void onDateTimeRecurrenceSet(SelectedDate selectedDate, int hourOfDay, int minute, SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule) {
            // Mirrors mStartCallback for the end views; no check here keeps the end after the
            // start.
            tvEndDate.setText(selectedDate.toDateString());
            tvEndTime.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute));
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // 99: the member picker returned a selection
            if (resultCode == 99) {
                ArrayList<UserBean> beans = SelManDataUtils.getInstance().getSelMans();
                // Both lists are cleared and rebuilt in one loop, so a name and its user ID stay
                // at the same index.
                mBean.getUserNames().clear();
                mBean.getUsers().clear();
                for (UserBean item : beans) {
                    mBean.getUserNames().add(item.getFullName());
                    mBean.getUsers().add(item.getId());
                }
                etIntro.setText(StringUtils.listToString(mBean.getUserNames(), ','));
            }
            // Runs for every result on this request code, including a cancelled selection, so the
            // selector's shared state is reset either way.
            SelManDataUtils.getInstance().resetNoSelectStatus();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
