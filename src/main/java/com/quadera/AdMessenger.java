/*
 * Passes ad-load events to a Handler: when an ad finishes loading, a Message whose what field is
 * 121 goes to the handler given in the constructor, so the receiving code must check for that same
 * value.
 */
package com.quadera;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.ads.AdListener;

/**
 * Only onAdLoaded() does anything; the other callbacks are left empty.
 */
public final class AdMessenger extends AdListener {

	private Context context;
	Handler handler;

	public AdMessenger(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public final void onAdLoaded() {
		Message msg = new Message();
		msg.what = 121;
		// With a null handler the load event is simply dropped.
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	@Override
	public final void onAdFailedToLoad(int errorCode) {

	}

	@Override
	public final void b() {

	}

	@Override
	public final void c() {

	}

	@Override
	public final void d() {

	}
}
