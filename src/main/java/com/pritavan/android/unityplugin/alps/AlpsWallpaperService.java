/*
 * Runs a Unity player as a live wallpaper and turns touch input or launcher offsets into a shared
 * scroll position that Unity reads. One static UnityPlayer serves every engine, and activeSurface
 * marks the engine whose surface currently drives it, so a preview and the home screen copy do not
 * fight over it. In freeform mode, drags move the position directly and a fling starts a Scroller.
 * A Choreographer frame callback then keeps advancing the position, blending the fling into a
 * constant drift when inertia is on. In home screen mode, launcher offset changes set the position
 * instead.
 */
package com.pritavan.android.unityplugin.alps;

import android.content.res.Configuration;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.TypedValue;
import android.view.Choreographer;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.VelocityTracker;
import android.widget.Scroller;

import com.unity3d.player.UnityPlayer;

public class AlpsWallpaperService extends WallpaperService {

	private GestureDetector gestureDetector;
	private GestureDetector.SimpleOnGestureListener gestureListener;
	private Scroller scroller;
	private float pixelScale;
	private float lastScrollX;

	private UnityPlayer unityPlayer;
	private Surface activeSurface;
	private static UnityPlayer sharedPlayer;

	Handler handler;
	
	private long startTime;
	private long scrollDuration;
	private long lastFrameTime;
	/**
	 * This is the drift per second before freeformSpeed is applied. Its sign sets the drift
	 * direction, and the code only ever sets it to +0.02 or -0.02.
	 */
	private float scrollSpeed = 0.02f;
	
	private class AlpsWallpaperEngine extends WallpaperService.Engine {

		private Surface surface;

		public AlpsWallpaperEngine() {
			setTouchEventsEnabled(true);
		}
		
		@Override public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			if (AlpsUnityInterface.scrollMode == 1) {
				// Maps launcher offset 0..1 onto a window of width homescreenScale centred on
				// homescreenOffset. With offset 0.5 and scale 1, xOffset 0 gives 0 and xOffset 1
				// gives 1.
				AlpsUnityInterface.scrollPosition = AlpsUnityInterface.homescreenOffset + (- AlpsUnityInterface.homescreenScale / 2.0f) + (xOffset * AlpsUnityInterface.homescreenScale);
				UnityPlayer.UnitySendMessage("ALPS", "onScrollChanged", "");
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			// Only the engine that owns the player pushes its new size and surface, so a hidden
			// copy cannot take over the display.
			if (activeSurface == surface) {
				UnityPlayer.UnitySendMessage("ALPS", "onSizeChanged", width+":"+height);
				unityPlayer.displayChanged(0, holder.getSurface());
				unityPlayer.resume();
			}
		}
		
		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			activeSurface = surface = holder.getSurface();
			unityPlayer.displayChanged(0, holder.getSurface());
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// The player is detached only if this engine's surface is the one it draws to; the
			// field is cleared either way.
			if (activeSurface == surface) unityPlayer.displayChanged(0, null);
			surface = null;
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			gestureDetector.onTouchEvent(event);
			// Lifting the finger restarts the frame loop in inertia mode, so the drift resumes and
			// blends with any fling this gesture started; without inertia the fling's frames run on.
			if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				if (AlpsUnityInterface.scrollMode == 0 && AlpsUnityInterface.freeformInertia) {
					Choreographer.getInstance().removeFrameCallback(AlpsWallpaperService.this.frameCallback);
					AlpsWallpaperService.this.startTime = System.currentTimeMillis();
					AlpsWallpaperService.this.scrollDuration = scroller.getDuration();
					AlpsWallpaperService.this.lastFrameTime = 0;
					Choreographer.getInstance().postFrameCallback(AlpsWallpaperService.this.frameCallback);
				}
			}
			if (activeSurface == surface) unityPlayer.onTouchEvent(event);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			if (visible) {
				activeSurface = surface;
				unityPlayer.displayChanged(0, surface);
				unityPlayer.windowFocusChanged(true);
				unityPlayer.resume();
				Choreographer.getInstance().removeFrameCallback(AlpsWallpaperService.this.frameCallback);
				if (AlpsUnityInterface.scrollMode == 0 && AlpsUnityInterface.freeformInertia) {
					AlpsWallpaperService.this.startTime = System.currentTimeMillis();
					AlpsWallpaperService.this.scrollDuration = scroller.getDuration();
					AlpsWallpaperService.this.lastFrameTime = 0;
					Choreographer.getInstance().postFrameCallback(AlpsWallpaperService.this.frameCallback);
				}
			} else if (activeSurface == surface && !isPreview()) {
				unityPlayer.windowFocusChanged(false);
				unityPlayer.pause();
				Choreographer.getInstance().removeFrameCallback(AlpsWallpaperService.this.frameCallback);
			}
		}
	}
	
	private Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
		@Override
		public void doFrame(long frameTimeNanos) {
			// The callback reposts itself while a fling is running or while freeform inertia is
			// on, so in inertia mode it runs until it is removed.
			if (!scroller.isFinished() || (AlpsUnityInterface.scrollMode == 0 && AlpsUnityInterface.freeformInertia)) {
				if (AlpsUnityInterface.scrollMode == 0 && AlpsUnityInterface.freeformInertia) {
					long thisTime = System.currentTimeMillis();
					// The first frame after lastFrameTime is reset only records the time, because
					// there is no previous frame to measure against.
					if (lastFrameTime != 0) {
						// Blend the fling movement into the constant automatic scroll over the fling duration
						float scrollLerp = Math.min(1.0f, (float)(thisTime - startTime) / scrollDuration);
						// Example: a 16 ms frame with freeformSpeed 0.5 gives 0.02 * 0.5 * 0.016 *
						// 2 = 0.00032 of drift. If 250 ms of a 1000 ms fling have passed,
						// scrollLerp is 0.25, so the step is 75% of the fling delta plus 25% of
						// that drift.
						float driftScroll = scrollSpeed * AlpsUnityInterface.freeformSpeed * ((thisTime - lastFrameTime) / 1000.0f) * 2.0f;
						float flingScroll = 0.0f;
						// The fling delta is read only while the scroller is mid-animation. After
						// that, flingScroll stays 0 and the drift alone moves the position.
						if (!scroller.isFinished() && scroller.timePassed() >= 0 && scroller.timePassed() < scroller.getDuration()) {
								scroller.computeScrollOffset();
								flingScroll = pixelScale * AlpsUnityInterface.freeformScale * (scroller.getCurrX() - lastScrollX) * 2.0f;
								lastScrollX = scroller.getCurrX();
						}
						AlpsUnityInterface.scrollPosition = (flingScroll * (1.0f - scrollLerp)) + (driftScroll * scrollLerp) + AlpsUnityInterface.scrollPosition;
						UnityPlayer.UnitySendMessage("ALPS", "onScrollChanged", "");
					}
					lastFrameTime = thisTime;
				} else {
					// Without inertia only the fling's own movement is applied, and the loop ends
					// once the scroller finishes.
					scroller.computeScrollOffset();
					AlpsUnityInterface.scrollPosition += pixelScale * AlpsUnityInterface.freeformScale * (scroller.getCurrX() - lastScrollX) * 2.0f;
					lastScrollX = scroller.getCurrX();
				}
				UnityPlayer.UnitySendMessage("ALPS", "onScrollChanged", "");
				Choreographer.getInstance().postFrameCallback(this);
			}
		}
	};
	
	/**
	 * Called through the handler after Unity changes the mode. It stops the loop and restarts it
	 * only for freeform mode with inertia.
	 */
	public void startScrolling() {
		Choreographer.getInstance().removeFrameCallback(frameCallback);
		if (AlpsUnityInterface.scrollMode == 0 && AlpsUnityInterface.freeformInertia) {
			lastFrameTime = 0;
			startTime = System.currentTimeMillis();
			scrollDuration = scroller.getDuration();
			// With invert on, the current drift direction is kept; with it off, the drift is reset
			// to positive.
			scrollSpeed = (AlpsUnityInterface.freeformInvert ? Math.signum(scrollSpeed) : 1.0f) * 0.02f;
			Choreographer.getInstance().postFrameCallback(frameCallback);
		}
	}
	
	@Override public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		unityPlayer.configurationChanged(newConfig);
		unityPlayer.resume();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		handler = new Handler();
		
		AlpsUnityInterface.registerWallpaperService(this);

		// Converts pixels to scroll units. On a display with density 2, one dip is 2 px, so
		// pixelScale is 2 / 200000 = 0.00001.
		pixelScale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()) / 200000.0f;
		
		gestureListener = new GestureDetector.SimpleOnGestureListener() {
			private VelocityTracker velocityTracker = VelocityTracker.obtain();
			private float accumulatedOffset;
			
			@Override
			public boolean onDown(MotionEvent e) {
				Choreographer.getInstance().removeFrameCallback(AlpsWallpaperService.this.frameCallback);
				if (AlpsUnityInterface.scrollMode == 0) {
					if (velocityTracker != null) velocityTracker.recycle();
					velocityTracker = VelocityTracker.obtain();
					accumulatedOffset = 0;
					lastFrameTime = 0;
				}
				return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (AlpsUnityInterface.scrollMode == 0) {

					// The detector's velocityX is ignored. Velocity comes instead from the tracker
					// fed with clamped positions, in pixels per second, so a fling matches the
					// clamped drag.
					velocityTracker.computeCurrentVelocity(1000);
					float velocity = velocityTracker.getXVelocity();
					if (velocity != 0) scrollSpeed = (AlpsUnityInterface.freeformInvert ? Math.signum(velocity) : 1.0f) * 0.02f;
					lastScrollX = 0;
					scroller.abortAnimation();
					// Unbounded limits let the fling run its natural length, and lastScrollX was
					// zeroed to match the fling's start at 0.
					scroller.fling(0, 0, (int)velocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
					startTime = System.currentTimeMillis();
					scrollDuration = scroller.getDuration();
					velocityTracker.recycle();
					velocityTracker = null;

					Choreographer.getInstance().removeFrameCallback(AlpsWallpaperService.this.frameCallback);
					Choreographer.getInstance().postFrameCallback(AlpsWallpaperService.this.frameCallback);

				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (AlpsUnityInterface.scrollMode == 0) {
					// Clamp the per-event distance, then feed the clamped path to the velocity tracker
					float distance = Math.min(0.0015f / pixelScale, Math.abs(distanceX)) * Math.signum(distanceX);
					AlpsUnityInterface.scrollPosition += pixelScale * AlpsUnityInterface.freeformScale * distance * 2.0f;
					accumulatedOffset += distance;
					// Moves a copy of the event so its x equals the summed clamped distance, giving
					// the tracker a path built only from clamped steps; Unity still gets the original.
					MotionEvent clamped = MotionEvent.obtain(e2);
					clamped.offsetLocation(-e2.getX()+accumulatedOffset, 0);
					velocityTracker.addMovement(clamped);
					clamped.recycle();
					UnityPlayer.UnitySendMessage("ALPS", "onScrollChanged", "");
				}
				return true;
			}
		};

		gestureDetector = new GestureDetector(this, gestureListener);
		scroller = new Scroller(this);

		// The player is created once per process and reused by later service instances, which is
		// why onDestroy only pauses it.
		if (sharedPlayer == null) {
			sharedPlayer = new UnityPlayer(getApplicationContext());
			int glesMode = sharedPlayer.getSettings().getInt("gles_mode", 1);
			sharedPlayer.init(glesMode, false);
		}
		unityPlayer = sharedPlayer;
	}

	@Override
	public Engine onCreateEngine() {
		return new AlpsWallpaperEngine();
	}

	@Override public void onDestroy() {
		super.onDestroy();
		unityPlayer.pause();
		Choreographer.getInstance().removeFrameCallback(frameCallback);
		AlpsUnityInterface.wallpaperService = null;
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		unityPlayer.lowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		if (level == TRIM_MEMORY_RUNNING_CRITICAL) unityPlayer.lowMemory();
	}

}
