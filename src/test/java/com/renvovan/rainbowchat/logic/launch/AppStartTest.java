/*
 * Checks that AppStart, launched from the launcher intent while it is not the task root, finishes
 * during setup and starts no login screen, even after 3.5 s of idling.
 */
package com.renvovan.rainbowchat.logic.launch;

import android.content.Intent;

import com.renvovan.rainbowchat.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppStartTest extends AppTestCase {

	/** The launcher icon tapped again while the app's task runs: the extra splash only finishes. */
	@Test
	public void secondLauncherStartOverRunningAppOnlyFinishes() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(AppStart.class.getName(), launch.getComponent().getClassName());
		ActivityController<AppStart> second = Robolectric.buildActivity(AppStart.class, launch);
		// Set on the shadow before setup, so the splash's creation already sees that it is not the
		// task root.
		shadowOf(second.get()).setIsTaskRoot(false);
		second.setup();
		assertTrue(second.get().isFinishing());
		// 3500 ms is longer than the splash's 3 s wait, so a delayed start of the login screen
		// would have shown up by now.
		idleFor(3500);
		assertNull("a second login screen was started over the running app", shadowOf(second.get()).getNextStartedActivity());
	}
}
