/*
 * Provides shadow classes that a test names in its @Config, together with a helper that switches
 * off one SDK feature flag. Registering these empty shadows for the tab classes replaces
 * Robolectric's own shadows of them. Calls they do not shadow then run the framework code, while
 * the behaviour inherited from ShadowViewGroup or ShadowActivity stays.
 */
package com.renvovan.rainbowchat;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

/**
 * Lets a TabActivity (PortalActivity, PatienterMainActivity) host its tab screens under Robolectric as on a
 * device: a test naming these shadows in its @Config (and calling allowEmbeddedActivities) gets the real
 * TabHost/TabActivity in place of Robolectric's recording shadows, so each tab's Activity is started, resumed and
 * drawn inside the host.
 */
public final class TabHosting {
	/**
	 * Declares no methods, so TabHost's own code handles tab switching. Only what ShadowViewGroup
	 * shadows remains shadowed.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/**
	 * With no superclass and no methods, every TabSpec call runs the framework code.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * ShadowActivity stays underneath, so the test tools for started activities and results still
	 * work on the tab host.
	 */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	/**
	 * ActivityGroup's own code then creates and drives the embedded tab activities.
	 */
	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	/**
	 * Robolectric's SDK 35 cannot start an embedded Activity while the sdk-sandbox activity flag is on (it asks a
	 * package manager it lacks): turn that flag off.
	 */
	public static void allowEmbeddedActivities() {
		// The flag classes are looked up by name, because they are not on the compile classpath.
		try {
			Class<?> flags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
			Field field = Class.forName("com.android.sdksandbox.flags.Flags").getDeclaredField("FEATURE_FLAGS");
			field.setAccessible(true);
			// Every method of the replacement FeatureFlags proxy answers false, so each flag query
			// made through FEATURE_FLAGS reports the feature as off. Any lookup failure is
			// rethrown unchecked.
			field.set(null, Proxy.newProxyInstance(flags.getClassLoader(), new Class<?>[]{flags}, (o, m, a) -> false));
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
