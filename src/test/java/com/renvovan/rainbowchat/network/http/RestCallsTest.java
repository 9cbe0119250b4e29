package com.renvovan.rainbowchat.network.http;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.albelio.assistant.R;
import com.renvovan.rainbowchat.AppTestCase;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.more.UserActivity;
import com.renvovan.rainbowchat.logic.sns.FindFriendFormActivity;
import com.renvovan.rainbowchat.logic.sns.FriendInfoActivity;
import com.renvovan.rainbowchat.utils.IntentFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StoreRows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The chat REST calls as the app's screens make them, against the stub server. */
public class RestCallsTest extends AppTestCase {

	private static String alertMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView msg = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.eva_alert_message);
		return msg == null ? null : msg.getText().toString();
	}

	private static void fillPasswordDialogAndSave(UserActivity user, String oldPsw, String newPsw) {
		user.findViewById(R.id.user_info_update_psw_btn).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.user_info_update_user_psw_old_psw)).setText(oldPsw);
		((EditText) d.findViewById(R.id.user_info_update_user_psw_new_psw)).setText(newPsw);
		((EditText) d.findViewById(R.id.user_info_update_user_psw_repeat_new_psw)).setText(newPsw);
		d.findViewById(R.id.eva_alert_btn_positive).performClick();
	}

	@Test
	public void loginWithAWrongPasswordIsRefused() {
		Activity login = typeLogin("10001", "654321");
		idleUntil("wrong password dialog", () -> app.getString(R.string.login_form_error_psw_message).equals(alertMessage()));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(app.getIMClientManager().getLocalUserInfo());
	}

	@Test
	public void findFriendByUidOpensTheUserOrTellsTheUidDoesNotExist() {
		Activity form = Robolectric.buildActivity(FindFriendFormActivity.class, new Intent(app, FindFriendFormActivity.class)).setup().get();
		form.findViewById(R.id.sns_add_friend_form_strict_search_radio).performClick();
		((EditText) form.findViewById(R.id.sns_add_friend_form_strict_uidEdit)).setText("10003");
		form.findViewById(R.id.sns_add_friend_form_search_btn).performClick();
		Intent info = waitForStarted(form, FriendInfoActivity.class);
		RosterElementEntity found = (RosterElementEntity) IntentFactory.parseFriendInfoIntent(info).get(0);
		assertEquals("王强", found.getNickname());

		((EditText) form.findViewById(R.id.sns_add_friend_form_strict_uidEdit)).setText("19999");
		form.findViewById(R.id.sns_add_friend_form_search_btn).performClick();
		idleUntil("uid-not-exist tip", () -> app.getString(R.string.sns_find_firend_form_uid_not_exist_tip).equals(alertMessage()));
	}

	@Test
	public void passwordChangeNeedsTheRightOldPassword() {
		login("10001", "111111");
		UserActivity user = Robolectric.buildActivity(UserActivity.class, new Intent(app, UserActivity.class)).setup().get();

		fillPasswordDialogAndSave(user, "000000", "654321");
		idleUntil("old password wrong", () -> app.getString(R.string.user_info_update_user_psw_old_psw_false).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("111111", StoreRows.row("users", "user_uid", "10001").get("password").getAsString());

		fillPasswordDialogAndSave(user, "111111", "654321");
		idleUntil("password changed", () -> app.getString(R.string.user_info_update_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("654321", StoreRows.row("users", "user_uid", "10001").get("password").getAsString());
	}
}
