// Stand-in for the Google Mobile Ads SDK's InterstitialAd (ads are not rebuilt here): no network.
// loadAd finishes later on the main looper, as the real service does; the ad then counts as loaded
// and the listener set by then gets onAdLoaded(). show() only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {

	private String adUnitId;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Needs no ad unit id, unlike the SDK, which throws if loadAd comes before setAdUnitId.
	 */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(() -> {
			loaded = true;
			if (listener != null) {
				listener.onAdLoaded();
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		Log.i("InterstitialAd", "showing interstitial " + adUnitId);
	}
}
