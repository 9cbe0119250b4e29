/*
 * Registers through LoginActivity's register button. openForm clicks the button, checks the
 * request code, keeps the intent and builds RegisterActivity with the form filled in. A successful
 * submit adds a users row, starts RegisterSuccessActivity and returns a result that fills the
 * login form with the new uid and password, which then log in. A blank name is refused on the
 * form, and no row is added.
 */
package com.renvovan.rainbowchat.logic.register;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.albelio.assistant.R;
import com.google.gson.JsonObject;
import com.renvovan.rainbowchat.AppTestCase;
import com.renvovan.rainbowchat.logic.launch.LoginActivity;
import com.renvovan.rainbowchat.logic.launch.PortalActivity;
import com.renvovan.rainbowchat.utils.IntentFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StoreRows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class RegisterActivityTest extends AppTestCase {
	/**
	 * Set by openForm and read later to hand RegisterActivity's result back to the login screen,
	 * so openForm must run first.
	 */
	private Intent registerIntent;

	/** Opens RegisterActivity from LoginActivity's register button and fills the form. */
	private RegisterActivity openForm(LoginActivity login, String nickname, String psw) {
		login.findViewById(R.id.login_form_registerBtn).performClick();
		ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(LoginActivity.REQUEST_CODE_FOR_REGISTER, started.requestCode);
		registerIntent = started.intent;
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, registerIntent).setup().get();
		((EditText) reg.findViewById(R.id.register_form_nicknameEdit)).setText(nickname);
		((EditText) reg.findViewById(R.id.register_form_pswEdit)).setText(psw);
		((EditText) reg.findViewById(R.id.register_form_psw2Edit)).setText(psw);
		return reg;
	}

	@Test
	public void newUserRegistersFromLoginAndLogsIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, IntentFactory.createLoginIntent(app)).setup().get();
		RegisterActivity reg = openForm(login, "陈静", "654321");
		reg.findViewById(R.id.register_form_submitBtn).performClick();
		// Finishing is the sign that the server has answered the registration.
		idleUntil("registration done", reg::isFinishing);

		// Looked up by nickname, because the uid is assigned by the server and only known from
		// this row.
		JsonObject stored = StoreRows.row("users", "nickname", "陈静");
		assertNotNull(stored);
		assertEquals("654321", stored.get("password").getAsString());
		String uid = stored.get("user_uid").getAsString();
		assertEquals(RegisterSuccessActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());

		// Delivered by hand, because Robolectric does not route activity results.
		shadowOf(login).receiveResult(registerIntent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		assertEquals(uid, ((TextView) login.findViewById(R.id.login_form_uidEdit)).getText().toString());
		assertEquals("654321", ((TextView) login.findViewById(R.id.login_form_passwordEdit)).getText().toString());

		login.findViewById(R.id.login_form_submigBtn).performClick();
		waitForStarted(login, PortalActivity.class);
		assertEquals(uid, app.getIMClientManager().getLocalUserInfo().getUser_uid());
	}

	@Test
	public void emptyNameIsRefusedOnTheForm() {
		// Counted before the form opens; an equal count afterwards shows that no row was stored.
		int users = StoreRows.table("users").size();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, IntentFactory.createLoginIntent(app)).setup().get();
		RegisterActivity reg = openForm(login, "  ", "654321");
		reg.findViewById(R.id.register_form_submitBtn).performClick();
		// Gives any request that was sent time to reach the store before the count is checked.
		idleFor(500);

		assertNotNull(((EditText) reg.findViewById(R.id.register_form_nicknameEdit)).getError());
		assertFalse(reg.isFinishing());
		assertEquals(users, StoreRows.table("users").size());
	}
}
