/*
 * Ad listener that shows the interstitial held by the given Prefs activity once it has loaded;
 * load failures are only passed on to the superclass.
 */
package com.quadera;

import android.content.Context;

final class InterstitialListener extends BaseAdListener {

	final Prefs prefs;

	InterstitialListener(Prefs prefs, Context context) {
		super(context);
		this.prefs = prefs;
	}

	@Override
	public void onAdLoaded() {
		super.onAdLoaded();
		// isLoaded is checked before show, so calling show on an ad that is not ready is avoided.
		if (this.prefs.interstitialAd.isLoaded()) {
			this.prefs.interstitialAd.show();
		}

	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		super.onAdFailedToLoad(errorCode);

	}

}
