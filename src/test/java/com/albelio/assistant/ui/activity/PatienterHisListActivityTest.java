/*
 * Tests the follow-up list of one patient. It opens the list through runActivity from another
 * screen, checks the author line, and deletes the newest row, which must vanish both on screen and
 * in the store. It also pages through the list where the second page fails once and is retried.
 */
package com.albelio.assistant.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.albelio.assistant.R;
import com.albelio.assistant.ui.adapter.PatienterHisListAdapter;
import com.albelio.assistant.ClinicTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StoreRows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PatienterHisListActivityTest extends ClinicTestCase {

	@Test
	public void followUpsOfOnePatientAndDelete() {
		signIn("10001", "111111");
		// A bare Activity is the caller for runActivity; its next started Intent is then built
		// into the real list screen.
		Activity patient = Robolectric.buildActivity(Activity.class).setup().get();
		PatienterHisListActivity.runActivity(patient, "20001");
		PatienterHisListActivity screen = Robolectric.buildActivity(PatienterHisListActivity.class,
				shadowOf(patient).getNextStartedActivity()).setup().get();
		RecyclerView list = screen.findViewById(R.id.rv_content);
		PatienterHisListAdapter rows = (PatienterHisListAdapter) list.getAdapter();
		// seed: 20001 has follow-ups 2 (2025-05-24, by 李娜 of 心血管内科) and 1 (05-10)
		idleUntil("two follow-ups", () -> rows.getData().size() == 2);
		// Row 0 is the newest follow-up, whose author line joins department and name with one
		// space.
		assertEquals("心血管内科 李娜", ((android.widget.TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_info)).getText().toString());

		list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_del).performClick();
		idleUntil("one left", () -> rows.getData().size() == 1);
		// After the newest is deleted only the older one, id 1, remains.
		assertEquals("1", rows.getData().get(0).getId());
		assertNull(StoreRows.row("followups", "id", "2"));
	}

	@Test
	public void aFailedPageIsAskedForAgain() {
		signIn("10001", "111111");
		// Ten copies plus the two seeded follow-ups give 12; with pages of 10, the second page
		// holds 2.
		StoreRows.addCopies("followups", "id", "1", 10); // 12 follow-ups of 20001: two pages
		PatienterHisListActivity screen = Robolectric.buildActivity(PatienterHisListActivity.class,
				new Intent(app, PatienterHisListActivity.class).putExtra("mPatienterId", "20001")).setup().get();
		RecyclerView list = screen.findViewById(R.id.rv_content);
		PatienterHisListAdapter rows = (PatienterHisListAdapter) list.getAdapter();
		idleUntil("first page", () -> rows.getData().size() == 10);
		loadMoreFailsThenIsRetried(list);
		idleUntil("second page", () -> rows.getData().size() == 12);
	}
}
