/*
 * Tests the conversation list as user 10001 sees it, driven by real IM traffic from peer clients.
 * Each test logs in, waits for the roster and builds the list. It then sends messages through
 * ImPeer and polls the list until the new rows appear. row() renders a row through the adapter
 * into one comparable string, and the long-press helpers open a row's popup menu and click an item
 * by its text. Because rows are read straight from the adapter, the checks do not depend on the
 * ListView having been laid out.
 */
package com.renvovan.rainbowchat.logic.alarm;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.albelio.assistant.R;
import com.albelio.assistant.ui.activity.PatienterMainActivity;
import com.albelio.assistant.ui.activity.UserChatSettingActivity;
import com.renvovan.rainbowchat.AppTestCase;
import com.renvovan.rainbowchat.ImPeer;
import com.renvovan.rainbowchat.logic.chat_friend.MyChatActivity;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity;
import com.renvovan.rainbowchat.sqlite.AlarmsHistoryTable;
import com.renvovan.rainbowchat.sqlite.ChatHistoryTable;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmsActivityTest extends AppTestCase {

	/** Logs 10001 in and opens the conversation list as the Portal's first tab. */
	private AlarmsActivity openList() {
		// Runs before the list is built, so the list loads as the logged-in user.
		login("10001", "111111");
		// Until the roster holds 10002, a message from that uid would not be recognised as coming
		// from a friend.
		idleUntil("roster loaded", () -> app.getIMClientManager().getRosterProvider().isUserInRoster("10002"));
		// Built directly here. Its rows read the same data as when the screen is shown as the
		// Portal's first tab.
		return Robolectric.buildActivity(AlarmsActivity.class).setup().get();
	}

	/** A user sends a text message to 10001 over IM (10002 is a friend, 10003 a stranger). */
	private static void sends(String uid, String psw, String text) throws Exception {
		// The peer logs in, sends and closes in one block, so each call is one short session.
		try (ImPeer peer = ImPeer.login(uid, psw)) {
			// The text is placed into the JSON unescaped. The body is sent as typeu 3 with sender,
			// receiver, text and ty 0.
			peer.send("10001", 3, "{\"f\":\"" + uid + "\",\"t\":\"10001\",\"m\":\"" + text + "\",\"ty\":0}");
			// The session stays open until a type 4 packet comes back from the server, within 5 s,
			// so the message has been handled before the peer closes.
			peer.receive(-4, 5000);
		}
	}

	/** Long-presses row i and picks the menu item with the given text. */
	private void longPressAndPick(AlarmsActivity a, int i, String item) {
		pick(longPress(a, i), item);
	}

	/** Long-presses row i; returns the menu that comes up. */
	private ViewGroup longPress(AlarmsActivity a, int i) {
		// The listener is called directly with a null view and with both position and id equal to
		// i. Only the position must be right.
		ListView lv = a.findViewById(R.id.main_alarms_list_listView);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, i, i);
		// The menu is whatever popup the app showed last, so this must run straight after the
		// long-press.
		return (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
	}

	private static void pick(ViewGroup menu, String item) {
		// Every child whose text matches is clicked. Each child must be a TextView.
		for (int c = 0; c < menu.getChildCount(); c++)
			if (item.contentEquals(((TextView) menu.getChildAt(c)).getText()))
				menu.getChildAt(c).performClick();
	}

	/** Row i as the user sees it: "title: message [badge] (top) (muted)". */
	private static String row(AlarmsActivity a, int i) {
		ListView lv = a.findViewById(R.id.main_alarms_list_listView);
		// With a null convertView, a fresh view is built from the current data. This reflects
		// changes even before the list redraws.
		View v = lv.getAdapter().getView(i, null, lv);
		TextView badge = v.findViewById(R.id.main_alarms_list_item_flagNumView);
		// For example, an unread, pinned row from uid 10003 reads "10003: 在吗 [1] (top)". The badge
		// part appears only when the badge view is VISIBLE.
		return ((TextView) v.findViewById(R.id.main_alarms_list_item_titleView)).getText() + ": "
				+ ((TextView) v.findViewById(R.id.main_alarms_list_item_msgView)).getText()
				+ (badge.getVisibility() == View.VISIBLE ? " [" + badge.getText() + "]" : "")
				+ (v.findViewById(R.id.main_alarms_list_item_alwayTopIconView).getVisibility() == View.VISIBLE ? " (top)" : "")
				+ (v.findViewById(R.id.main_alarms_list_item_silentIconView).getVisibility() == View.VISIBLE ? " (muted)" : "");
	}

	@Test
	public void receivedMessageAddsUnreadRowAndOpeningTheChatClearsIt() throws Exception {
		AlarmsActivity alarms = openList();
		sends("10002", "222222", "你好");
		idleUntil("row for 李娜", () -> row(alarms, 0).startsWith("李娜"));
		assertEquals("李娜: 你好 [1]", row(alarms, 0));

		ListView lv = alarms.findViewById(R.id.main_alarms_list_listView);
		// Clicking row 0 starts the chat. waitForStarted returns the Intent, and the chat is only
		// created when it is built.
		lv.performItemClick(null, 0, 0);
		Intent chat = waitForStarted(alarms, MyChatActivity.class);
		// Building the chat screen is what marks the conversation as read. After that, the badge
		// is gone from row 0.
		Robolectric.buildActivity(MyChatActivity.class, chat).setup();
		assertEquals("李娜: 你好", row(alarms, 0));
		// while the chat is in front, new messages do not count as unread
		sends("10002", "222222", "在吗");
		idleUntil("second message", () -> row(alarms, 0).startsWith("李娜: 在吗"));
		assertEquals("李娜: 在吗", row(alarms, 0));
	}

	@Test
	public void patientMessageRowOpensThePatientScreen() throws Exception {
		AlarmsActivity alarms = openList();
		try (ImPeer patient = ImPeer.login("20001", "555555")) {
			// fromType 1 and toType 0 mark this message as coming from a patient, which is what
			// routes the click to PatienterMainActivity.
			patient.send("10001", 3, "{\"f\":\"20001\",\"t\":\"10001\",\"m\":\"胸闷\",\"ty\":0,\"fromType\":1,\"toType\":0}");
			patient.receive(-4, 5000);
		}
		idleUntil("row for 刘洋", () -> row(alarms, 0).startsWith("刘洋"));
		ListView lv = alarms.findViewById(R.id.main_alarms_list_listView);
		lv.performItemClick(null, 0, 0);
		// The patient's uid has to arrive in the __fromUserUid__ extra.
		assertEquals("20001", waitForStarted(alarms, PatienterMainActivity.class).getStringExtra("__fromUserUid__"));
	}

	@Test
	public void pinMovesTheRowToTheTop() throws Exception {
		AlarmsActivity alarms = openList();
		sends("10002", "222222", "早");
		sends("10003", "333333", "在吗");
		// The newest conversation comes first, so 10003, which sent last, is row 0. A sender
		// outside the roster is titled by uid.
		idleUntil("two rows", () -> row(alarms, 0).startsWith("10003") && row(alarms, 1).startsWith("李娜"));

		// Pinning row 1 lifts it above the more recent row 0.
		longPressAndPick(alarms, 1, "置顶聊天");
		assertEquals("李娜: 早 [1] (top)", row(alarms, 0));
		assertEquals("10003: 在吗 [1]", row(alarms, 1));
		// the friend's chat settings read the same pin
		assertTrue(PreferencesToolkits.isFriendTopToneOpen(app, "10002"));
	}

	@Test
	public void theMenuActsOnThePressedRowThatANewMessageMoved() throws Exception {
		AlarmsActivity alarms = openList();
		sends("10002", "222222", "早");
		sends("10003", "333333", "在吗");
		idleUntil("two rows", () -> row(alarms, 0).startsWith("10003") && row(alarms, 1).startsWith("李娜"));
		// The menu is held open while a new message reorders the list.
		ViewGroup menu = longPress(alarms, 0); // 10003's row
		sends("10002", "222222", "还在吗");
		idleUntil("李娜 moved to the top", () -> row(alarms, 0).startsWith("李娜: 还在吗"));
		// The delete must hit the row that was pressed, now at index 1, and not whatever is now at
		// index 0.
		pick(menu, app.getString(R.string.general_delete));
		// The [2] badge shows that the moved row survived with both of its unread messages.
		assertEquals("李娜: 还在吗 [2]", row(alarms, 0));
		assertFalse(row(alarms, 1).startsWith("10003"));
	}

	@Test
	public void deleteRemovesTheRow() throws Exception {
		AlarmsActivity alarms = openList();
		sends("10002", "222222", "你好");
		idleUntil("row for 李娜", () -> row(alarms, 0).startsWith("李娜"));
		ListView lv = alarms.findViewById(R.id.main_alarms_list_listView);
		// The count is taken after the new row exists, so exactly one fewer is expected after the
		// delete.
		int count = lv.getAdapter().getCount();

		longPressAndPick(alarms, 0, alarms.getString(R.string.general_delete));
		assertEquals(count - 1, lv.getAdapter().getCount());
		assertFalse(row(alarms, 0).startsWith("李娜"));
		// The alarms history table must hold nothing under "10001" afterwards, so the row is not
		// reloaded later.
		assertEquals(0, AlarmsHistoryTable.getInstance(app).findHistory("10001").size());
	}

	@Test
	public void builtInRowsCannotBeDeleted() {
		AlarmsActivity alarms = openList();
		// With no messages yet, row 0 is a built-in row.
		String help = row(alarms, 0);

		longPressAndPick(alarms, 0, alarms.getString(R.string.general_delete));
		// Deleting a built-in row is refused with this toast, and the row stays as it was.
		assertEquals(alarms.getString(R.string.main_alarms_list_view_cant_delete_systemdefine), ShadowToast.getTextOfLatestToast());
		assertEquals(help, row(alarms, 0));
	}

	@Test
	public void restartReadsRowsAndHistoryBackFromTheDatabase() throws Exception {
		AlarmsActivity before = openList();
		sends("10002", "222222", "你好");
		idleUntil("row for 李娜", () -> row(before, 0).startsWith("李娜"));

		// After app.configServer(), openList logs in again and builds a new list. The row and its
		// badge can only come from stored data.
		app.configServer();
		AlarmsActivity alarms = openList();
		assertEquals("李娜: 你好 [1]", row(alarms, 0));
		((ListView) alarms.findViewById(R.id.main_alarms_list_listView)).performItemClick(null, 0, 0);
		MyChatActivity chat = Robolectric.buildActivity(MyChatActivity.class, waitForStarted(alarms, MyChatActivity.class)).setup().get();
		ListView messages = chat.findViewById(R.id.chatting_list_view_listView);
		// Exactly the one stored message is shown, with no duplicates from the reload.
		assertEquals(1, messages.getAdapter().getCount());
		assertEquals("你好", ((ChatMsgEntity) messages.getAdapter().getItem(0)).getText());
	}

	@Test
	public void clearingAFriendsHistoryEmptiesOnlyThatFriendsRows() throws Exception {
		AlarmsActivity alarms = openList();
		// 10002 sends last, so its row is row 0 and the click below opens its chat.
		sends("10003", "333333", "在吗");
		sends("10002", "222222", "你好");
		idleUntil("row for 李娜", () -> row(alarms, 0).startsWith("李娜"));
		((ListView) alarms.findViewById(R.id.main_alarms_list_listView)).performItemClick(null, 0, 0);
		MyChatActivity chat = Robolectric.buildActivity(MyChatActivity.class, waitForStarted(alarms, MyChatActivity.class)).setup().get();
		// The see-more button starts the friend's chat settings, which are then built from the
		// recorded Intent.
		chat.findViewById(R.id.chatting_list_view_seeMoreBtn).performClick();
		UserChatSettingActivity settings = Robolectric.buildActivity(UserChatSettingActivity.class,
				waitForStarted(chat, UserChatSettingActivity.class)).setup().get();

		// Clearing here touches only the 10001–10002 history. The 10003 conversation keeps its
		// message and its row.
		settings.findViewById(R.id.rlClear).performClick();
		ChatHistoryTable table = ChatHistoryTable.getInstance(app);
		assertEquals(0, table.findHistory("10001", "10002").size());
		assertEquals(1, table.findHistory("10001", "10003").size());
		// The friend's row is gone, so the other conversation moves up to row 0 with its unread
		// badge intact.
		assertEquals("10003: 在吗 [1]", row(alarms, 0));
	}
}
