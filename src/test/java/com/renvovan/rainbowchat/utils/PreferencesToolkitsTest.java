package com.renvovan.rainbowchat.utils;

import android.app.Application;

import com.albelio.assistant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreferencesToolkitsTest {

	@Test
	public void serverPickAndChatFlagsAreKeptPerTarget() {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals("医助", app.getString(R.string.app_main_name));
		assertEquals("", PreferencesToolkits.getAPPServerIP(app));
		PreferencesToolkits.setAPPServerIP(app, "127.0.0.1");
		PreferencesToolkits.setAPPServerName(app, "总院");
		assertEquals("127.0.0.1", PreferencesToolkits.getAPPServerIP(app));
		assertEquals("总院", PreferencesToolkits.getAPPServerName(app));

		assertTrue(PreferencesToolkits.isFriendMsgToneOpen(app, "u1"));
		PreferencesToolkits.setFriendMsgToneOpen(app, false, "u1");
		assertFalse(PreferencesToolkits.isFriendMsgToneOpen(app, "u1"));
		assertTrue(PreferencesToolkits.isFriendMsgToneOpen(app, "u2"));
	}
}
