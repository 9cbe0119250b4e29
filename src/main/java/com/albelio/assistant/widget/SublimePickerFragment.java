/*
 * A dialog with a date picker and a 24-hour time picker, started from an optional Calendar and
 * limited to optional minimum and maximum dates. Confirming builds a Calendar from both pickers
 * and passes it to Callback with a fixed non-repeating recurrence. The cancel button and any other
 * cancellation report onCancelled. setCallback and setDates must run before the dialog is created,
 * because onCreateDialog reads those fields only once.
 */
package com.albelio.assistant.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.albelio.assistant.R;
import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;

import java.util.Calendar;

/**
 * 日期+时间选择对话框，选定后通过 Callback 交还给调用方（由 DateUtil.showCalendar 弹出）。
 */
public class SublimePickerFragment extends DialogFragment {

    /** 选择结果回调 */
    public interface Callback {
        void onCancelled();

        /**
         * Only the confirm button calls this; recurrenceOption is always DOES_NOT_REPEAT and
         * recurrenceRule is always null.
         */
        void onDateTimeRecurrenceSet(SelectedDate selectedDate, int hourOfDay, int minute,
                                     SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule);
    }

    /**
     * May be null, in which case both buttons just close the dialog without reporting.
     */
    private Callback mCallback;
    private Calendar mSelected;
    private Calendar mMinDate;
    private Calendar mMaxDate;

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /** 初始值与可选范围，都可为 null（初始值为 null 时取当前时间） */
    public void setDates(Calendar selected, Calendar minDate, Calendar maxDate) {
        // Stored as given; the dialog only reads these Calendars and never changes them.
        mSelected = selected;
        mMinDate = minDate;
        mMaxDate = maxDate;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.widget_sublime_picker, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.sublime_picker_date);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.sublime_picker_time);

        // With no starting value, the pickers open at the current date and time.
        Calendar init = mSelected != null ? mSelected : Calendar.getInstance();
        // The limits are applied before the starting date is set, and each limit is skipped when
        // null.
        if (mMinDate != null) {
            datePicker.setMinDate(mMinDate.getTimeInMillis());
        }
        if (mMaxDate != null) {
            datePicker.setMaxDate(mMaxDate.getTimeInMillis());
        }
        // Calendar.MONTH is zero-based and DatePicker uses the same convention, so the value
        // passes through unchanged.
        datePicker.updateDate(init.get(Calendar.YEAR), init.get(Calendar.MONTH), init.get(Calendar.DAY_OF_MONTH));
        // The 24-hour view shows hours 0 to 23 with no AM/PM toggle.
        timePicker.setIs24HourView(true);
        // Only hour and minute are set; the picker has no seconds.
        timePicker.setCurrentHour(init.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(init.get(Calendar.MINUTE));

        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mCallback == null) {
                            return;
                        }
                        // clear() zeroes every field, including seconds and milliseconds, so
                        // picking 9:30 gives exactly 09:30:00.000 on the chosen day in the default
                        // time zone.
                        Calendar picked = Calendar.getInstance();
                        picked.clear();
                        // The month from DatePicker is zero-based, which matches Calendar.set.
                        picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                        // Hour and minute are also passed on their own, with the same values that
                        // are inside picked.
                        mCallback.onDateTimeRecurrenceSet(new SelectedDate(picked), timePicker.getCurrentHour(),
                                timePicker.getCurrentMinute(), SublimeRecurrencePicker.RecurrenceOption.DOES_NOT_REPEAT, null);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cancel button reports here; back presses and outside touches reach
                        // onCancel below instead, so each way out reports once.
                        if (mCallback != null) {
                            mCallback.onCancelled();
                        }
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A button click only dismisses the dialog and does not pass through onCancel, so it is
        // not reported twice.
        super.onCancel(dialog);
        if (mCallback != null) {
            mCallback.onCancelled();
        }
    }
}
