/*
 * Drives the app the way a user starts it, under Robolectric with native graphics and the
 * TabHosting shadows. A second account first leaves a message on the stub server. The launcher
 * intent then builds the splash, which after at least three seconds starts the login screen.
 * Typing seeded credentials and clicking submit starts the Portal, and each tab button is clicked
 * in turn until that tab shows its seeded text. Robolectric starts no activity by itself, so each
 * screen is built by hand from the intent the previous one started; save draws each screen's decor
 * view into a PNG, and shows searches that view tree for a text.
 */
package com.renvovan.rainbowchat.logic.launch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;
import android.widget.TextView;

import com.albelio.assistant.R;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.AppTestCase;
import com.renvovan.rainbowchat.ImPeer;
import com.renvovan.rainbowchat.TabHosting;
import com.renvovan.rainbowchat.im.dto.MsgBody4Friend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The app as a user starts it: the launcher icon, the splash, the login screen with a seeded user, then the
 * Portal and each of its tabs with the stub server's data; a PNG of each screen goes to target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {TabHosting.RealTabHost.class, TabHosting.RealTabSpec.class,
		TabHosting.RealTabActivity.class, TabHosting.RealActivityGroup.class})
public class AppStartRunTest extends AppTestCase {

	@Test
	public void userTapsTheIconLogsInAndSeesEveryTab() throws Exception {
		// Runs before any activity is built, so the Portal's tabs are hosted when it is set up
		// further down.
		TabHosting.allowEmbeddedActivities();
		// The peer lives only inside this try block and its connection closes before the app logs
		// in as 10001, the recipient, so the message has to be held by the server; tab 0 later has
		// to show it.
		try (ImPeer lina = ImPeer.login("10002", "222222")) {   // a friend's message waits on the server
			lina.send("10001", 3, new Gson().toJson(MsgBody4Friend.constructFriendChatMsgBody("10002", "10001", "下午三点科室会议", 0, 0, 0)));
			// The peer waits for a reply, with a 5000 timeout, before the block closes it.
			lina.receive(-4, 5000);
		}
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Checks that the manifest's launcher entry is AppStart, so the test starts what an icon
		// tap starts.
		assertEquals(AppStart.class.getName(), launch.getComponent().getClassName());
		// Taken before setup, so the check after the login screen starts measures from the
		// splash's creation; 3000_000_000 ns is 3 s.
		long shown = System.nanoTime();
		AppStart splash = Robolectric.buildActivity(AppStart.class, launch).setup().get();
		assertTrue(shows(splash, app.getString(R.string.app_main_name)));
		save(splash, "1-splash");

		// The intent the splash started is reused to build LoginActivity, so the login screen gets
		// the same extras it would get in the app.
		Intent toLogin = waitForStarted(splash, LoginActivity.class);
		assertTrue("the splash stays 3 s", System.nanoTime() - shown >= 3000_000_000L);
		assertTrue(splash.isFinishing());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		((TextView) login.findViewById(R.id.login_form_uidEdit)).setText("10001");
		((TextView) login.findViewById(R.id.login_form_passwordEdit)).setText("111111");
		// Saved before submit, so the PNG shows the filled form.
		save(login, "2-login");
		login.findViewById(R.id.login_form_submigBtn).performClick();

		PortalActivity portal = Robolectric.buildActivity(PortalActivity.class, waitForStarted(login, PortalActivity.class)).setup().get();
		// tabs and seeded are parallel arrays: clicking tabs[i] has to show seeded[i]. For
		// example, i = 0 expects the message the peer sent above. A new tab needs an entry in both
		// arrays.
		int[] tabs = {R.id.rb_nickname, R.id.rb_his, R.id.rb_chat, R.id.rb_schedule, R.id.rb_user};
		String[] seeded = {"下午三点科室会议", "李娜", "消防安全演练通知", "科室早交班", "账号: zhangwei"};
		for (int i = 0; i < tabs.length; i++) {
			portal.findViewById(tabs[i]).performClick();
			// The lambda cannot capture i, which changes on every loop, so it captures this final
			// copy instead.
			final String text = seeded[i];
			idleUntil("tab " + i + " shows " + text, () -> shows(portal.getCurrentActivity(), text));
			// Also rejects a tab that shows its empty-state text next to the expected one.
			assertFalse("tab " + i + " says it has no data", shows(portal.getCurrentActivity(), "暂无数据"));
			save(portal, "3-portal-tab" + i);
		}
	}

	private static boolean shows(Activity activity, String text) {
		// A null activity, such as a tab whose embedded activity does not exist yet, gives false,
		// so idleUntil keeps polling instead of throwing.
		return activity != null && viewWithText(activity.getWindow().getDecorView(), text) != null;
	}

	private static void save(Activity activity, String name) throws IOException {
		View decor = activity.getWindow().getDecorView();
		// the status bar inset a device gives (Robolectric gives none), so content that fits system windows sits below it
		int statusBar = decor.getResources().getDimensionPixelSize(
				decor.getResources().getIdentifier("status_bar_height", "dimen", "android"));
		decor.dispatchApplyWindowInsets(new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, statusBar, 0, 0)).build());
		decor.requestLayout();
		// Lets the layout requested above run before the width and height are read; a zero size
		// would make createBitmap throw.
		idleFor(300);
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// A relative path, so it resolves against the test's working directory; mkdirs creates the
		// folder on the first save and does nothing after that.
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
