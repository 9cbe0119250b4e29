/*
 * Drives the day view of schedules through the stub server: it steps between days, deletes a
 * schedule and checks both the list and the store, then covers a delete that loses a race to
 * another screen. Each step waits with idleUntil, because loading and deleting finish on the main
 * looper only after the server's answer comes back.
 */
package com.albelio.assistant.ui.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.albelio.assistant.R;
import com.albelio.assistant.ui.adapter.ScheduleDayAdapter;
import com.eva.android.widget.AProgressDialog;
import com.albelio.assistant.ClinicTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StoreRows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class ScheduleDayActivityTest extends ClinicTestCase {

	@Test
	public void stepsDaysAndDeletes() {
		signIn("10001", "111111");
		// The day goes in as a zero-padded "yyyy-MM-dd" string, while the title checked later
		// reads it without padding, as in "2025-6-3".
		Intent intent = new Intent(app, ScheduleDayActivity.class).putExtra(ScheduleDayActivity.PARA_DAY, "2025-06-02");
		ScheduleDayActivity day = Robolectric.buildActivity(ScheduleDayActivity.class, intent).setup().get();
		RecyclerView list = day.findViewById(R.id.rv_content);
		ScheduleDayAdapter adapter = (ScheduleDayAdapter) list.getAdapter();
		// seed: 2025-06-02 holds schedules 1 and 2, 06-03 schedule 3
		idleUntil("06-02", () -> adapter.getData().size() == 2);

		day.findViewById(R.id.tv_tomorrow).performClick();
		// Stepping forward one day has to both reload the list and retitle the screen, so the test
		// waits for both before reading the row.
		idleUntil("06-03", () -> adapter.getData().size() == 1 && "2025-6-3".equals(day.getTitle().toString()));
		assertEquals("3", adapter.getData().get(0).getId());

		// The delete icon of the only row is clicked, and the test then waits for the store row to
		// be gone and the empty view to be shown.
		list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_del).performClick();
		idleUntil("deleted", () -> adapter.getData().isEmpty());
		assertNull(StoreRows.row("schedules", "id", "3"));
		assertEquals(View.VISIBLE, day.findViewById(R.id.tv_no_collect).getVisibility());

		// Stepping back reloads 06-02 from the server, so both of its schedules come back while
		// 06-03 stays empty.
		day.findViewById(R.id.tv_yesterday).performClick();
		idleUntil("back to 06-02", () -> adapter.getData().size() == 2 && "2025-6-2".equals(day.getTitle().toString()));
	}

	@Test
	public void deletingAScheduleGoneMeanwhileShowsTheServersReason() {
		signIn("10001", "111111");
		Intent intent = new Intent(app, ScheduleDayActivity.class).putExtra(ScheduleDayActivity.PARA_DAY, "2025-06-03");
		ScheduleDayActivity stale = Robolectric.buildActivity(ScheduleDayActivity.class, intent).setup().get();
		// Two screens of the same day load schedule 3 each, so the stale one still shows the row
		// after the fresh one deletes it.
		ScheduleDayActivity fresh = Robolectric.buildActivity(ScheduleDayActivity.class, intent).setup().get();
		RecyclerView staleList = stale.findViewById(R.id.rv_content), freshList = fresh.findViewById(R.id.rv_content);
		// Each list must have bound its first row before the delete icons can be found in it.
		idleUntil("schedule 3 in both", () -> staleList.findViewHolderForAdapterPosition(0) != null && freshList.findViewHolderForAdapterPosition(0) != null);
		freshList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_del).performClick();
		idleUntil("deleted", () -> StoreRows.row("schedules", "id", "3") == null);

		// the server answers {"code":404,"msg":"日程不存在"}
		staleList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_del).performClick();
		// The server's msg text has to reach the snackbar unchanged.
		idleUntil("reason shown", () -> {
			TextView bar = stale.findViewById(android.support.design.R.id.snackbar_text);
			return bar != null && "日程不存在".contentEquals(bar.getText());
		});
		// Any progress dialog shown for the failed delete must be dismissed again.
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d instanceof AProgressDialog && d.isShowing());
	}
}
