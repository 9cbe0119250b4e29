// Stand-in for SublimePicker SublimeRecurrencePicker, written from this app's calls.
package com.appeaser.sublimepickerlibrary.recurrencepicker;

/**
 * Holds the repeat choice handed to the picker's callback; this app's picker only sets single
 * events.
 */
public class SublimeRecurrencePicker {

    public enum RecurrenceOption {
        DOES_NOT_REPEAT
    }
}
