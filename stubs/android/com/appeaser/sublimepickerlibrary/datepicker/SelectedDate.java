// Stand-in for SublimePicker SelectedDate, written from this app's calls.
package com.appeaser.sublimepickerlibrary.datepicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The day picked in the date picker.
 */
public class SelectedDate {

    private final Calendar date;

    public SelectedDate(Calendar date) {
        this.date = date;
    }

    /** The picked day as "yyyy-MM-dd". */
    public String toDateString() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.getTime());
    }
}
