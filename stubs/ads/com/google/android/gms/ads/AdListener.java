// Stand-in for the Google Mobile Ads SDK's AdListener (ads are not rebuilt here): only the
// callbacks the app overrides, all empty. b(), c() and d() keep the names the app overrides.
package com.google.android.gms.ads;

public class AdListener {

	public void onAdLoaded() {
	}

	public void b() {
	}

	public void c() {
	}

	public void d() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
