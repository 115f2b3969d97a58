/*
 * Live wallpaper service whose engine decodes an animated GIF raw resource, draws its current
 * frame stretched to the surface, and then reposts itself every 40 ms on a shared handler while
 * the wallpaper is visible. The resource comes from the stored selection index when an engine is
 * built. The static wallpaperResId and settingsChanged fields are shared with Prefs. Each frame
 * decodes the resource again, so a new selection shows on the next frame without recreating the
 * engine.
 */
package com.quadera;

import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.InputStream;

public class GifLiveWallPaper extends WallpaperService {

	/**
	 * Created when the class loads and shared by every engine; it runs frameRunnable, so frame
	 * drawing happens on the thread that loaded the class.
	 */
	final static Handler handler = new Handler();

	/**
	 * Read on every drawFrame and also written by Prefs, so whichever wrote last decides the next
	 * frame.
	 */
	public static int wallpaperResId = R.raw.snow_rose_1;

	public static boolean settingsChanged=false;

	@Override
	public Engine onCreateEngine() {
		// On IOException the service stops itself and null is returned.
		WallpaperEngine engine = null;
		try {
			engine = new WallpaperEngine();
		} catch (IOException e) {
			Log.w("LIVE_WALLPAPER", "Error creating WallPaperEngine", e);
			stopSelf();
		}
		return engine;
	}

	final class WallpaperEngine extends Engine {

		// internal variable
		private Movie movie;
		/**
		 * Animation length in milliseconds, used as the modulus that loops playback.
		 */
		private int movieDuration;

		/**
		 * Uptime in milliseconds when the first frame was drawn; later frame times are measured
		 * from it.
		 */
		long startTime;
		float scaleX;
		float scaleY;
		/**
		 * -1 means no frame has been drawn yet.
		 */
		int frameTime;
		private Runnable frameRunnable;
		int surfaceHeight;
		int surfaceWidth;

		public WallpaperEngine() throws IOException {
			// Index 0 maps to snow_rose_1, indexes 1 to 9 map to snow_rose_(index + 1), and any
			// other value falls back to snow_rose_1; for example, 4 selects snow_rose_5. Prefs
			// uses the same mapping, so the two must stay in step.
			if (AppData.getSelectedIndex() != 0) {
				if (AppData.getSelectedIndex() == 1) {
					wallpaperResId = R.raw.snow_rose_2;
				} else if (AppData.getSelectedIndex() == 2) {
					wallpaperResId = R.raw.snow_rose_3;
				} else if (AppData.getSelectedIndex() == 3) {
					wallpaperResId = R.raw.snow_rose_4;
				} else if (AppData.getSelectedIndex() == 4) {
					wallpaperResId = R.raw.snow_rose_5;
				} else if (AppData.getSelectedIndex() == 5) {
					wallpaperResId = R.raw.snow_rose_6;
				} else if (AppData.getSelectedIndex() == 6) {
					wallpaperResId = R.raw.snow_rose_7;
				} else if (AppData.getSelectedIndex() == 7) {
					wallpaperResId = R.raw.snow_rose_8;
				} else if (AppData.getSelectedIndex() == 8) {
					wallpaperResId = R.raw.snow_rose_9;
				} else if (AppData.getSelectedIndex() == 9) {
					wallpaperResId = R.raw.snow_rose_10;
				} else {
					wallpaperResId = R.raw.snow_rose_1;
				}
			} else {
				wallpaperResId = R.raw.snow_rose_1;
			}
			try {
				InputStream is = getResources().openRawResource(wallpaperResId);

				if (is == null) {
					throw new IOException("Unable to open R.raw.hand");
				}

				try {
					movie = Movie.decodeStream(is);
					movieDuration = movie.duration();
				} finally {
					is.close();
				}

				frameTime = -1;

				frameRunnable = new Runnable() {

					public final void run() {
						drawFrame();
					}
				};
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		@Override
		public final void onDestroy() {
			super.onDestroy();
			// Cancels any pending frame so nothing draws after the engine is destroyed.
			handler.removeCallbacks(frameRunnable);
		}

		@Override
		public final void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);

			if (visible) {
				drawFrame();
			} else {
				// drawFrame reposts only while visible, so cancelling here stops the loop until
				// the wallpaper is visible again.
				handler.removeCallbacks(frameRunnable);
			}
		}

		@Override
		public final void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);

			// Each axis is scaled separately, so the aspect ratio is not kept; a 540×960 GIF on a
			// 1080×1920 surface gets 2.0 on both axes.
			scaleX = width / (movie.width() * 1.0f);
			scaleY = height / (movie.height() * 1.0f);
			surfaceHeight = height;
			surfaceWidth = width;

			drawFrame();
		}

		@Override
		final public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {

			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
					xPixelOffset, yPixelOffset);

			// The frame is always drawn at 0,0, so the offsets only trigger a redraw.
			drawFrame();

		}

		/* Reloads the movie, draws its current frame and schedules the next one. */
		final void drawFrame() {
			// The flag is cleared on every frame because the resource is decoded again below
			// anyway.
			settingsChanged = false;
			try {
				InputStream is = getResources().openRawResource(wallpaperResId);

				if (is == null) {
					throw new IOException("Unable to open R.raw.hand");
				}

				try {
					movie = Movie.decodeStream(is);
					movieDuration = movie.duration();
				} finally {
					is.close();
				}

			} catch (Exception e) {

				e.printStackTrace();
			}

			// Recomputed because the movie was just replaced and may differ in size from the one
			// used in onSurfaceChanged.
			scaleX = surfaceWidth / (movie.width() * 1.0f);
			scaleY = surfaceHeight / (movie.height() * 1.0f);

			if (frameTime == -1) {
				// for the initial frame ...
				frameTime = 0;
				// .. remember when playback started
				startTime = SystemClock.uptimeMillis();
			} else {
				// The elapsed time wraps around the movie length; for example, 2500 ms elapsed
				// with a 1000 ms duration gives frame time 500.
				frameTime = (int) ((SystemClock.uptimeMillis() - startTime) % movieDuration);
			}

			SurfaceHolder holder = getSurfaceHolder();

			Canvas c = null;

			try {
				c = holder.lockCanvas();

				if (c != null) {
					// save and restore keep the scaling from carrying over to later drawing on
					// this canvas.
					c.save();
					c.scale(scaleX, scaleY);
					movie.setTime(frameTime);
					movie.draw(c, 0, 0);
					c.restore();
				}
			} finally {
				// The canvas is posted only if it was locked, and any error from posting is
				// ignored.
				if (c != null)
					try {
						holder.unlockCanvasAndPost(c);
					} catch (Exception e) {
					}
			}

			// Removing first leaves at most one pending callback, even when drawFrame is also
			// called from surface, visibility or offset events; 40 ms gives about 25 frames per
			// second.
			handler.removeCallbacks(frameRunnable);

			if (isVisible()) {
				handler.postDelayed(frameRunnable, 40);
			}
		}
	}
}
