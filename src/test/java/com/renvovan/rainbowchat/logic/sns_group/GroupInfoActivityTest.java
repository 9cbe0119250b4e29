/*
 * GroupInfoActivity for the seeded group 900001, reached from its chat: renaming it and setting
 * its notice, quitting it as a member, dismissing it as the owner, the mute switch, and inviting a
 * friend. openInfo builds the chat, clicks its see-more button and builds the info screen from the
 * captured intent. It keeps the chat and that intent in fields so a test can hand the info
 * screen's result back to the chat. confirm fills in and accepts the newest dialog, and notice
 * reads the next message the server pushes to a peer. The seed has three members: a quit leaves 2
 * and an invite makes 4.
 */
package com.renvovan.rainbowchat.logic.sns_group;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.albelio.assistant.R;
import com.albelio.assistant.ui.activity.ContactsActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvovan.rainbowchat.AppTestCase;
import com.renvovan.rainbowchat.ImPeer;
import com.renvovan.rainbowchat.logic.chat_group.GroupChattingActivity;
import com.renvovan.rainbowchat.logic.chat_group.GroupChattingActivityTest;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StoreRows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupInfoActivityTest extends AppTestCase {
	/**
	 * Set by openInfo; null until it runs, and replaced on each call.
	 */
	private GroupChattingActivity chat;
	private Intent infoIntent;

	/** Opens the group's chat and from it, through its group-info button, this screen. */
	private GroupInfoActivity openInfo(String gid, String gname) {
		chat = Robolectric.buildActivity(GroupChattingActivity.class, IntentFactory.createGroupChatIntent(app, gid, gname)).setup().get();
		chat.findViewById(R.id.chatting_list_view_seeMoreBtn).performClick();
		infoIntent = waitForStarted(chat, GroupInfoActivity.class);
		return Robolectric.buildActivity(GroupInfoActivity.class, infoIntent).setup().get();
	}

	/** Types the text into the latest dialog's edit field (when given) and taps its positive button. */
	private static void confirm(int editId, String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		// An editId of 0 means the dialog has no field, as with the quit and dismiss confirms.
		if (editId != 0)
			((EditText) d.findViewById(editId)).setText(text);
		d.findViewById(R.id.eva_alert_btn_positive).performClick();
	}

	private static JsonObject notice(ImPeer peer) throws Exception {
		// The message's data is itself JSON text, so it is parsed a second time to reach kind,
		// group and opUid.
		return JsonParser.parseString(peer.receive(46, 5000).get("data").getAsString()).getAsJsonObject();
	}

	@Test
	public void renameAndNoticeReachServerAndMembers() throws Exception {
		// The peers log in before the app user, so both are online to get the pushed notices.
		try (ImPeer ln = ImPeer.login("10002", "222222"); ImPeer wq = ImPeer.login("10003", "333333")) {
			login("10001", "111111");
			GroupInfoActivity info = openInfo("900001", "心内科工作群");
			info.findViewById(R.id.groupchat_groupinfo_groupNameBtn).performClick();
			confirm(R.id.groupchat_groupinfo_edit_gnameView, "心内科医生群");
			idleUntil("renamed", () -> "心内科医生群".contentEquals(((TextView) info.findViewById(R.id.groupchat_groupinfo_groupName_text)).getText()));
			info.findViewById(R.id.groupchat_groupinfo_notice_LL).performClick();
			confirm(R.id.groupchat_groupinfo_edit_noticeView, "周二早上八点交班");
			idleUntil("notice saved", () -> "周二早上八点交班".contentEquals(((TextView) info.findViewById(R.id.groupchat_groupinfo_noticeView)).getText()));

			JsonObject g = StoreRows.row("groups", "g_id", "900001");
			assertEquals("心内科医生群", g.get("g_name").getAsString());
			assertEquals("周二早上八点交班", g.get("g_notice").getAsString());
			// Each peer reads two notices in order, so kind 4 followed by kind 5 also checks that
			// the rename arrives before the notice.
			for (ImPeer peer : new ImPeer[]{ln, wq}) {
				JsonObject renamed = notice(peer), noticed = notice(peer);
				assertEquals(4, renamed.get("kind").getAsInt());
				assertEquals("心内科医生群", renamed.getAsJsonObject("group").get("g_name").getAsString());
				assertEquals(5, noticed.get("kind").getAsInt());
				assertEquals("周二早上八点交班", noticed.getAsJsonObject("group").get("g_notice").getAsString());
			}
		}
	}

	@Test
	public void memberQuitsAndTheChatCloses() throws Exception {
		try (ImPeer zw = ImPeer.login("10001", "111111"); ImPeer wq = ImPeer.login("10003", "333333")) {
			login("10002", "222222");
			GroupInfoActivity info = openInfo("900001", "心内科工作群");
			info.findViewById(R.id.groupchat_groupinfo_invite_exitGroupBtn).performClick();
			confirm(0, null);
			idleUntil("quit", info::isFinishing);

			assertEquals(GroupInfoActivity.RESULT_CODE_FOR_QUIT_GROUP, shadowOf(info).getResultCode());
			// Three seeded members less the one who quit leaves 2.
			assertEquals(2, StoreRows.row("groups", "g_id", "900001").getAsJsonArray("members").size());
			// The other two members each get kind 3 with the quitter's uid as opUid.
			for (ImPeer peer : new ImPeer[]{zw, wq}) {
				JsonObject quit = notice(peer);
				assertEquals(3, quit.get("kind").getAsInt());
				assertEquals("10002", quit.get("opUid").getAsString());
			}
			// No result data is passed; the chat closes on the quit result code alone.
			shadowOf(chat).receiveResult(infoIntent, shadowOf(info).getResultCode(), null);
			assertTrue(chat.isFinishing());
		}
	}

	@Test
	public void ownerDismissesTheGroup() throws Exception {
		try (ImPeer ln = ImPeer.login("10002", "222222"); ImPeer wq = ImPeer.login("10003", "333333")) {
			login("10001", "111111");
			GroupInfoActivity info = openInfo("900001", "心内科工作群");
			info.findViewById(R.id.groupchat_groupinfo_invite_dismissBtn).performClick();
			confirm(0, null);
			idleUntil("dismissed", info::isFinishing);

			assertEquals(GroupInfoActivity.RESULT_CODE_FOR_DISMISS_GROUP, shadowOf(info).getResultCode());
			// Dismissing removes the row, so the lookup gives null.
			assertNull(StoreRows.row("groups", "g_id", "900001"));
			// Both remaining members get a notice of kind 6.
			for (ImPeer peer : new ImPeer[]{ln, wq})
				assertEquals(6, notice(peer).get("kind").getAsInt());
		}
	}

	@Test
	public void muteBoxShowsAndStoresTheSetting() throws Exception {
		login("10001", "111111");
		// The tone is stored as off before the screen opens, so the switch starts checked.
		PreferencesToolkits.setGroupMsgToneOpen(app, false, "900001");
		GroupInfoActivity info = openInfo("900001", "心内科工作群");
		CheckBox mute = (CheckBox) info.findViewById(R.id.groupchat_groupinfo_msgNoPromt_switch);
		assertTrue(mute.isChecked());
		// Clicking the row, not the switch itself, both unticks the switch and stores the tone as
		// on.
		info.findViewById(R.id.groupchat_groupinfo_msgNoPromtBtn).performClick();
		assertFalse(mute.isChecked());
		assertTrue(PreferencesToolkits.isGroupMsgToneOpen(app, "900001"));
	}

	@Test
	public void invitedMemberJoinsAndTheCountGrows() throws Exception {
		// 10004 is made a friend first, so the contacts picker has someone to pick.
		ImPeer.makeFriends("10001", "111111", "10004", "444444");
		login("10001", "111111");
		GroupInfoActivity info = openInfo("900001", "心内科工作群");
		info.findViewById(R.id.groupchat_groupinfo_inviteBtn).performClick();
		Intent pickIntent = waitForStarted(info, ContactsActivity.class);
		ContactsActivity picker = Robolectric.buildActivity(ContactsActivity.class, pickIntent).setup().get();
		// Uses GroupChattingActivityTest's pick helper to choose the friend in the picker.
		GroupChattingActivityTest.pick(picker, "赵敏");
		idleUntil("invited", picker::isFinishing);

		// The server adds the invited member to the three seeded ones, giving 4, before the result
		// is handed back.
		assertEquals(4, StoreRows.row("groups", "g_id", "900001").getAsJsonArray("members").size());
		shadowOf(info).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// The member count label shows 4 only after the picker's result is delivered to the info
		// screen.
		assertEquals("4人", ((TextView) info.findViewById(R.id.groupchat_groupinfo_members_count)).getText().toString());
	}
}
