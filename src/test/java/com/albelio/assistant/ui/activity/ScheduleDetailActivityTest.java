/*
 * Creates and edits schedules through the detail screen, then reads them back from the stub
 * server's store and from a fresh day view. The pick helper drives the date-and-time dialog opened
 * by a date field, and the title bar's done button saves and finishes the screen with RESULT_OK.
 * Tests wait on isFinishing before checking the store, since the save ends only after the server
 * answers.
 */
package com.albelio.assistant.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.albelio.assistant.R;
import com.albelio.assistant.ui.adapter.ScheduleDayAdapter;
import com.google.gson.JsonObject;
import com.albelio.assistant.ClinicTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StoreRows;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ScheduleDetailActivityTest extends ClinicTestCase {

	/** Taps a date view, sets the picker to the day and hour and confirms. */
	private static void pick(ScheduleDetailActivity detail, int viewId, int day, int hour) {
		// The date field opens its picker dialog, and idleFor gives the dialog time to show before
		// it is read as the latest one.
		detail.findViewById(viewId).performClick();
		idleFor(100);
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.sublime_picker_date)).updateDate(2025, 5, day);
		((TimePicker) picker.findViewById(R.id.sublime_picker_time)).setCurrentHour(hour);
		((TimePicker) picker.findViewById(R.id.sublime_picker_time)).setCurrentMinute(30);
		// The month passed to updateDate is zero-based, so 5 is June; the minute is always 30. For
		// example, day 4 and hour 10 give 2025-06-04 10:30.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(100);
	}

	@Test
	public void newScheduleIsSavedAndListedOnItsDay() {
		signIn("10001", "111111");
		ScheduleActivity tab = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
		// On the schedule tab, the title bar's done button opens a blank detail screen, and its
		// intent is replayed here to build that screen.
		tab.findViewById(R.id.widget_title_right_doneBtn).performClick();
		Intent intent = waitForStarted(tab, ScheduleDetailActivity.class);
		ScheduleDetailActivity detail = Robolectric.buildActivity(ScheduleDetailActivity.class, intent).setup().get();

		pick(detail, R.id.tv_StartDate, 4, 10);
		// The end is set through its own field one hour after the start, on the same day.
		pick(detail, R.id.tv_EndTime, 4, 11);
		((EditText) detail.findViewById(R.id.etPlaces)).setText("示教室");
		((EditText) detail.findViewById(R.id.etContent)).setText("教学查房");
		detail.getCustomeTitleBar().getRightDoneButton().performClick();
		idleUntil("saved", detail::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

		// The new row is looked up by its content, because the id is given out by the store.
		JsonObject saved = StoreRows.row("schedules", "content", "教学查房");
		// Both dates are stored as "yyyy-MM-dd HH:mm:ss" with seconds at 00, which matches the
		// times picked above.
		assertEquals("2025-06-04 10:30:00", saved.get("startDate").getAsString());
		assertEquals("2025-06-04 11:30:00", saved.get("endDate").getAsString());
		// A fresh day view for 06-04 has to list the new schedule with the place typed in.
		ScheduleDayActivity day = Robolectric.buildActivity(ScheduleDayActivity.class,
				new Intent(app, ScheduleDayActivity.class).putExtra(ScheduleDayActivity.PARA_DAY, "2025-06-04")).setup().get();
		ScheduleDayAdapter rows = (ScheduleDayAdapter) ((RecyclerView) day.findViewById(R.id.rv_content)).getAdapter();
		idleUntil("listed on 06-04", () -> rows.getData().size() == 1);
		assertEquals("示教室", rows.getData().get(0).getAddress());
	}

	@Test
	public void editedAllDayScheduleStaysOnItsDay() {
		signIn("10001", "111111");
		// seed: schedule 5, "全天" on 2025-06-05, with 10001 taking part
		Intent onItsDay = new Intent(app, ScheduleDayActivity.class).putExtra(ScheduleDayActivity.PARA_DAY, "2025-06-05");
		ScheduleDayActivity day = Robolectric.buildActivity(ScheduleDayActivity.class, onItsDay).setup().get();
		RecyclerView rows = day.findViewById(R.id.rv_content);
		idleUntil("schedule 5", () -> rows.findViewHolderForAdapterPosition(0) != null);
		// Clicking a row opens that schedule's detail screen for editing, reached through the
		// intent that the day view started.
		rows.findViewHolderForAdapterPosition(0).itemView.performClick();
		ScheduleDetailActivity detail = Robolectric.buildActivity(ScheduleDetailActivity.class,
				waitForStarted(day, ScheduleDetailActivity.class)).setup().get();
		((EditText) detail.findViewById(R.id.etPlaces)).setText("一病区");
		// Only the place changes, so the all-day schedule has to be saved on 06-05 again, not
		// moved to another day.
		detail.getCustomeTitleBar().getRightDoneButton().performClick();
		idleUntil("saved", detail::isFinishing);

		ScheduleDayActivity again = Robolectric.buildActivity(ScheduleDayActivity.class, onItsDay).setup().get();
		ScheduleDayAdapter listed = (ScheduleDayAdapter) ((RecyclerView) again.findViewById(R.id.rv_content)).getAdapter();
		idleUntil("still on 06-05", () -> listed.getData().size() == 1);
		assertEquals("一病区", listed.getData().get(0).getAddress());
	}
}
