package com.renvovan.rainbowchat;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albelio.assistant.R;
import com.albelio.assistant.SelManDataUtils;
import com.renvovan.rainbowchat.logic.launch.LoginActivity;
import com.renvovan.rainbowchat.service.GeniusService;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the real MyApplication under Robolectric, pointed at the stub server on this
 * machine the way a server pick does it (server IP setting, then configServer()).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/**
	 * Set again before every test to the Robolectric application.
	 */
	protected MyApplication app;

	@BeforeClass
	public static void startStubServer() {
		StubServer.start();
	}

	/** A test class of another Robolectric sandbox (e.g. native graphics) starts its own server on the same ports. */
	@AfterClass
	public static void stopStubServer() {
		// Stopping after each class frees the ports for the next class.
		StubServer.stop();
	}

	@Before
	public void pointAppAtStubServer() {
		// The store goes back to its seed before each test, because tests delete, add and edit
		// rows in it.
		StubServer.reset();
		app = (MyApplication) RuntimeEnvironment.getApplication();
		// The IP and name have to be saved before configServer, which applies the saved server.
		PreferencesToolkits.setAPPServerIP(app, "127.0.0.1");
		PreferencesToolkits.setAPPServerName(app, "本机");
		app.configServer();
		// the person-picker state is a singleton that outlives the Application between tests
		SelManDataUtils.getInstance().resetNoSelectStatus();
		// bind GeniusService as the device does (Robolectric hands a null binder to an unregistered service)
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GeniusService.class),
				Robolectric.setupService(GeniusService.class).onBind(null));
	}

	/**
	 * Runs the main looper (where background tasks and IM events report) until cond holds. The limit leaves room on a
	 * slow machine for the longest wait, an IM message reported lost (3 s, then 2 resends of 3 s each).
	 */
	public static void idleUntil(String what, BooleanSupplier cond) {
		// 30000 ms covers the longest wait, 3 s plus 2 resends of 3 s, or 9 s in all, with room to
		// spare.
		long end = System.currentTimeMillis() + 30000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for: " + what);
			// the looper's clock keeps pace, so frames (layout) and timers run as on a device
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				// Real time has to pass as well, since the stub server and the network calls run
				// on real threads and answer in real time.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the main looper for a while, for things that must not happen. */
	public static void idleFor(long millis) {
		// The loop body always runs at least once, so even idleFor(0) runs the looper for 20 ms.
		long end = System.currentTimeMillis() + millis;
		do {
			// the looper's clock keeps pace, so frames (layout) and timers run as on a device
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
	}

	/** The next Activity the given one started, once it is of the given class. */
	public static Intent waitForStarted(final Activity from, final Class<?> target) {
		// A one-element array lets the lambda hand out the intent it found.
		final Intent[] found = new Intent[1];
		idleUntil(target.getSimpleName() + " started", () -> {
			Intent i = shadowOf(from).getNextStartedActivity();
			// Started intents of other classes are taken off the queue and dropped while looking,
			// so they can't be read again afterwards.
			while (i != null && found[0] == null) {
				// An intent without a component is skipped.
				if (i.getComponent() != null && target.getName().equals(i.getComponent().getClassName()))
					found[0] = i;
				else
					i = shadowOf(from).getNextStartedActivity();
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The shown TextView under root that reads text, or null. */
	public static TextView viewWithText(View root, String text) {
		// isShown requires the view and all its ancestors to be visible and attached, unlike the
		// check Screens makes on each view.
		if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString()))
			return (TextView) root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = viewWithText(((ViewGroup) root).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Opens LoginActivity as AppStart does and types the name and password, then taps the login button. */
	protected LoginActivity typeLogin(String uid, String psw) {
		// The intent is the same one AppStart uses, so the screen sees the same extras.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, IntentFactory.createLoginIntent(app)).setup().get();
		((TextView) login.findViewById(R.id.login_form_uidEdit)).setText(uid);
		((TextView) login.findViewById(R.id.login_form_passwordEdit)).setText(psw);
		// The click starts the HTTP login, then the IM login.
		login.findViewById(R.id.login_form_submigBtn).performClick();
		return login;
	}

	/** Logs in through LoginActivity (HTTP login, then IM login) up to the start of PortalActivity. */
	protected Intent login(String uid, String psw) {
		LoginActivity login = typeLogin(uid, psw);
		// PortalActivity starting marks that both logins succeeded, and its intent is returned.
		return waitForStarted(login, com.renvovan.rainbowchat.logic.launch.PortalActivity.class);
	}
}
