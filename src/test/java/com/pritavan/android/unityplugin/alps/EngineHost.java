package com.pritavan.android.unityplugin.alps;

import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

import sun.misc.Unsafe;

/**
 * Plays the system's part for a wallpaper engine under Robolectric, which cannot attach one the
 * system's way, and records what the Unity player stand-in prints.
 */
class EngineHost {

	/** Gives the engine what attach would, so that isPreview() answers. */
	static WallpaperService.Engine attach(WallpaperService.Engine engine, boolean preview) throws Exception {
		Field unsafeField = Unsafe.class.getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Class<?> wrapperClass = Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper");
		Object wrapper = ((Unsafe) unsafeField.get(null)).allocateInstance(wrapperClass);
		Field isPreview = wrapperClass.getDeclaredField("mIsPreview");
		isPreview.setAccessible(true);
		isPreview.setBoolean(wrapper, preview);
		Field engineWrapper = WallpaperService.Engine.class.getDeclaredField("mIWallpaperEngine");
		engineWrapper.setAccessible(true);
		engineWrapper.set(engine, wrapper);
		return engine;
	}

	/** A horizontal drag from x, moving step pixels every 10 ms, ended by a lift. */
	static void drag(WallpaperService.Engine engine, float x, float step, int moves) {
		long down = SystemClock.uptimeMillis();
		engine.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 100, 0));
		for (int i = 1; i <= moves; i++) {
			engine.onTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, x + step * i, 100, 0));
		}
		engine.onTouchEvent(MotionEvent.obtain(down, down + 10 * moves, MotionEvent.ACTION_UP, x + step * moves, 100, 0));
	}

	/** Runs the main looper for count frames of 16 ms; the frame loop reposts itself forever. */
	static void frames(int count) {
		for (int i = 0; i < count; i++) ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
	}

	private static final PrintStream console = System.out;
	private static ByteArrayOutputStream recorded;

	/** Starts recording standard output, still passing it on to the console. */
	static void record() {
		recorded = new ByteArrayOutputStream() {
			@Override public synchronized void write(byte[] b, int off, int len) {
				super.write(b, off, len);
				console.write(b, off, len);
			}
		};
		System.setOut(new PrintStream(recorded, true));
	}

	/** What was printed since record(), and starts afresh. */
	static String recorded() {
		String text = recorded.toString();
		recorded.reset();
		return text;
	}
}
