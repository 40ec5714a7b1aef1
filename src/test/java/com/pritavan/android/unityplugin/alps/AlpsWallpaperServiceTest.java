/*
 * Tests the wallpaper service and its engines against the UnityPlayer calls they cause, read from
 * the printed output. It covers start-up, surface and visibility changes, memory callbacks, two
 * engines sharing one player, freeform drags and flings, and homescreen launcher offsets. setUp
 * clears the shared player, pauses frames at 16 ms, starts recording, builds the service, then
 * resets AlpsUnityInterface's static scroll settings. Those settings persist between tests, and
 * the tests' numbers are worked from the values set here.
 */
package com.pritavan.android.unityplugin.alps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AlpsWallpaperServiceTest {

	private AlpsWallpaperService service;

	@Before
	public void setUp() throws Exception {
		// The static player would outlive one test's service, so it is cleared by reflection; each
		// service then makes its own player, and its init line is recorded.
		Field shared = AlpsWallpaperService.class.getDeclaredField("sharedPlayer");
		shared.setAccessible(true);
		shared.set(null, null);
		// With the Choreographer paused, frames run only when the main looper is idled, 16 ms
		// each.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		EngineHost.record();
		service = Robolectric.buildService(AlpsWallpaperService.class).create().get();
		// The baseline is freeform mode 0, scale and speed 0.5, no inertia, inverted, and position
		// 0.
		AlpsUnityInterface.scrollMode = 0;
		AlpsUnityInterface.freeformScale = 0.5f;
		AlpsUnityInterface.freeformSpeed = 0.5f;
		AlpsUnityInterface.freeformInertia = false;
		AlpsUnityInterface.freeformInvert = true;
		AlpsUnityInterface.scrollPosition = 0;
	}

	@Test
	public void wallpaperRunsTheUnityPlayer() throws Exception {
		assertSame(service, AlpsUnityInterface.wallpaperService);
		AlpsUnityInterface.setPrefInt("opened", 1);
		// Preference writes go straight to the service's ALPS_PREFS.
		assertEquals(1, service.getSharedPreferences("ALPS_PREFS", 0).getInt("opened", 0));
		assertTrue(EngineHost.recorded().contains("init(1, false)"));

		// A home-screen engine: isPreview() answers false.
		WallpaperService.Engine engine = EngineHost.attach(service.onCreateEngine(), false);
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		// Creating the surface hands it to the player as display 0.
		assertTrue(EngineHost.recorded().contains("displayChanged(0, Surface"));
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 720, 1280);
		String changed = EngineHost.recorded();
		// The size is sent as width:height.
		assertTrue(changed.contains("UnitySendMessage(ALPS, onSizeChanged, 720:1280)"));
		assertTrue(changed.contains("displayChanged(0, Surface") && changed.contains("resume()"));
		engine.onVisibilityChanged(false);
		// Hiding sends exactly two calls, focus loss and then pause.
		assertEquals("windowFocusChanged(false)\npause()\n", EngineHost.recorded());
		engine.onVisibilityChanged(true);
		String shown = EngineHost.recorded();
		assertTrue(shown.contains("windowFocusChanged(true)") && shown.endsWith("resume()\n"));
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		// Destroying the surface only detaches the display and does not pause.
		assertEquals("displayChanged(0, null)\n", EngineHost.recorded());

		service.onConfigurationChanged(new Configuration());
		assertTrue(EngineHost.recorded().startsWith("configurationChanged("));
		service.onLowMemory();
		service.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
		service.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
		// Three callbacks give two lowMemory lines: onLowMemory and TRIM_MEMORY_RUNNING_CRITICAL
		// send one each, and TRIM_MEMORY_RUNNING_LOW sends nothing.
		assertEquals("lowMemory()\nlowMemory()\n", EngineHost.recorded());
		service.onDestroy();
		// Destroying the service only pauses the player.
		assertEquals("pause()\n", EngineHost.recorded());
	}

	@Test
	public void previewAndHomeScreenDoNotFightOverThePlayer() throws Exception {
		WallpaperService.Engine home = EngineHost.attach(service.onCreateEngine(), false);
		WallpaperService.Engine preview = EngineHost.attach(service.onCreateEngine(), true);
		home.onSurfaceCreated(home.getSurfaceHolder());
		preview.onSurfaceCreated(preview.getSurfaceHolder());
		// This discards the two engines' surface lines.
		EngineHost.recorded();
		// The preview took the player last, so the home copy's size and touches do not reach it.
		home.onSurfaceChanged(home.getSurfaceHolder(), 0, 720, 1280);
		EngineHost.drag(home, 300, -5, 1);
		home.onVisibilityChanged(false);
		// An empty string means the home engine's size, drag and hiding sent nothing to the
		// player.
		assertEquals("", EngineHost.recorded());
		// A hidden preview keeps the player running.
		preview.onVisibilityChanged(false);
		assertEquals("", EngineHost.recorded());
		preview.onSurfaceDestroyed(preview.getSurfaceHolder());
		assertEquals("displayChanged(0, null)\n", EngineHost.recorded());
		home.onVisibilityChanged(true);
		home.onSurfaceChanged(home.getSurfaceHolder(), 0, 720, 1280);
		// With the preview's surface gone, the home engine takes the player back on its next size
		// change.
		assertTrue(EngineHost.recorded().contains("onSizeChanged, 720:1280"));
	}

	@Test
	public void engineReceivesTouchEvents() throws Exception {
		Field flags = WallpaperService.Engine.class.getDeclaredField("mWindowFlags");
		flags.setAccessible(true);
		// The engine's window must not carry FLAG_NOT_TOUCHABLE, or the system would send it no
		// touches.
		assertEquals(0, flags.getInt(service.onCreateEngine()) & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}

	@Test
	public void dragAndFlingScrollFreely() throws Exception {
		WallpaperService.Engine engine = EngineHost.attach(service.onCreateEngine(), false);
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		EngineHost.recorded();
		// Each 400 px move is clamped to a step of 0.0015 * scale * 2.
		EngineHost.drag(engine, 2500, -400, 5);
		String dragged = EngineHost.recorded();
		assertTrue(dragged.contains("onScrollChanged") && dragged.contains("onTouchEvent(ACTION_MOVE)"));
		float afterDrag = AlpsUnityInterface.scrollPosition;
		// Five moves of 0.0015 * 0.5 * 2 = 0.0015 each add up to 0.0075.
		assertEquals(0.0075f, afterDrag, 1e-6);
		// Without inertia the fling's frames carry the position on, then stop.
		EngineHost.frames(600);
		float afterFling = AlpsUnityInterface.scrollPosition;
		// 600 frames (9.6 s) let the fling run out; without inertia, five more frames then change
		// nothing.
		assertTrue(afterFling > afterDrag);
		EngineHost.frames(5);
		assertEquals(afterFling, AlpsUnityInterface.scrollPosition, 0);
		// Unity gets each move where the finger is, not the clamped path the tracker follows.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2500, 100, 0));
		MotionEvent move = MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 2100, 100, 0);
		engine.onTouchEvent(move);
		// The event still reads 2100 after handling, although its 400 px move is beyond the clamp.
		assertEquals(2100, move.getX(), 0);
	}

	@Test
	public void inertiaDriftFollowsTheLastFlingWhenInverted() throws Exception {
		AlpsUnityInterface.freeformInertia = true;
		WallpaperService.Engine engine = EngineHost.attach(service.onCreateEngine(), false);
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		EngineHost.drag(engine, 100, 40, 5);
		EngineHost.frames(600);
		// Once the fling is over, each 16 ms frame drifts 0.02 * speed * 0.016 * 2 its way.
		float drifting = AlpsUnityInterface.scrollPosition;
		EngineHost.frames(10);
		// With speed 0.5 each frame drifts 0.02 * 0.5 * 0.016 * 2 = 0.00032, so ten frames give
		// 0.0032. It is negative here after a drag with a positive step while inverted.
		assertEquals(-0.0032f, AlpsUnityInterface.scrollPosition - drifting, 1e-5);
		// With invert off the drift runs forward again, once blended in over the last fling's length.
		AlpsUnityInterface.useFreeformScrolling(0.5f, true, 0.5f, false);
		// 600 frames cover the blend, so the following ten frames see only the steady drift.
		EngineHost.frames(600);
		drifting = AlpsUnityInterface.scrollPosition;
		EngineHost.frames(10);
		assertEquals(0.0032f, AlpsUnityInterface.scrollPosition - drifting, 1e-5);
	}

	@Test
	public void launcherOffsetsSetTheHomeScreenScroll() {
		WallpaperService.Engine engine = service.onCreateEngine();
		AlpsUnityInterface.useHomescreenScrolling(0.7f, 2.0f);
		engine.onOffsetsChanged(0.25f, 0, 0.25f, 0, 0, 0);
		// Under these homescreen settings, launcher offset 0.25 gives position 0.2.
		assertEquals(0.2f, AlpsUnityInterface.scrollPosition, 1e-6);
		assertTrue(EngineHost.recorded().contains("onScrollChanged"));
		AlpsUnityInterface.useFreeformScrolling(0.5f, false, 0.5f, true);
		engine.onOffsetsChanged(1.0f, 0, 0.25f, 0, 0, 0);
		// In freeform mode launcher offsets are ignored, so the position stays 0.2.
		assertEquals(0.2f, AlpsUnityInterface.scrollPosition, 1e-6);
	}
}
