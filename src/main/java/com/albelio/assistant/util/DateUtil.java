/*
 * Formats epoch milliseconds as date strings in the device's default time zone, and opens the
 * date-time picker dialog, passing its result to the caller's callback.
 */
package com.albelio.assistant.util;

import android.support.v4.app.FragmentActivity;

import com.albelio.assistant.widget.SublimePickerFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化与日期选择框
 */
public class DateUtil {

    /** 毫秒时间转 "yyyy-MM-dd" */
    public static String long2ymd(long time) {
        // The same millisecond value can print as different days on devices set to different time
        // zones, because formatting uses the default zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    /** 毫秒时间转 "yyyy-MM-dd HH:mm:ss" */
    public static String long2ymdhms(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
    }

    /**
     * 弹出日期时间选择框，选定后回调 callback。selected 为初始值，minDate/maxDate 为可选范围，都可为 null。
     */
    public static void showCalendar(FragmentActivity activity, SublimePickerFragment.Callback callback,
                                    Calendar selected, Calendar minDate, Calendar maxDate) {
        // The callback and dates must be set before show, because the fragment reads them only
        // when onCreateDialog builds the dialog.
        SublimePickerFragment picker = new SublimePickerFragment();
        picker.setCallback(callback);
        picker.setDates(selected, minDate, maxDate);
        // The tag identifies this fragment within the activity's support FragmentManager.
        picker.show(activity.getSupportFragmentManager(), "SUBLIME_PICKER");
    }
}
