/*
 * Tests the department patient list opened by createPatienterActivityIntent(app, true). It covers
 * paging with one failed and retried page, filtering by the status radio buttons, and filtering by
 * the diagnosis popup. The names helper flattens the adapter rows into one space-joined string, so
 * each filter result is checked with a single compare.
 */
package com.albelio.assistant.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.albelio.assistant.R;
import com.albelio.assistant.ui.adapter.PatienterListAdapter;
import com.albelio.assistant.ClinicTestCase;
import com.renvovan.rainbowchat.utils.IntentFactory;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StoreRows;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PatienterListActivityTest extends ClinicTestCase {

	/**
	 * Joins full names with single spaces and trims the trailing one; an empty list yields an
	 * empty string.
	 */
	private static String names(PatienterListAdapter rows) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < rows.getData().size(); i++) b.append(rows.getData().get(i).getFullName()).append(' ');
		return b.toString().trim();
	}

	@Test
	public void aFailedPageIsAskedForAgain() {
		signIn("10001", "111111");
		// Ten copies of 20001 plus the three seeded patients make 13; with pages of 10, the second
		// page holds 3.
		StoreRows.addCopies("users", "user_uid", "20001", 10); // 13 patients in the department: two pages
		PatienterListActivity screen = Robolectric.buildActivity(PatienterListActivity.class,
				IntentFactory.createPatienterActivityIntent(app, true)).setup().get();
		RecyclerView list = screen.findViewById(R.id.rv_content);
		PatienterListAdapter rows = (PatienterListAdapter) list.getAdapter();
		idleUntil("first page", () -> rows.getData().size() == 10);
		loadMoreFailsThenIsRetried(list);
		idleUntil("second page", () -> rows.getData().size() == 13);
	}

	@Test
	public void departmentPatientsFilteredByStatusAndDiagnosis() {
		signIn("10001", "111111");
		PatienterListActivity screen = Robolectric.buildActivity(PatienterListActivity.class,
				IntentFactory.createPatienterActivityIntent(app, true)).setup().get();
		RecyclerView list = screen.findViewById(R.id.rv_content);
		PatienterListAdapter rows = (PatienterListAdapter) list.getAdapter();
		// seed, department d2 (doctors 10001, 10002): 刘洋 status 1 高血压, 孙丽 2 心律失常, 吴刚 3 冠心病
		idleUntil("all three", () -> rows.getData().size() == 3);
		// tv_numbers shows the count of all three rows followed by 人.
		assertEquals("3人", ((TextView) screen.findViewById(R.id.tv_numbers)).getText().toString());
		// rg_status1 is the all choice; rg_status3 is the button that, per the wait below, leaves
		// only the status-2 patient.
		RadioButton all = screen.findViewById(R.id.rg_status1), second = screen.findViewById(R.id.rg_status3);
		assertEquals("全部", all.getText().toString());

		second.performClick();
		idleUntil("status 2", () -> "孙丽".equals(names(rows)));
		TextView status = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_status);
		// Each row shows its status with the same label as the radio button that filtered it.
		assertEquals(second.getText().toString(), status.getText().toString());

		// Resetting to all first means the diagnosis filter alone decides the next result.
		all.performClick();
		idleUntil("all again", () -> rows.getData().size() == 3);
		screen.findViewById(R.id.rl_1).performClick();
		RecyclerView choices = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.searchListView);
		// The popup's list lays out on the main looper; idling gives position 3 a view holder
		// before it is tapped.
		idleFor(100);
		// "--请选择--", then the diagnoses in order: 冠心病 心律失常 高血压
		choices.findViewHolderForAdapterPosition(3).itemView.performClick();
		// Position 3 is the third diagnosis after the placeholder, which matches a single patient.
		idleUntil("高血压", () -> "刘洋".equals(names(rows)));
		assertEquals("高血压", ((TextView) screen.findViewById(R.id.tv_1)).getText().toString());
	}
}
