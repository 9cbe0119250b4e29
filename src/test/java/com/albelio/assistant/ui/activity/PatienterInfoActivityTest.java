/*
 * Opens the profile of patient 20001 and checks its name and status, then transfers the patient.
 * The cbSel control opens the contacts picker, where the test picks colleague 10002 and confirms.
 * The picker's result code 99 is then delivered back to the profile screen, which performs the
 * transfer. Success is read from the toast and from the store, where the patient's doctorId
 * becomes 10002.
 */
package com.albelio.assistant.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.albelio.assistant.R;
import com.albelio.assistant.ClinicTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StoreRows;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PatienterInfoActivityTest extends ClinicTestCase {

	@Test
	public void profileShownThenPatientTransferredToPickedDoctor() {
		signIn("10001", "111111");
		PatienterInfoActivity info = Robolectric.buildActivity(PatienterInfoActivity.class,
				new Intent(app, PatienterInfoActivity.class).putExtra("mParaUID", "20001")).setup().get();
		TextView name = info.findViewById(R.id.patienter_settings_currentUserInfoView);
		idleUntil("profile", () -> "刘洋".contentEquals(name.getText()));
		assertEquals("治疗中", ((TextView) info.findViewById(R.id.tv_patienter_status)).getText().toString());

		// 转诊: pick 李娜 (10002, 10001's friend and colleague) in the single-person picker
		info.findViewById(R.id.cbSel).performClick();
		Intent pickIntent = waitForStarted(info, ContactsActivity.class);
		ContactsActivity picker = Robolectric.buildActivity(ContactsActivity.class, pickIntent).setup().get();
		RecyclerView people = picker.findViewById(R.id.rv_linker);
		// Rows appear only after the contacts load, so the row lookup is polled before it is
		// clicked.
		idleUntil("contacts", () -> Screens.row(people, R.id.tv_name, "李娜") != null);
		Screens.row(people, R.id.tv_name, "李娜").performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.eva_alert_btn_positive).performClick();
		// 99 is the code the picker sets for a confirmed single pick; the profile screen acts on
		// that code.
		assertEquals(99, shadowOf(picker).getResultCode());

		// The result carries null data; the picked person is held in the picker's shared
		// selection, not in the result Intent.
		shadowOf(info).receiveResult(pickIntent, 99, null);
		idleUntil("transferred", () -> "转诊成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("10002", StoreRows.row("users", "user_uid", "20001").getAsJsonObject("patient").get("doctorId").getAsString());
	}
}
