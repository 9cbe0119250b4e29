/*
 * Two IM-login checks against the stub server. First, a wrong token makes LoginActivity show an
 * alert whose message starts with the failure text, and nothing is started. Second, after
 * app.configServer picks the server again, logging in as another user switches the local user to
 * that user, and a peer's message reaches the new session.
 */
package com.renvovan.rainbowchat.logic.launch;

import android.app.Dialog;
import android.widget.TextView;

import com.albelio.assistant.R;
import com.renvovan.rainbowchat.AppTestCase;
import com.renvovan.rainbowchat.ImPeer;
import com.renvovan.rainbowchat.utils.IntentFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ImLoginTest extends AppTestCase {

	@Test
	public void imLoginWithAWrongTokenIsRefused() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, IntentFactory.createLoginIntent(app)).setup().get();
		login.doLoginIMServer("10001", "not-the-token");
		// No dialog exists until the refusal arrives, so the poll checks for null, for showing and
		// for the message view before it reads the text.
		idleUntil("refusal shown", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(R.id.eva_alert_message) != null
					&& ((TextView) d.findViewById(R.id.eva_alert_message)).getText().toString().startsWith("Connected to chat server failure");
		});
		// No started activity means the refused login never went on to the Portal.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void afterPickingTheServerAgainTheNextImLoginReachesIt() throws Exception {
		login("10001", "111111");
		// the server is picked again once the login has loaded what it loads (the roster)
		idleUntil("roster loaded", () -> app.getIMClientManager().getRosterProvider().isUserInRoster("10002"));
		// Runs between the two logins, so the second login goes through the server picked again.
		app.configServer();
		login("10002", "222222");
		assertEquals("10002", app.getIMClientManager().getLocalUserInfo().getUser_uid());
		try (ImPeer zhang = ImPeer.login("10001", "111111")) {
			zhang.send("10002", 3, "{\"f\":\"10001\",\"t\":\"10002\",\"m\":\"到了\",\"ty\":0}");
			// A non-empty alarms list is taken as the peer's message having arrived; the peer
			// stays connected until then, because the try block closes it afterwards.
			idleUntil("message reaches the new session", () -> app.getIMClientManager().getAlarmsProvider().getAlarmsData().getDataList().size() > 0);
		}
	}
}
