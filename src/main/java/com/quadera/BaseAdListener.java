/*
 * Gives the app's ad listeners one final Context field, set once when each listener is built.
 */
package com.quadera;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

/**
 * Plain base of the app's ad listeners: keeps the Context; the callbacks do nothing here.
 */
class BaseAdListener extends AdListener {

	final Context context;

	BaseAdListener(Context context) {
		this.context = context;
	}
}
