/*
 * Logs in as 10003, whose stored row has neither field yet, and sets both through UserActivity's
 * edit dialogs. save clicks a row, types into the newest dialog and taps its positive button. The
 * test then polls the stub store until both keys exist, compares the values and waits for the
 * labels on screen.
 */
package com.renvovan.rainbowchat.logic.more;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.albelio.assistant.R;
import com.renvovan.rainbowchat.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StoreRows;

import static org.junit.Assert.assertEquals;

public class UserActivityTest extends AppTestCase {

	@Test
	public void aFirstWhatsUpAndCaptionAreSaved() {
		// seed: 王强 has never set a what's-up or a caption
		login("10003", "333333");
		UserActivity me = Robolectric.buildActivity(UserActivity.class).setup().get();
		save(R.id.user_info_what_s_up_btn, R.id.user_info_update_whatsupView, "今天值夜班", me);
		save(R.id.user_info_other_captionBtn, R.id.user_info_update_othercaptionView, "呼吸内科住院医师", me);
		// Both saves finish later, so the test polls with has() first: Gson's get returns null for
		// a missing key, and getAsString on that would throw.
		idleUntil("both saved", () -> StoreRows.row("users", "user_uid", "10003").has("whatsUp") && StoreRows.row("users", "user_uid", "10003").has("userDesc"));
		assertEquals("今天值夜班", StoreRows.row("users", "user_uid", "10003").get("whatsUp").getAsString());
		assertEquals("呼吸内科住院医师", StoreRows.row("users", "user_uid", "10003").get("userDesc").getAsString());
		// Only the caption, saved second, is polled; the what's-up label is then just asserted.
		idleUntil("shown", () -> "呼吸内科住院医师".equals(((TextView) me.findViewById(R.id.user_info_update_othercaption_text)).getText().toString()));
		assertEquals("今天值夜班", ((TextView) me.findViewById(R.id.user_info_update_whatsup_text)).getText().toString());
	}

	/** Taps the row, types the text into the dialog it opens and saves. */
	private static void save(int row, int field, String text, UserActivity me) {
		me.findViewById(row).performClick();
		// The newest dialog is the one the click just opened, which holds only if the row shows
		// its dialog during performClick.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(field)).setText(text);
		dialog.findViewById(R.id.eva_alert_btn_positive).performClick();
	}
}
