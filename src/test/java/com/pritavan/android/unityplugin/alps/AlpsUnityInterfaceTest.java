/*
 * Drives AlpsUnityInterface's static calls the way a Unity script would and checks that they reach
 * the wallpaper service. It covers integer preferences read with a default and a switch from
 * homescreen to freeform scrolling with inertia. The Choreographer is paused with 16 ms frames, so
 * each EngineHost.frames step is exactly one frame.
 */
package com.pritavan.android.unityplugin.alps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AlpsUnityInterfaceTest {

	@Test
	public void unityScriptCallsReachTheWallpaper() {
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		AlpsWallpaperService service = Robolectric.buildService(AlpsWallpaperService.class).create().get();

		assertEquals(3, AlpsUnityInterface.getPrefInt("quality", 3));
		// A read with a default also stores that default in the service's ALPS_PREFS.
		assertEquals(3, service.getSharedPreferences("ALPS_PREFS", 0).getInt("quality", 0));
		AlpsUnityInterface.setPrefInt("quality", 5);
		assertEquals(5, AlpsUnityInterface.getPrefInt("quality", 3));

		AlpsUnityInterface.useHomescreenScrolling(0.5f, 1.0f);
		AlpsUnityInterface.scrollPosition = 0.4f;
		// In homescreen mode the frame loop leaves a set position untouched.
		EngineHost.frames(5);
		assertEquals(0.4f, AlpsUnityInterface.getScrollPosition(), 0);
		// Freeform scrolling with inertia restarts the frame loop, which drifts the position.
		AlpsUnityInterface.useFreeformScrolling(0.5f, true, 0.5f, false);
		EngineHost.frames(5);
		// Freeform scrolling is mode 0.
		assertEquals(0, AlpsUnityInterface.scrollMode);
		assertTrue(AlpsUnityInterface.getScrollPosition() > 0.4f);
	}
}
