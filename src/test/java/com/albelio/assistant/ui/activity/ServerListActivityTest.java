/*
 * Picks a server on the first start and checks that the pick is stored, applied and shown on the
 * login screen. The saved IP and name are emptied and applied with configServer, then the branch
 * field opens the server list, and a keyword filter narrows it down before the pick. The child's
 * result is passed up by hand because Robolectric doesn't deliver it.
 */
package com.albelio.assistant.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.albelio.assistant.R;
import com.renvovan.rainbowchat.AppTestCase;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.logic.launch.LoginActivity;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static com.albelio.assistant.ui.activity.Screens.find;
import static com.albelio.assistant.ui.activity.Screens.passUp;
import static com.albelio.assistant.ui.activity.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ServerListActivityTest extends AppTestCase {

	@Test
	public void pickedServerIsSavedConfiguredAndNamedOnTheLoginScreen() {
		// a first start: no server chosen yet
		PreferencesToolkits.setAPPServerIP(app, "");
		PreferencesToolkits.setAPPServerName(app, "");
		app.configServer();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, IntentFactory.createLoginIntent(app)).setup().get();
		login.findViewById(R.id.login_form_branch).performClick();
		Intent started = waitForStarted(login, ServerListActivity.class);
		ServerListActivity servers = Robolectric.buildActivity(ServerListActivity.class, started).setup().get();
		View list = servers.findViewById(R.id.rv_main);

		// seed servers: 示例医院总院 and 示例医院东院区, both at 127.0.0.1
		idleUntil("server list", () -> texts(list, R.id.btn_text).equals(Arrays.asList("示例医院总院", "示例医院东院区")));
		((EditText) servers.findViewById(R.id.et_search)).setText("东院");
		// Typing in the search box filters the list by server name.
		idleUntil("filtered list", () -> texts(list, R.id.btn_text).equals(Arrays.asList("示例医院东院区")));
		find(list, R.id.btn_text, "示例医院东院区").performClick();

		// The result is set at the moment of the click, with no wait for the looper.
		assertEquals(Activity.RESULT_OK, shadowOf(servers).getResultCode());
		assertEquals("127.0.0.1", PreferencesToolkits.getAPPServerIP(app));
		// The pick rebuilds the HTTP API base from the IP, with port 31111 and a trailing slash.
		assertEquals("http://127.0.0.1:31111/", MyApplication.HTTP_API_URL);
		passUp(servers, login, started);
		// The login screen shows the picked server's name once it gets the result.
		assertEquals("示例医院东院区", ((TextView) login.findViewById(R.id.login_form_branch)).getText().toString());
	}
}
