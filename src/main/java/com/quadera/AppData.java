/*
 * Application subclass that opens a private preferences file at startup and exposes the stored
 * wallpaper index through static accessors, which work only after onCreate has run.
 */
package com.quadera;

import android.app.Application;
import android.content.SharedPreferences;

public class AppData extends Application {

	static SharedPreferences preferences;
	static SharedPreferences.Editor preferencesEditor;

	@Override
	public void onCreate() {
		super.onCreate();

		preferences = getSharedPreferences("WallpaperPreferences",
				MODE_PRIVATE);
		preferencesEditor = preferences.edit();
	}

	public static void setSelectedIndex(int index) {
		preferencesEditor.putInt("NAME", index).commit();
	}

	public static int getSelectedIndex() {
		// Returns 0 until an index has been stored.
		return preferences.getInt("NAME", 0);
	}
}
