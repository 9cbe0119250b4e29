/*
 * Drives LoginActivity against the stub server: a plain login, the remember-name box across two
 * logouts plus auto-login, picking a server from ServerListActivity on first run, and refusals of
 * a wrong password and a blank name. reopen is the shared step between logins. It waits for the
 * Portal, logs out without a confirm dialog, waits until the local user is null and builds a fresh
 * login screen. Each reopened screen therefore reads only what the last login stored.
 */
package com.renvovan.rainbowchat.logic.launch;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.TextView;

import com.albelio.assistant.R;
import com.albelio.assistant.ui.activity.ServerListActivity;
import com.renvovan.rainbowchat.AppTestCase;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestCase {

	@Test
	public void seededUserLogsInToThePortal() {
		login("10001", "111111");
		assertEquals("10001", app.getIMClientManager().getLocalUserInfo().getUser_uid());
	}

	/** The login screen as AppStart opens it after a logout, when one was logged in. */
	private LoginActivity reopen(LoginActivity after) {
		// The started Portal shows that the login has finished, so the logout that follows ends a
		// complete session.
		waitForStarted(after, PortalActivity.class);
		LoginActivity.doLogoutNoConfirm(after, false, null);
		// The new screen is built only once the local user is gone, so it never sees a session
		// still being closed.
		idleUntil("logged out", () -> app.getIMClientManager().getLocalUserInfo() == null);
		return Robolectric.buildActivity(LoginActivity.class, IntentFactory.createLoginIntent(app)).setup().get();
	}

	/** 记住用户名: a ticked box brings the name back ticked, an unticked one an empty field; auto-login still logs in. */
	@Test
	public void theNameComesBackOnlyWhenTheBoxWasTicked() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, IntentFactory.createLoginIntent(app)).setup().get();
		CheckBox box = login.findViewById(R.id.login_form_rememberPswCb);
		// On a fresh start the box is unticked.
		assertFalse(box.isChecked());
		box.setChecked(true);
		((TextView) login.findViewById(R.id.login_form_uidEdit)).setText("10001");
		((TextView) login.findViewById(R.id.login_form_passwordEdit)).setText("111111");
		login.findViewById(R.id.login_form_submigBtn).performClick();

		login = reopen(login);
		assertEquals("10001", ((TextView) login.findViewById(R.id.login_form_uidEdit)).getText().toString());
		box = login.findViewById(R.id.login_form_rememberPswCb);
		assertTrue(box.isChecked());
		box.setChecked(false);
		((TextView) login.findViewById(R.id.login_form_passwordEdit)).setText("111111");
		login.findViewById(R.id.login_form_submigBtn).performClick();

		login = reopen(login);
		// After a login with the box unticked, both the field and the box come back empty.
		assertEquals("", ((TextView) login.findViewById(R.id.login_form_uidEdit)).getText().toString());
		assertFalse(((CheckBox) login.findViewById(R.id.login_form_rememberPswCb)).isChecked());

		// With auto-login on, the new screen goes to the Portal without any typing. It logs in as
		// 10001 even though the name field was shown empty, so auto-login does not depend on the
		// remembered name.
		PreferencesToolkits.setAPPAutoLoginOpen(app, true);
		LoginActivity auto = Robolectric.buildActivity(LoginActivity.class, IntentFactory.createLoginIntent(app)).setup().get();
		waitForStarted(auto, PortalActivity.class);
		assertEquals("10001", app.getIMClientManager().getLocalUserInfo().getUser_uid());
	}

	/** First run, no server yet: the branch view opens the server list, the pick is shown and logged in to. */
	@Test
	public void serverPickedFromTheListIsTheOneLoggedInTo() {
		// An empty IP and name, applied through configServer, put the app in its no-server state
		// before the login screen is built.
		PreferencesToolkits.setAPPServerIP(app, "");
		PreferencesToolkits.setAPPServerName(app, "");
		app.configServer();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, IntentFactory.createLoginIntent(app)).setup().get();
		TextView branch = login.findViewById(R.id.login_form_branch);
		branch.performClick();
		// The branch view starts the list for a result; the captured intent is used both to build
		// the list and to hand its result back.
		ShadowActivity.IntentForResult pick = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(ServerListActivity.class.getName(), pick.intent.getComponent().getClassName());

		ServerListActivity list = Robolectric.buildActivity(ServerListActivity.class, pick.intent).setup().get();
		// The server rows are loaded after setup, so the test polls for the row before it clicks
		// it.
		idleUntil("servers listed", () -> viewWithText(list.getWindow().getDecorView(), "示例医院东院区") != null);
		viewWithText(list.getWindow().getDecorView(), "示例医院东院区").performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		// Robolectric does not route the result, so the test delivers the list's code and intent
		// to the login screen by hand.
		shadowOf(login).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals("示例医院东院区", branch.getText().toString());
		// The pick also changes the static HTTP_API_URL, here to the local stub server on port
		// 31111; other tests see this static value.
		assertEquals("http://127.0.0.1:31111/", MyApplication.HTTP_API_URL);

		((TextView) login.findViewById(R.id.login_form_uidEdit)).setText("10001");
		((TextView) login.findViewById(R.id.login_form_passwordEdit)).setText("111111");
		login.findViewById(R.id.login_form_submigBtn).performClick();
		waitForStarted(login, PortalActivity.class);
	}

	@Test
	public void wrongPasswordIsRefusedAndAnEmptyNameIsCaughtOnTheScreen() {
		LoginActivity wrong = typeLogin("10001", "111112");
		String refusal = app.getString(R.string.login_form_error_psw_tip);
		idleUntil("the refusal dialog", () -> ShadowDialog.getLatestDialog() != null
				&& viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), refusal) != null);
		assertNull(shadowOf(wrong).getNextStartedActivity());

		// The newest dialog is kept before the blank-name try. Finding the same object 500 ms
		// later shows that no new dialog appeared, so nothing was answered by the server.
		Dialog before = ShadowDialog.getLatestDialog();
		// A name of two spaces counts as empty, as the expected field error shows.
		LoginActivity empty = typeLogin("  ", "111111");
		assertEquals(app.getString(R.string.login_form_validate_login_name_empty),
				String.valueOf(((TextView) empty.findViewById(R.id.login_form_uidEdit)).getError()));
		idleFor(500);
		assertEquals("nothing was sent", before, ShadowDialog.getLatestDialog());
	}
}
