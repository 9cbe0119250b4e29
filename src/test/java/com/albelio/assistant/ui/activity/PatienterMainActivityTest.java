/*
 * Tests the patient hub's chat, info and follow-up tabs for patient 20001. The test runtime's
 * TabHost starts no tab activity, so each tab is checked by reading its content Intent through
 * currentTab. That Intent is then built into a real activity, which must load the right patient's
 * data.
 */
package com.albelio.assistant.ui.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TabHost;
import android.widget.TextView;

import com.albelio.assistant.R;
import com.albelio.assistant.ui.adapter.PatienterHisListAdapter;
import com.albelio.assistant.ClinicTestCase;
import com.renvovan.rainbowchat.logic.chat_friend.PatienterChatActivity;
import com.renvovan.rainbowchat.utils.IntentFactory;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PatienterMainActivityTest extends ClinicTestCase {

	/** The content Intent of the tab now shown (the TabHost of the test runtime starts no tab activity itself). */
	private static Intent currentTab(TabHost tabs) {
		// The first shadow of the TabHost yields the current TabSpec; a second shadow of that spec
		// exposes its content as an Intent.
		return shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
	}

	@Test
	public void tabsShowInfoFollowUpsAndChatOfThePatient() {
		signIn("10001", "111111");
		PatienterMainActivity hub = Robolectric.buildActivity(PatienterMainActivity.class,
				IntentFactory.createPatienterMainChatIntent(app, "20001", "刘洋")).setup().get();
		TabHost tabs = hub.getTabHost();
		// The hub opens on the chat tab, which carries the patient id under the
		// __selected$friend__ extra.
		Intent chat = currentTab(tabs);
		assertEquals(PatienterChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("20001", chat.getStringExtra("__selected$friend__"));

		hub.findViewById(R.id.rb_nickname).performClick();
		// The info tab's Intent must carry the patient id itself, since the built screen shows
		// 20001's profile from it alone.
		PatienterInfoActivity info = Robolectric.buildActivity(PatienterInfoActivity.class, currentTab(tabs)).setup().get();
		idleUntil("profile of 20001", () -> "ID: P0001".contentEquals(((TextView) info.findViewById(R.id.patienter_settings_kAccoutView)).getText()));

		hub.findViewById(R.id.rb_his).performClick();
		PatienterHisListActivity followUps = Robolectric.buildActivity(PatienterHisListActivity.class, currentTab(tabs)).setup().get();
		PatienterHisListAdapter rows = (PatienterHisListAdapter) ((RecyclerView) followUps.findViewById(R.id.rv_content)).getAdapter();
		// seed: follow-ups 2 (2025-05-24) and 1 (05-10) of 20001, newest first
		idleUntil("follow-ups of 20001", () -> rows.getData().size() == 2 && "2".equals(rows.getData().get(0).getId()));
	}
}
