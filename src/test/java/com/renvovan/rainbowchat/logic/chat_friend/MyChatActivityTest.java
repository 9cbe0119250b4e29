/*
 * Tests the one-to-one chat screen between user 10001 and friend 10002, with an ImPeer playing the
 * friend. The peer logs in before the screen opens, so messages sent from the screen reach it.
 * nextMessage reads from the peer on a background thread while the main looper idles, and the http
 * helper uploads to or downloads from the server directly to check the stored bytes. rows() reads
 * the conversation's message list from the app's messages provider. holdToTalk, chooseFile and
 * typeAndSend drive the same buttons a user would.
 */
package com.renvovan.rainbowchat.logic.chat_friend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.albelio.assistant.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidong.photopicker.PhotoPickerActivity;
import com.renvovan.rainbowchat.AppTestCase;
import com.renvovan.rainbowchat.ImPeer;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.launch.LoginActivity;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity;
import com.renvovan.rainbowchat.logic.chat_friend.sendimg.PreviewAndSendActivity;
import com.renvovan.rainbowchat.logic.chat_friend.sendimg.SendImageHelper;
import com.renvovan.rainbowchat.logic.chat_friend.sendvoice.SendVoiceHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.ToolKits;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.FutureTask;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MyChatActivityTest extends AppTestCase {
	/**
	 * The server's base URL, shared by the direct upload and download calls.
	 */
	static final String CHAT = "http://127.0.0.1:8080/rainbowchat_pro/";
	/**
	 * Set by openChatWithLina. The other helpers assume it was called first.
	 */
	private MyChatActivity chat;

	private void openChatWithLina() {
		login("10001", "111111");
		// Built from the same Intent the app uses to open a friend chat, after login so the screen
		// has a local user.
		chat = Robolectric.buildActivity(MyChatActivity.class, IntentFactory.createChatIntent(app, "10002", "李娜")).setup().get();
	}

	@Test
	public void theStatusFollowsOnlyThisFriendAndOnlyWhileTheChatIsInFront() throws Exception {
		login("10001", "111111");
		// Waits for 20001 to be in the roster, because the test watches that entry's online state.
		idleUntil("roster loaded", () -> app.getIMClientManager().getRosterProvider().isUserInRoster("20001"));
		ActivityController<MyChatActivity> shown = Robolectric.buildActivity(MyChatActivity.class, IntentFactory.createChatIntent(app, "10002", "李娜")).setup();
		TextView status = shown.get().findViewById(R.id.chatting_list_view_liveStatusView);
		// Before any peer logs in, the friend shows as offline.
		assertEquals("离线", status.getText().toString());
		try (ImPeer patient = ImPeer.login("20001", "555555")) {
			idleUntil("刘洋 online", () -> app.getIMClientManager().getRosterProvider().getFriendInfoByUid("20001").isOnline());
			// Another friend going online must leave this screen's status unchanged.
			assertEquals("离线", status.getText().toString());
			try (ImPeer lina = ImPeer.login("10002", "222222")) {
				// Only the friend 10002 logging in flips the label. The peer then closes at the
				// end of the block.
				idleUntil("李娜 online", () -> "在线".equals(status.getText().toString()));
			}
		}
		// Pausing removes the status observer, so the static observer must be null afterwards.
		shown.pause();
		assertNull(RosterElementEntity.getLiveStatusChangeObs());
	}

	/** The body of the next chat message the peer gets, while the app's main looper runs. */
	static JsonObject nextMessage(ImPeer peer) throws Exception {
		// receive blocks for up to 14 s. It runs on its own thread because the app only handles
		// the send while the test idles the main looper.
		FutureTask<JsonObject> got = new FutureTask<>(() -> peer.receive(3, 14000));
		new Thread(got).start();
		idleUntil("message to " + peer.uid, got::isDone);
		// If the peer timed out, get() rethrows its assertion failure wrapped in an
		// ExecutionException. The packet's data is itself JSON text and is parsed again.
		return JsonParser.parseString(got.get().get("data").getAsString()).getAsJsonObject();
	}

	static byte[] http(String url, byte[] post) throws Exception {
		Request.Builder b = new Request.Builder().url(url);
		// With a body this is a POST of raw bytes; without one it is a GET.
		if (post != null)
			b.post(RequestBody.create(MediaType.parse("application/octet-stream"), post));
		try (Response r = new OkHttpClient().newCall(b.build()).execute()) {
			// The whole response body is returned, whatever the status code.
			return r.body().bytes();
		}
	}

	/** Taps the voice button, holds the record button for 0.7 s and lets go inside it; returns the recorded bytes. */
	static byte[] holdToTalk(Activity chat) throws Exception {
		chat.findViewById(R.id.chatting_list_view_voiceRecordBtn).performClick();
		View record = ShadowDialog.getLatestDialog().findViewById(R.id.chatting_send_voice_dialog_recordBtn);
		// Pressing at (0, 0) is inside the record button.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// MediaRecorder writes nothing under Robolectric: the recording is put in its file here
		byte[] voice = new byte[3000];
		// A fixed seed makes the recording the same 3000 bytes on every run, so the uploaded copy
		// can be compared byte for byte.
		new Random(2).nextBytes(voice);
		Files.write(new File(SendVoiceHelper.getSendVoiceSavedDirHasSlash(chat) + "record_temp.amr").toPath(), voice);
		// The hold takes real time, because a release straight after the press is refused as too
		// short, as the last test shows.
		Thread.sleep(700);
		// Letting go at (0, 0) is still inside the button, so the recording is kept and sent.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_UP, 0, 0, 0));
		return voice;
	}

	/** Picks the file through the "+" panel's file action; returns the upload progress the row goes through. */
	private ArrayList<Integer> chooseFile(File file) {
		ArrayList<Integer> progress = new ArrayList<>();
		chat.findViewById(R.id.chatting_list_view_plusBtn).performClick();
		GridView grid = chat.findViewById(R.id.chatting_plus_functions_gridview_id);
		// Position 5 of the plus panel grid is the file action, which starts a chooser for a
		// result.
		grid.performItemClick(null, 5, 5);
		ShadowActivity sa = shadowOf(chat);
		Intent chooser = sa.getNextStartedActivityForResult().intent;
		// On every status change, the last row's secondary progress is recorded. A first value of
		// 66, for example, means the upload was already at two of three chunks.
		app.getBigFileUploadManager().setFileStatusChangedObserver((o, arg) -> progress.add(rows().get(rows().size() - 1).getSendStatusSecondaryProgress()));
		// The chooser's answer is a "paths" list holding the one file.
		sa.receiveResult(chooser, Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths", new ArrayList<>(Arrays.asList(file.getPath()))));
		return progress;
	}

	private ArrayList<ChatMsgEntity> rows() {
		// Reads the provider's message list for 10002 rather than the views, so checks do not wait
		// on layout.
		return app.getIMClientManager().getMessagesProvider().getMessages(app, "10002").getDataList();
	}

	private void typeAndSend(String text) {
		((TextView) chat.findViewById(R.id.chatting_list_view_msgEdit)).setText(text);
		chat.findViewById(R.id.chatting_list_view_sendBtn).performClick();
	}

	/** Lina sends a message of the given ty and content; the app shows it as a new row. */
	private void linaSends(ImPeer lina, int ty, String m) throws Exception {
		JsonObject b = new JsonObject();
		b.addProperty("f", "10002");
		b.addProperty("t", "10001");
		b.addProperty("m", m);
		// The body uses the same fields the app sends: sender, receiver, content and ty. ty
		// chooses the message kind.
		b.addProperty("ty", ty);
		// A message from 10002 is only shown as a friend message once 10002 is in the roster.
		idleUntil("roster loaded", () -> app.getIMClientManager().getRosterProvider().isUserInRoster("10002"));
		// The row count is taken before sending, so the wait ends on exactly this message's row.
		int before = rows().size();
		lina.send("10001", 3, b.toString());
		idleUntil("message from lina shown", () -> rows().size() > before);
	}

	/** Long-presses row i of a chat list and picks 删除 in its menu. */
	public static void deleteRow(ListView list, int i) {
		// The long-press goes to the content layout of a freshly built row view, which is what
		// opens the row's menu.
		list.getAdapter().getView(i, null, list).findViewById(R.id.tv_chatcontent_main_layout).performLongClick();
		ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Every menu item reading 删除 is clicked.
		for (int c = 0; c < menu.getChildCount(); c++)
			if ("删除".contentEquals(((TextView) menu.getChildAt(c)).getText()))
				menu.getChildAt(c).performClick();
	}

	private static void waitForFile(File f, int length) {
		// Waits until the file has the full length, so a partly written download keeps the wait
		// going.
		idleUntil(f.getName() + " downloaded", () -> f.length() == length);
	}

	@Test
	public void textFromTheInputBoxReachesTheFriend() throws Exception {
		try (ImPeer lina = ImPeer.login("10002", "222222")) {
			openChatWithLina();
			typeAndSend("下午查房");
			JsonObject m = nextMessage(lina);
			// The message the peer receives carries sender 10001, the typed text and ty 0.
			assertEquals(Arrays.asList("10001", "下午查房", 0), Arrays.asList(m.get("f").getAsString(), m.get("m").getAsString(), m.get("ty").getAsInt()));
			TextView box = chat.findViewById(R.id.chatting_list_view_msgEdit);
			// The input box empties after a send.
			idleUntil("box cleared", () -> box.getText().length() == 0);
			assertEquals("下午查房", rows().get(0).getText());
			// The row's send status becomes 1 once the send has been acknowledged.
			idleUntil("row marked delivered", () -> rows().get(0).getSendStatus() == 1);
		}
	}

	@Test
	public void aDeletedMessageIsStillGoneAfterLogoutAndLogin() throws Exception {
		try (ImPeer lina = ImPeer.login("10002", "222222")) {
			openChatWithLina();
			// The sent row must be acknowledged before the friend's rows arrive, so the order is
			// fixed: 一, 二, 三.
			typeAndSend("一");
			idleUntil("row marked delivered", () -> rows().size() == 1 && rows().get(0).getSendStatus() == 1);
			linaSends(lina, 0, "二");
			linaSends(lina, 0, "三");
			// Deleting row 1 removes 二, leaving two rows.
			deleteRow(chat.findViewById(R.id.chatting_list_view_listView), 1);
			assertEquals(2, rows().size());

			// The wait on a null local user ensures the next login starts from a fully logged-out
			// app.
			LoginActivity.doLogoutNoConfirm(chat, false, null);
			idleUntil("logged out", () -> app.getIMClientManager().getLocalUserInfo() == null);
			openChatWithLina();
			ArrayList<String> texts = new ArrayList<>();
			for (ChatMsgEntity e : rows())
				texts.add(e.getText());
			// After logging in again, the list comes back from storage without 二.
			assertEquals(Arrays.asList("一", "三"), texts);
		}
	}

	@Test
	public void aGiftReceivedDuringTheChatShows() throws Exception {
		try (ImPeer lina = ImPeer.login("10002", "222222")) {
			openChatWithLina();
			// ty 3 with content "g03" is a gift. The app announces it with a toast naming the gift
			// and its value.
			linaSends(lina, 3, "g03");
			idleUntil("gift toast", () -> "收到礼物「蛋糕」，价值 50".equals(ShadowToast.getTextOfLatestToast()));
			// The gift is stored as message type 9.
			assertEquals(9, rows().get(0).getMsgType());
		}
	}

	@Test
	public void anEmptyBoxSendsNothing() throws Exception {
		try (ImPeer lina = ImPeer.login("10002", "222222")) {
			openChatWithLina();
			// An empty box sends nothing, so the first message the peer gets is the second one.
			typeAndSend("");
			typeAndSend("在吗");
			assertEquals("在吗", nextMessage(lina).get("m").getAsString());
			idleUntil("row shown", () -> rows().size() > 0);
			assertEquals("在吗", rows().get(0).getText());
		}
	}

	@Test
	public void pickedImageIsPreviewedUploadedAndSentAndAReceivedOneIsDownloaded() throws Exception {
		try (ImPeer lina = ImPeer.login("10002", "222222")) {
			openChatWithLina();
			File picked = new File(app.getCacheDir(), "ward.png");
			try (FileOutputStream out = new FileOutputStream(picked)) {
				// A real 64x48 PNG, so the preview can decode it.
				Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			chat.findViewById(R.id.chatting_list_view_sendImgBtn).performClick();
			// The send-image button opens a popup, and its choose-photo entry starts the picker
			// for a result.
			shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.chatting_send_pic_menu_choosePhotoBtn).performClick();
			ShadowActivity sa = shadowOf(chat);
			Intent pick = sa.getNextStartedActivityForResult().intent;
			// Answers the picker with the file, in the extra the picker itself uses.
			sa.receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra(PhotoPickerActivity.EXTRA_RESULT, new ArrayList<>(Arrays.asList(picked.getPath()))));
			// The chat then starts the preview screen for a result, which is built here from that
			// exact Intent.
			Intent previewIntent = sa.getNextStartedActivityForResult().intent;
			PreviewAndSendActivity preview = Robolectric.buildActivity(PreviewAndSendActivity.class, previewIntent).setup().get();
			preview.findViewById(R.id.chatting_preview_and_send_sendBtn).performClick();
			// The preview finishes only after it has saved the image, so waiting on isFinishing
			// orders the rest.
			idleUntil("preview saved", preview::isFinishing);
			// The chat only uploads and sends once it gets the preview's result code.
			sa.receiveResult(previewIntent, shadowOf(preview).getResultCode(), null);

			JsonObject m = nextMessage(lina);
			// An image message has ty 1, and m carries the file name.
			assertEquals(1, m.get("ty").getAsInt());
			String name = m.get("m").getAsString();
			byte[] sent = Files.readAllBytes(new File(SendImageHelper.getSendPicSavedDirHasSlash(app) + name).toPath());
			// The server's copy of the image must match the file the app saved in its send-image
			// dir.
			assertArrayEquals(sent, http(CHAT + "BinaryDownloader?action=image_d&user_uid=10002&file_name=" + name, null));

			byte[] photo = Files.readAllBytes(picked.toPath());
			// The friend uploads the image directly and then announces it by message, so the app
			// has to download it.
			http(CHAT + "MsgImageUploader?user_uid=10002&file_name=lina_1.png", photo);
			linaSends(lina, 1, "lina_1.png");
			File got = new File(SendImageHelper.getSendPicSavedDirHasSlash(app) + "lina_1.png");
			// The received image lands in the same send-image dir under its announced name.
			waitForFile(got, photo.length);
			assertArrayEquals(photo, Files.readAllBytes(got.toPath()));
		}
	}

	@Test
	public void recordedVoiceIsUploadedAndSentAndTheReceivedOneIsDownloaded() throws Exception {
		try (ImPeer lina = ImPeer.login("10002", "222222")) {
			openChatWithLina();
			byte[] voice = holdToTalk(chat);

			JsonObject m = nextMessage(lina);
			// A voice message has ty 2, and m is the uploaded file name.
			assertEquals(2, m.get("ty").getAsInt());
			String name = m.get("m").getAsString();
			assertArrayEquals(voice, http(CHAT + "BinaryDownloader?action=voice_d&user_uid=10002&file_name=" + name, null));

			// Lina sends it back; this device no longer has its own copy, so tapping the row downloads it
			File local = new File(SendVoiceHelper.getSendVoiceSavedDirHasSlash(app) + name);
			local.delete();
			linaSends(lina, 2, name);
			ListView list = chat.findViewById(R.id.chatting_list_view_listView);
			// The rows must be laid out before the second one can be tapped.
			idleUntil("rows laid out", () -> list.getChildCount() == 2);
			list.getChildAt(1).findViewById(R.id.tv_chatcontent_main_layout).performClick();
			waitForFile(local, voice.length);
			assertArrayEquals(voice, Files.readAllBytes(local.toPath()));
		}
	}

	@Test
	public void fileGoesUpInChunksAndResumesWhereTheFirstTryStopped() throws Exception {
		try (ImPeer lina = ImPeer.login("10002", "222222")) {
			openChatWithLina();
			// 2 MiB plus 1000 bytes is three chunks, because the pre-upload below sends 1 MiB as
			// chunk 1 of 3.
			byte[] data = new byte[2 * 1024 * 1024 + 1000];
			new Random(5).nextBytes(data);
			File report = new File(app.getCacheDir(), "检查报告.pdf");
			Files.write(report.toPath(), data);
			String md5 = ToolKits.getFileMD5(report.getPath());
			// a first try that stopped after chunk 1 of 3
			http(CHAT + "BigFileUploader?user_uid=10001&file_md5=" + md5 + "&file_name=report.pdf&chunk=1&chunks=3", Arrays.copyOf(data, 1024 * 1024));

			ArrayList<Integer> progress = chooseFile(report);

			JsonObject m = nextMessage(lina);
			// A file message has ty 5. Its m is JSON that carries the file's MD5.
			assertEquals(5, m.get("ty").getAsInt());
			assertEquals(md5, JsonParser.parseString(m.get("m").getAsString()).getAsJsonObject().get("fileMd5").getAsString());
			// 66 is two of three chunks as an integer percentage (200 / 3). If the upload had
			// started again at chunk 1, 33 would have been recorded first.
			assertEquals("the upload went on from chunk 2", 66, (int) progress.get(0));
			// The server rebuilds the whole file by MD5, and it must equal the original bytes.
			assertArrayEquals(data, http(CHAT + "BigFileDownloader?file_md5=" + md5 + "&file_name=x", null));
		}
	}

	@Test
	public void anEmptyFileIsRefusedAndOneTheServerHasIsSentWithoutUpload() throws Exception {
		try (ImPeer lina = ImPeer.login("10002", "222222")) {
			openChatWithLina();
			File empty = new File(app.getCacheDir(), "空.txt");
			empty.createNewFile();
			chooseFile(empty);
			// A zero-byte file is refused with this toast and nothing is sent.
			assertEquals("文件大小不允许，发送已被取消！", ShadowToast.getTextOfLatestToast());

			byte[] data = "血压记录 135/85".getBytes("UTF-8");
			File sheet = new File(app.getCacheDir(), "血压.txt");
			Files.write(sheet.toPath(), data);
			String md5 = ToolKits.getFileMD5(sheet.getPath());
			// Another user has already stored this content under the same MD5 with a different
			// name. The server therefore already holds it.
			http(CHAT + "BigFileUploader?user_uid=10002&file_md5=" + md5 + "&file_name=x.txt&chunk=1&chunks=1", data);
			ArrayList<Integer> progress = chooseFile(sheet);
			assertEquals(md5, JsonParser.parseString(nextMessage(lina).get("m").getAsString()).getAsJsonObject().get("fileMd5").getAsString());
			// Only a single status change at 100 is seen, so the file is sent without any chunk
			// going up.
			assertEquals("no chunk went up", Arrays.asList(100), progress);
			// The refused empty file left no row, so only this one exists.
			assertEquals(1, rows().size());
		}
	}

	@Test
	public void voiceLetGoOutsideTheButtonOrTooSoonIsNotSent() throws Exception {
		openChatWithLina();
		chat.findViewById(R.id.chatting_list_view_voiceRecordBtn).performClick();
		View record = ShadowDialog.getLatestDialog().findViewById(R.id.chatting_send_voice_dialog_recordBtn);
		File temp = new File(SendVoiceHelper.getSendVoiceSavedDirHasSlash(app) + "record_temp.amr");
		// The placeholder recording is written after the press, because recording starts on the
		// press.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Files.write(temp.toPath(), new byte[3000]);
		Thread.sleep(700);
		// Letting go at (-40, -40) is outside the button. After a 0.7 s hold, that cancels: the
		// temp file is deleted.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_UP, -40, -40, 0));
		assertEquals(false, temp.exists());

		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Files.write(temp.toPath(), new byte[3000]);
		// Letting go without waiting is refused with the too-short toast.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(app.getString(R.string.chat_sendvoice_too_short), ShadowToast.getTextOfLatestToast());
		idleFor(300);
		assertEquals(0, rows().size());
		// Neither attempt leaves a row or any file in the voice dir.
		assertEquals("no recording kept", 0, new File(SendVoiceHelper.getSendVoiceSavedDir(app)).list().length);
	}
}
