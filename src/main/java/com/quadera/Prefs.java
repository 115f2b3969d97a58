/*
 * Settings screen for choosing the wallpaper image. On opening, it marks the stored index as the
 * current choice in the list. When the user picks an entry, the index is saved through AppData,
 * the shared flag and resource id in GifLiveWallPaper are updated, and an interstitial ad is
 * requested, which InterstitialListener shows once it has loaded. The list preference also keeps
 * its own value in a separate "myPrefs" file, but the wallpaper engine reads only the AppData
 * copy.
 */
package com.quadera;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Prefs extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * The list of background choices, found by its key exactly as spelled in the prefs resource.
	 */
	public ListPreference backgroundPreference;

	/**
	 * Replaced on every selection; InterstitialListener reads this field to show the ad once it
	 * has loaded.
	 */
	InterstitialAd interstitialAd;

	/**
	 * Registered in onCreate but ignores every change; selections are handled by the listener on
	 * backgroundPreference instead.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before addPreferencesFromResource so the preferences read and write "myPrefs"
		// rather than the default file.
		getPreferenceManager().setSharedPreferencesName("myPrefs");

		addPreferencesFromResource(R.xml.prefs);
		getPreferenceManager().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		backgroundPreference = (ListPreference) findPreference("bakground_images");
		// List values are strings, so the stored index becomes text; for example, 3 becomes "3".
		// Any exception while setting it is swallowed and leaves the list as it was.
		try {
			backgroundPreference.setValue(""
					+ AppData.getSelectedIndex());
		} catch (Exception ex) {

		}
		backgroundPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				// Throws NumberFormatException if an entry value is not a whole number. The index
				// is saved first because each branch below reads it back through AppData.
				AppData.setSelectedIndex(Integer.parseInt(newValue.toString()));
				// Tells the running wallpaper that the selection changed; the engine clears the
				// flag on its next frame.
				GifLiveWallPaper.settingsChanged=true;
				// Every branch makes the same ad request and differs only in the resource chosen,
				// using the same mapping as the wallpaper engine; for example, "7" selects
				// snow_rose_8.
				if (AppData.getSelectedIndex() != 0) {
					if (AppData.getSelectedIndex() == 1) {
						// A new ad object is created for each selection, given its unit id from
						// resources, asked to load, and then given a listener that shows it.
						interstitialAd = new InterstitialAd(
								Prefs.this);
						interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_id));
						interstitialAd.loadAd(new AdRequest.Builder().build());
						interstitialAd.setAdListener(new InterstitialListener(Prefs.this,
								Prefs.this));
						// A running engine reads this static field on its next frame, so the new
						// image shows within about 40 ms while visible.
						GifLiveWallPaper.wallpaperResId = R.raw.snow_rose_2;
					} else if (AppData.getSelectedIndex() == 2) {
						interstitialAd = new InterstitialAd(
								Prefs.this);
						interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_id));
						interstitialAd.loadAd(new AdRequest.Builder().build());
						interstitialAd.setAdListener(new InterstitialListener(Prefs.this,
								Prefs.this));
						GifLiveWallPaper.wallpaperResId = R.raw.snow_rose_3;
					} else if (AppData.getSelectedIndex() == 3) {
						interstitialAd = new InterstitialAd(
								Prefs.this);
						interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_id));
						interstitialAd.loadAd(new AdRequest.Builder().build());
						interstitialAd.setAdListener(new InterstitialListener(Prefs.this,
								Prefs.this));
						GifLiveWallPaper.wallpaperResId = R.raw.snow_rose_4;
					} else if (AppData.getSelectedIndex() == 4) {
						interstitialAd = new InterstitialAd(
								Prefs.this);
						interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_id));
						interstitialAd.loadAd(new AdRequest.Builder().build());
						interstitialAd.setAdListener(new InterstitialListener(Prefs.this,
								Prefs.this));
						GifLiveWallPaper.wallpaperResId = R.raw.snow_rose_5;
					} else if (AppData.getSelectedIndex() == 5) {
						interstitialAd = new InterstitialAd(
								Prefs.this);
						interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_id));
						interstitialAd.loadAd(new AdRequest.Builder().build());
						interstitialAd.setAdListener(new InterstitialListener(Prefs.this,
								Prefs.this));
						GifLiveWallPaper.wallpaperResId = R.raw.snow_rose_6;
					} else if (AppData.getSelectedIndex() == 6) {
						interstitialAd = new InterstitialAd(
								Prefs.this);
						interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_id));
						interstitialAd.loadAd(new AdRequest.Builder().build());
						interstitialAd.setAdListener(new InterstitialListener(Prefs.this,
								Prefs.this));
						GifLiveWallPaper.wallpaperResId = R.raw.snow_rose_7;
					} else if (AppData.getSelectedIndex() == 7) {
						interstitialAd = new InterstitialAd(
								Prefs.this);
						interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_id));
						interstitialAd.loadAd(new AdRequest.Builder().build());
						interstitialAd.setAdListener(new InterstitialListener(Prefs.this,
								Prefs.this));
						GifLiveWallPaper.wallpaperResId = R.raw.snow_rose_8;
					} else if (AppData.getSelectedIndex() == 8) {
						interstitialAd = new InterstitialAd(
								Prefs.this);
						interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_id));
						interstitialAd.loadAd(new AdRequest.Builder().build());
						interstitialAd.setAdListener(new InterstitialListener(Prefs.this,
								Prefs.this));
						GifLiveWallPaper.wallpaperResId = R.raw.snow_rose_9;
					} else if (AppData.getSelectedIndex() == 9) {
						interstitialAd = new InterstitialAd(
								Prefs.this);
						interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_id));
						interstitialAd.loadAd(new AdRequest.Builder().build());
						interstitialAd.setAdListener(new InterstitialListener(Prefs.this,
								Prefs.this));
						GifLiveWallPaper.wallpaperResId = R.raw.snow_rose_10;
					} else {
						interstitialAd = new InterstitialAd(
								Prefs.this);
						interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_id));
						interstitialAd.loadAd(new AdRequest.Builder().build());
						interstitialAd.setAdListener(new InterstitialListener(Prefs.this,
								Prefs.this));
						GifLiveWallPaper.wallpaperResId = R.raw.snow_rose_1;
					}
				} else {
					interstitialAd = new InterstitialAd(
							Prefs.this);
					interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_id));
					interstitialAd.loadAd(new AdRequest.Builder().build());
					interstitialAd.setAdListener(new InterstitialListener(Prefs.this,
							Prefs.this));
					GifLiveWallPaper.wallpaperResId = R.raw.snow_rose_1;
				}

				// Returning true lets the list preference accept and store the new value.
				return true;
			}
		});
	}

}
