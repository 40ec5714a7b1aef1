/*
 * Bridges Unity script calls and the Android side through static state: the preference file
 * handle, the scroll settings and the current scroll position, which the wallpaper service writes
 * and Unity reads through getScrollPosition. Unity calls must come after the service's onCreate
 * has registered it, because prefs and the service handler stay null until then. Work on the
 * service or the activity is posted to the service handler so it runs on that handler's thread.
 */
package com.pritavan.android.unityplugin.alps;

import android.content.Context;
import android.content.SharedPreferences;

public class AlpsUnityInterface {

	static String[] enabledKeys = {};
	static String[] disabledKeys = {};
	
	static AlpsPreferencesActivity preferenceActivity;
	
	static AlpsWallpaperService wallpaperService;

	static SharedPreferences prefs;

	static void registerPreferenceActivity(AlpsPreferencesActivity preferenceActivity) {
		AlpsUnityInterface.preferenceActivity = preferenceActivity;
	}

	static void registerWallpaperService(AlpsWallpaperService wallpaperService) {
		AlpsUnityInterface.wallpaperService = wallpaperService;
		AlpsUnityInterface.prefs = AlpsUnityInterface.wallpaperService.getSharedPreferences("ALPS_PREFS",Context.MODE_PRIVATE);
	}
	
	// Returns the stored value, storing the default first if the key is missing
	public static int getPrefInt(String key, int defaultValue) {
		// Example: for a missing key with default 3, the method returns 3 and also writes it, so
		// later reads and the settings screen see 3 even before anything sets it.
		int value = prefs.contains(key) ? prefs.getInt(key, defaultValue) : defaultValue;
		if (!prefs.contains(key)) prefs.edit().putInt(key, value).commit();
		return value;
	}
	
	static float scrollPosition = 0.0f;
	public static float getScrollPosition() { return scrollPosition; }
	
	public static void setPrefInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}
	
	public static void setPreferenceKeysActivation(String enabledKeysCSV, String disabledKeysCSV) {
		// The CSV strings are split on commas with no trimming. They are stored even when no
		// screen is open, because the activity reads them in onCreate.
		enabledKeys = enabledKeysCSV.split(",");
		disabledKeys = disabledKeysCSV.split(",");
		if (preferenceActivity != null) {
			wallpaperService.handler.post(new Runnable(){public void run() {
				if (AlpsUnityInterface.preferenceActivity != null) AlpsUnityInterface.preferenceActivity.updatePreferenceStates(enabledKeys,disabledKeys);
			}});
		}
	}
	
	/**
	 * scrollMode 0 is freeform scrolling driven by touch; 1 follows the launcher's home screen
	 * offset.
	 */
	static int scrollMode = 0;
	static float freeformScale = 0.5f;
	static boolean freeformInertia = true;
	static float freeformSpeed = 0.5f;
	static boolean freeformInvert = true;
	public static void useFreeformScrolling(float scale, boolean inertia, float speed, boolean invert) {
		AlpsUnityInterface.scrollMode = 0;
		AlpsUnityInterface.freeformScale = scale;
		AlpsUnityInterface.freeformInertia = inertia;
		AlpsUnityInterface.freeformSpeed = speed;
		AlpsUnityInterface.freeformInvert = invert;
		wallpaperService.handler.post(new Runnable(){public void run() {
			AlpsUnityInterface.wallpaperService.startScrolling();
		}});
	}
	
	static float homescreenOffset = 0.5f;
	static float homescreenScale = 1.0f;
	public static void useHomescreenScrolling(float offset, float scale) {
		AlpsUnityInterface.scrollMode = 1;
		AlpsUnityInterface.homescreenOffset = offset;
		AlpsUnityInterface.homescreenScale = scale;
		wallpaperService.handler.post(new Runnable(){public void run() {
			AlpsUnityInterface.wallpaperService.startScrolling();
		}});
	}
}
