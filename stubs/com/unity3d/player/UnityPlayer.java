/*
 * Stand-in for Unity's player, which is not rebuilt here. It holds only the members that the
 * wallpaper code calls, and each call prints one line naming the call and its arguments, so a run
 * shows what Unity was told.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.Surface;

public class UnityPlayer {

	private final Context context;

	public UnityPlayer(Context context) {
		this.context = context;
		System.out.println("UnityPlayer(" + context + ")");
	}

	public static void UnitySendMessage(String gameObject, String method, String argument) {
		System.out.println("UnitySendMessage(" + gameObject + ", " + method + ", " + argument + ")");
	}

	public SharedPreferences getSettings() {
		return context.getSharedPreferences("UnityPlayerSettings", Context.MODE_PRIVATE);
	}

	public void init(int glesMode, boolean trueColor) {
		System.out.println("init(" + glesMode + ", " + trueColor + ")");
	}

	public boolean displayChanged(int display, Surface surface) {
		System.out.println("displayChanged(" + display + ", " + surface + ")");
		return true;
	}

	public void resume() {
		System.out.println("resume()");
	}

	public void pause() {
		System.out.println("pause()");
	}

	public void windowFocusChanged(boolean hasFocus) {
		System.out.println("windowFocusChanged(" + hasFocus + ")");
	}

	public boolean onTouchEvent(MotionEvent event) {
		System.out.println("onTouchEvent(" + MotionEvent.actionToString(event.getActionMasked()) + ")");
		return true;
	}

	public void configurationChanged(Configuration configuration) {
		System.out.println("configurationChanged(" + configuration + ")");
	}

	public void lowMemory() {
		System.out.println("lowMemory()");
	}
}
