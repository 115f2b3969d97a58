/*
 * Robolectric tests that drive the wallpaper app as a device would, reusing Start's host steps. A
 * choice made on the settings screen is saved through AppData and becomes GifLiveWallPaper's
 * static wallpaperResId. Engines read that id and draw GIF frames into a BitmapSurface, and the
 * tests check its pixels and post count. Interstitial shows are counted through the log lines the
 * ad's show() writes.
 */
package com.quadera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.service.wallpaper.WallpaperService.Engine;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.quadera.host.Start;
import com.quadera.host.Start.BitmapSurface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * Native graphics mode makes Canvas drawing really fill the bitmaps, so assertShows can read the
 * drawn colors back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest {

	/** Index n picks snow_rose_(n+1); index 10 lies outside and falls back to snow_rose_1. */
	static final int[] GIFS = { R.raw.snow_rose_1, R.raw.snow_rose_2, R.raw.snow_rose_3, R.raw.snow_rose_4,
			R.raw.snow_rose_5, R.raw.snow_rose_6, R.raw.snow_rose_7, R.raw.snow_rose_8, R.raw.snow_rose_9,
			R.raw.snow_rose_10, R.raw.snow_rose_1 };
	/**
	 * Colors expected over the whole surface: RED for snow_rose_1, GREEN for snow_rose_4 and BLUE
	 * for snow_rose_6.
	 */
	static final int RED = 0xFFFF0000, GREEN = 0xFF00C000, BLUE = 0xFF0040FF;

	/**
	 * Static fields can carry over between tests, so each test starts with snow_rose_1 and no
	 * change pending.
	 */
	@Before
	public void resetStatics() {
		GifLiveWallPaper.wallpaperResId = R.raw.snow_rose_1;
		GifLiveWallPaper.settingsChanged = false;
	}

	/**
	 * One log line under the InterstitialAd tag is written per show() call.
	 */
	private static int adsShown() {
		return ShadowLog.getLogsForTag("InterstitialAd").size();
	}

	/**
	 * Checks opposite corners of a 1080 by 1920 surface, so the frame must be stretched to cover
	 * both of them.
	 */
	private static void assertShows(BitmapSurface surface, int color) {
		assertEquals(color, surface.bitmap.getPixel(0, 0));
		assertEquals(color, surface.bitmap.getPixel(1079, 1919));
	}

	@Test
	public void wallpaperDrawsSavedGifStretchedAndDrawsAgainWhileVisible() {
		AppData.setSelectedIndex(3);
		BitmapSurface surface = new BitmapSurface(1080, 1920);
		Start.bind(surface);
		assertEquals(R.raw.snow_rose_4, GifLiveWallPaper.wallpaperResId);
		assertShows(surface, GREEN);
		// After the first frame, 40 ms of clock must bring exactly one more post.
		int posted = surface.posted;
		Start.run(40);
		assertEquals(posted + 1, surface.posted);
	}

	@Test
	public void choosingInSettingsSavesIndexPointsWallpaperAndShowsAd() throws Exception {
		Prefs prefs = Start.openSettings();
		assertEquals(10, prefs.backgroundPreference.getEntries().length);
		Start.pick(prefs, 3);
		assertEquals(3, AppData.getSelectedIndex());
		assertEquals(R.raw.snow_rose_4, GifLiveWallPaper.wallpaperResId);
		// The ad's load finishes on the looper while pick waits, and exactly one show follows.
		assertEquals(1, adsShown());
	}

	@Test
	public void savedIndexSurvivesRestartForNewEngineAndSettings() throws Exception {
		assertEquals(0, AppData.getSelectedIndex());
		AppData.setSelectedIndex(6);
		AppData app = (AppData) RuntimeEnvironment.getApplication();
		// The index is stored in the WallpaperPreferences file under the key NAME.
		assertEquals(6, app.getSharedPreferences("WallpaperPreferences", Context.MODE_PRIVATE).getInt("NAME", 0));
		// Running onCreate again acts as a restart, and both the settings and a new engine must
		// then find index 6.
		app.onCreate();
		assertEquals("6", Start.openSettings().backgroundPreference.getValue());
		Start.bind(new BitmapSurface(1080, 1920));
		assertEquals(R.raw.snow_rose_7, GifLiveWallPaper.wallpaperResId);
	}

	@Test
	public void adMessengerSendsLoadedMessage() {
		int[] what = { 0 };
		InterstitialAd ad = new InterstitialAd(RuntimeEnvironment.getApplication());
		ad.setAdListener(new AdMessenger(RuntimeEnvironment.getApplication(),
				new Handler(Looper.getMainLooper(), msg -> (what[0] = msg.what) != 0)));
		ad.loadAd(new AdRequest.Builder().build());
		// run(0) delivers the load that the ad posted to the main looper, and the handler then
		// records the message's what.
		Start.run(0);
		assertEquals(121, what[0]);
	}

	@Test
	public void adMessengerWithoutHandlerSendsNothing() {
		new AdMessenger(RuntimeEnvironment.getApplication(), null).onAdLoaded();
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
	}

	@Test
	public void everyIndexPicksItsGifInSettingsAndEngine() throws Exception {
		Preference.OnPreferenceChangeListener choice = Start.openSettings().backgroundPreference
				.getOnPreferenceChangeListener();
		GifLiveWallPaper service = Robolectric.buildService(GifLiveWallPaper.class).create().get();
		for (int index = 0; index < GIFS.length; index++) {
			// Zeroing the id before each call proves that this call, not an earlier one, set it.
			GifLiveWallPaper.wallpaperResId = 0;
			choice.onPreferenceChange(null, "" + index);
			assertEquals("settings, index " + index, GIFS[index], GifLiveWallPaper.wallpaperResId);
			GifLiveWallPaper.wallpaperResId = 0;
			// The engine is given no index directly, so it must read the one the listener saved.
			service.onCreateEngine();
			assertEquals("engine, index " + index, GIFS[index], GifLiveWallPaper.wallpaperResId);
		}
	}

	@Test
	public void hidingStopsFramesShowingRestartsThemDestroyingLeavesNone() {
		BitmapSurface surface = new BitmapSurface(1080, 1920);
		Engine engine = Start.bind(surface);
		Start.show(engine, false);
		// Hiding must drop the pending next-frame callback.
		assertFalse(GifLiveWallPaper.handler.hasMessagesOrCallbacks());
		int posted = surface.posted;
		Start.run(200);
		assertEquals(posted, surface.posted);
		Start.show(engine, true);
		Start.run(40);
		// Showing again draws at once and once more within 40 ms, which makes two posts.
		assertEquals(posted + 2, surface.posted);
		engine.onDestroy();
		assertFalse(GifLiveWallPaper.handler.hasMessagesOrCallbacks());
	}

	@Test
	public void choiceReachesRunningEngineOnItsNextFrame() throws Exception {
		BitmapSurface surface = new BitmapSurface(1080, 1920);
		Start.bind(surface);
		assertShows(surface, RED);
		Start.pick(Start.openSettings(), 5);
		Start.run(40);
		assertShows(surface, BLUE);
		// The engine clears the flag once it has taken up the new choice.
		assertFalse(GifLiveWallPaper.settingsChanged);
	}

	@Test
	public void onlyTheNewestLoadedAdIsShown() throws Exception {
		Preference.OnPreferenceChangeListener choice = Start.openSettings().backgroundPreference
				.getOnPreferenceChangeListener();
		choice.onPreferenceChange(null, "1");
		choice.onPreferenceChange(null, "2");
		// Both loads finish here, yet only one show may be logged.
		Start.run(0);
		assertEquals(1, adsShown());
	}
}
