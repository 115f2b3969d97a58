// Stand-in for the Google Mobile Ads SDK's AdListener (ads are not rebuilt here): only the
// callbacks the app overrides, all empty. a() is the ad-loaded callback.
package com.google.android.gms.ads;

public class AdListener {

	public void a() {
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
