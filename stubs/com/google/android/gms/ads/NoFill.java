/*
 * Part of the ad service stand-in: what AdView and InterstitialAd share. It keeps the listener set
 * last and answers every load, on the main thread, with a load that no ad filled.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFill {

	private static final int ERROR_CODE_NO_FILL = 3;

	AdListener listener;

	/**
	 * The listener is read when the message runs, so one set right after loadAd still hears it.
	 */
	void load() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
				}
			}
		});
	}
}
