/*
 * Tests group chat. It covers creating a group through the ContactsActivity picker and opening its
 * chat, sending text that both other members receive as ImPeer, and a message from another member
 * that shows in the open chat and can then be deleted. pick is public and static so other tests
 * can reuse it. Results are checked against the stub server's groups rows via StoreRows and
 * against GroupChatHistoryTable for group 900001.
 */
package com.renvovan.rainbowchat.logic.chat_group;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.albelio.assistant.R;
import com.albelio.assistant.ui.activity.ContactsActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvovan.rainbowchat.AppTestCase;
import com.renvovan.rainbowchat.ImPeer;
import com.renvovan.rainbowchat.logic.chat_friend.MyChatActivityTest;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity;
import com.renvovan.rainbowchat.sqlite.GroupChatHistoryTable;
import com.renvovan.rainbowchat.utils.IntentFactory;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import stubserver.StoreRows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GroupChattingActivityTest extends AppTestCase {

	/** Ticks the people in the contacts picker (friends, then own department) and confirms. */
	public static void pick(ContactsActivity picker, String... names) {
		RecyclerView list = (RecyclerView) picker.findViewById(R.id.rv_linker);
		// Waits for more than two items, then scrolls to position 2 and idles 100 ms so the rows
		// are laid out.
		idleUntil("contacts listed", () -> list.getAdapter().getItemCount() > 2);
		list.scrollToPosition(2);
		idleFor(100);
		for (String name : names)
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.tv_name);
				// getText returns a CharSequence, hence contentEquals rather than equals.
				if (tv != null && name.contentEquals(tv.getText())) {
					list.getChildAt(i).performClick();
					// Only the first matching row is clicked for each name.
					break;
				}
			}
		// Confirming through the selection bar's OK button creates the group.
		picker.mSelManBar.findViewById(R.id.selman_bar_ok).performClick();
	}

	@Test
	public void groupCreatedFromContactsPickerOpensItsChat() throws Exception {
		// Makes 10003 a friend of 10001 so both people can be picked.
		ImPeer.makeFriends("10001", "111111", "10003", "333333");
		login("10001", "111111");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ContactsActivity picker = Robolectric.buildActivity(ContactsActivity.class, IntentFactory.createGroupChatIntent(host)).setup().get();
		pick(picker, "李娜", "王强");

		Intent chat = waitForStarted(picker, GroupChattingActivity.class);
		// The picker must finish once it has started the group chat.
		assertTrue(picker.isFinishing());
		// The group row is looked up by the __gid__ extra of the started intent.
		JsonObject g = StoreRows.row("groups", "g_id", chat.getStringExtra("__gid__"));
		List<String> members = new ArrayList<>();
		for (com.google.gson.JsonElement m : g.getAsJsonArray("members"))
			members.add(m.getAsJsonObject().get("user_uid").getAsString());
		// Members are expected in uid order, with the creator first.
		assertEquals("[10001, 10002, 10003]", members.toString());
		GroupChattingActivity screen = Robolectric.buildActivity(GroupChattingActivity.class, chat).setup().get();
		// The chat title must show the group name the server stored.
		assertEquals(g.get("g_name").getAsString(), ((TextView) screen.findViewById(R.id.chatting_list_view_nickNameView)).getText().toString());
	}

	@Test
	public void textSentInGroupChatReachesTheOtherMembers() throws Exception {
		try (ImPeer ln = ImPeer.login("10002", "222222"); ImPeer wq = ImPeer.login("10003", "333333")) {
			login("10001", "111111");
			GroupChattingActivity screen = Robolectric.buildActivity(GroupChattingActivity.class,
					IntentFactory.createGroupChatIntent(app, "900001", "心内科工作群")).setup().get();
			EditText edit = (EditText) screen.findViewById(R.id.chatting_list_view_msgEdit);
			edit.setText("下午三点开会");
			screen.findViewById(R.id.chatting_list_view_sendBtn).performClick();

			for (ImPeer peer : new ImPeer[]{ln, wq}) {
				// Each other member must get a typeu 45 packet whose body names the group as t and
				// the sender as f.
				JsonObject body = JsonParser.parseString(peer.receive(45, 5000).get("data").getAsString()).getAsJsonObject();
				assertEquals("900001", body.get("t").getAsString());
				assertEquals("10001", body.get("f").getAsString());
				assertEquals("下午三点开会", body.get("m").getAsString());
			}
			// The input box being cleared marks the send as done, after which the newest list item
			// must be the sent text.
			idleUntil("shown as sent", () -> edit.getText().length() == 0);
			ListView list = (ListView) screen.findViewById(R.id.chatting_list_view_listView);
			assertEquals("下午三点开会", ((ChatMsgEntity) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getText());
		}
	}

	@Test
	public void textFromAnotherMemberShowsInTheOpenChat() throws Exception {
		login("10002", "222222");
		GroupChattingActivity screen = Robolectric.buildActivity(GroupChattingActivity.class,
				IntentFactory.createGroupChatIntent(app, "900001", "心内科工作群")).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.chatting_list_view_listView);
		try (ImPeer zw = ImPeer.login("10001", "111111")) {
			// The packet is sent to uid "0" with typeu 44 and carries the group id as t and a
			// nickName.
			zw.send("0", 44, "{\"f\":\"10001\",\"nickName\":\"张伟\",\"t\":\"900001\",\"m\":\"收到请回复\",\"ty\":0}");
			idleUntil("shown", () -> list.getAdapter().getCount() > 0
					&& "收到请回复".equals(((ChatMsgEntity) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getText()));
		}
		// The shown row records the sending member's uid in getUidForBBSCome.
		assertEquals("10001", ((ChatMsgEntity) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getUidForBBSCome());

		// deleted from the group's stored history, not from the friends' one
		int stored = GroupChatHistoryTable.getInstance(app).findHistory("10002", "900001").size();
		// Deleting the newest row through the shared helper must lower the group's stored count by
		// exactly one.
		MyChatActivityTest.deleteRow(list, list.getAdapter().getCount() - 1);
		assertEquals(stored - 1, GroupChatHistoryTable.getInstance(app).findHistory("10002", "900001").size());
	}
}
