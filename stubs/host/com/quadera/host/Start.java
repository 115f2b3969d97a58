// Stand-in for the device that hosts the app: opens the wallpaper's settings entry, taps a list
// choice, and binds the wallpaper to a surface that draws into a Bitmap. Run from the README; the
// tests reuse its steps. Not picked up by the default test run.
package com.quadera.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.service.wallpaper.WallpaperService.Engine;
import android.view.Surface;
import android.view.View;

import com.android.internal.view.BaseSurfaceHolder;
import com.quadera.GifLiveWallPaper;
import com.quadera.Prefs;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/** A window surface whose frames are drawn into a Bitmap. */
	public static class BitmapSurface extends Surface {

		public final Bitmap bitmap;
		public int posted;

		public BitmapSurface(int width, int height) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return new Canvas(bitmap);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			// Only counts the frame; unlike a real Surface, it sends nothing to a display.
			posted++;
		}
	}

	/** Opens the activity that the wallpaper's meta-data names as its settings. */
	public static Prefs openSettings() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		WallpaperInfo info = new WallpaperInfo(context, context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0));
		Class<? extends Activity> settings = Class.forName(info.getSettingsActivity()).asSubclass(Activity.class);
		return (Prefs) Robolectric.buildActivity(settings).setup().get();
	}

	/** Taps the list on the settings screen and returns its dialog, laid out. */
	public static AlertDialog openList(Prefs prefs) {
		shadowOf(prefs.getListView()).performItemClick(0);
		run(100);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Taps the entry at index in the list's dialog; the dialog then closes and the choice is made. */
	public static void choose(AlertDialog list, int index) {
		shadowOf(list.getListView()).performItemClick(index);
		run(100);
	}

	public static void pick(Prefs prefs, int index) {
		choose(openList(prefs), index);
	}

	/** Lets the main looper run for the given time, as the device's clock would. */
	public static void run(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Creates the wallpaper's engine, gives it the surface and shows it. */
	public static Engine bind(BitmapSurface surface) {
		Engine engine = Robolectric.buildService(GifLiveWallPaper.class).create().get().onCreateEngine();
		BaseSurfaceHolder holder = (BaseSurfaceHolder) engine.getSurfaceHolder();
		holder.mSurface = surface;
		ReflectionHelpers.setField(Engine.class, engine, "mDrawingAllowed", true);
		// onSurfaceCreated is never called here, whereas a device calls it before
		// onSurfaceChanged.
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, surface.bitmap.getWidth(), surface.bitmap.getHeight());
		show(engine, true);
		return engine;
	}

	/** Shows or hides the engine as the wallpaper manager does. */
	public static void show(Engine engine, boolean visible) {
		ReflectionHelpers.setField(Engine.class, engine, "mReportedVisible", visible);
		engine.onVisibilityChanged(visible);
	}

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		Prefs prefs = openSettings();
		CharSequence[] entries = prefs.backgroundPreference.getEntries();
		int selected = prefs.backgroundPreference.findIndexOfValue(prefs.backgroundPreference.getValue());
		for (int i = 0; i < entries.length; i++) {
			System.out.println((i == selected ? "* " : "  ") + i + ": " + entries[i]);
		}
		AlertDialog list = openList(prefs);
		View screen = prefs.getWindow().getDecorView();
		View dialog = list.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		screen.draw(canvas);
		canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
		dialog.draw(canvas);
		save(shot, "target/settings.png");
		String choice = System.getProperty("pick");
		if (choice == null) {
			list.dismiss();
		} else {
			choose(list, Integer.parseInt(choice));
			System.out.println("picked: " + prefs.backgroundPreference.getEntry());
		}

		BitmapSurface surface = new BitmapSurface(1080, 1920);
		Engine engine = bind(surface);
		run(300);
		System.out.println("wallpaper shows " + prefs.getResources().getResourceEntryName(GifLiveWallPaper.wallpaperResId)
				+ ", " + surface.posted + " frames drawn");
		save(surface.bitmap, "target/wallpaper.png");
		engine.onDestroy();
	}

	private static void save(Bitmap bitmap, String path) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + path);
	}
}
