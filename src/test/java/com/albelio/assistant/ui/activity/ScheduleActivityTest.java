/*
 * Tests the schedule list of 10001. Rows are grouped by day, with a date header only on each day's
 * first row, and the list pages to the load-end footer. A header tap must open that day, and a
 * rebound row must reset its end time and height. The second test pages where the second page
 * fails once and is retried.
 */
package com.albelio.assistant.ui.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.albelio.assistant.R;
import com.albelio.assistant.ui.adapter.ScheduleAdapter;
import com.albelio.assistant.ClinicTestCase;
import com.albelio.assistant.util.DensityUtil;
import com.chad.library.adapter.base.BaseViewHolder;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StoreRows;

import static org.junit.Assert.assertEquals;

public class ScheduleActivityTest extends ClinicTestCase {

	@Test
	public void listGroupedByDayPagesToItsEnd() {
		signIn("10001", "111111");
		ScheduleActivity tab = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
		RecyclerView list = tab.findViewById(R.id.rv_content);
		ScheduleAdapter adapter = (ScheduleAdapter) list.getAdapter();
		// seed: 10001 owns 1, 2 (2025-06-02), 3 (06-03) and takes part in 5 (06-05); one page of 10
		idleUntil("schedules", () -> adapter.getData().size() == 4);
		// Position 4 is the load-more footer after the four rows; its text turning to
		// libs_load_end shows no further page will be asked for.
		idleUntil("paging ended", () -> list.findViewHolderForAdapterPosition(4) != null
				&& tab.getString(R.string.libs_load_end).contentEquals(((TextView) list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.libs_load_more_text)).getText()));
		assertEquals(4, adapter.getData().size());
		// Rows 0 and 1 share a day, so only row 0 shows the date; rows 2 and 3 each start a new
		// day.
		int[] headers = {View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE};
		for (int i = 0; i < 4; i++)
			assertEquals(headers[i], list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_create_date).getVisibility());

		// Tapping row 2's date header opens the day view for that row's day.
		list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_create_date).performClick();
		Intent day = waitForStarted(tab, ScheduleDayActivity.class);
		assertEquals("2025-06-03", day.getStringExtra(ScheduleDayActivity.PARA_DAY));

		// the row of schedule 3 (no end time) is reused for schedule 1 (08:00-08:30)
		BaseViewHolder reused = (BaseViewHolder) list.findViewHolderForAdapterPosition(2);
		assertEquals(View.GONE, reused.getView(R.id.tv_timeend).getVisibility());
		// Binding position 0 into row 2's holder mimics reuse: the end time hidden for schedule 3
		// must show again as 08:30, and the content height becomes 64dp.
		adapter.onBindViewHolder(reused, 0);
		assertEquals(View.VISIBLE, reused.getView(R.id.tv_timeend).getVisibility());
		assertEquals("08:30", ((TextView) reused.getView(R.id.tv_timeend)).getText().toString());
		assertEquals(DensityUtil.dip2px(tab, 64), reused.getView(R.id.rlContent).getLayoutParams().height);
	}

	@Test
	public void aFailedPageIsAskedForAgain() {
		signIn("10001", "111111");
		// Ten copies plus the four schedules make 14; with pages of 10, the second page holds 4.
		StoreRows.addCopies("schedules", "id", "1", 10); // 14 schedules of 10001: two pages
		ScheduleActivity tab = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
		RecyclerView list = tab.findViewById(R.id.rv_content);
		ScheduleAdapter adapter = (ScheduleAdapter) list.getAdapter();
		idleUntil("first page", () -> adapter.getData().size() == 10);
		loadMoreFailsThenIsRetried(list);
		idleUntil("second page", () -> adapter.getData().size() == 14);
	}
}
