/*
 * Logs in, clicks MoreActivity's about and help rows, and builds each screen from the intent it
 * started, then checks the version text on one and the help title on the other.
 */
package com.renvovan.rainbowchat.logic.more;

import android.widget.TextView;

import com.albelio.assistant.R;
import com.renvovan.rainbowchat.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class MoreActivityTest extends AppTestCase {

	@Test
	public void aboutAndHelpRowsOpenTheirScreens() {
		login("10001", "111111");
		// Built after the login, so the screen has a local user; it needs no intent.
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();

		more.findViewById(R.id.main_more_settings_aboutBtn).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, waitForStarted(more, AboutActivity.class)).setup().get();
		assertEquals("1.0(1)", ((TextView) about.findViewById(R.id.main_about_versionView)).getText().toString());

		// The same MoreActivity instance is reused, so waitForStarted has to find the help start
		// after the about start.
		more.findViewById(R.id.main_more_settings_helpBtn).performClick();
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, waitForStarted(more, HelpActivity.class)).setup().get();
		assertNotNull(viewWithText(help.getWindow().getDecorView(), "使用帮助"));
	}
}
