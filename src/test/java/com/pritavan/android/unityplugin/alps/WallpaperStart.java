package com.pritavan.android.unityplugin.alps;

import android.graphics.PixelFormat;
import android.preference.PreferenceScreen;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: under Robolectric, the Android host here, it plays the system's part for the
 * wallpaper and the Unity script's part on AlpsUnityInterface, then opens the settings screen.
 * The Unity player stand-in prints what Unity is told. Run by: mvn -q test -Dtest=WallpaperStart
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperStart {

	@Test
	public void start() throws Exception {
		AlpsWallpaperService service = Robolectric.buildService(AlpsWallpaperService.class).create().get();
		WallpaperService.Engine engine = EngineHost.attach(service.onCreateEngine(), false);
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 1080, 1920);
		engine.onVisibilityChanged(true);
		EngineHost.drag(engine, 500, -20, 5);
		System.out.println("scroll position after the drag: " + AlpsUnityInterface.getScrollPosition());

		System.out.println("getPrefInt(quality, 2) = " + AlpsUnityInterface.getPrefInt("quality", 2));
		AlpsUnityInterface.useHomescreenScrolling(0.5f, 1.0f);
		ShadowLooper.idleMainLooper();
		engine.onOffsetsChanged(0.75f, 0, 0.25f, 0, 810, 0);
		System.out.println("scroll position at launcher offset 0.75: " + AlpsUnityInterface.getScrollPosition());

		AlpsPreferencesActivity activity = Robolectric.buildActivity(AlpsPreferencesActivity.class).setup().get();
		PreferenceScreen screen = activity.getPreferenceScreen();
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			System.out.println("setting: " + screen.getPreference(i).getTitle());
		}
	}
}
