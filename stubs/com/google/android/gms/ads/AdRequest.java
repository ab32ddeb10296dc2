/*
 * Stand-in for the ad service's request (com.google.android.gms.ads), which can't be had here.
 * A request asks for nothing: every load fails with no fill.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "emulator";

	/** The error code given when no ad was filled, which is every time here. */
	static final int ERROR_CODE_NO_FILL = 3;

	/**
	 * Tells a listener, on the main thread, that no ad loaded. It is read when the message runs, so
	 * a listener set right after loadAd still hears it.
	 */
	static void failLater(final AdListenerHolder holder) {
		new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AdListener listener = holder.getAdListener();
				if (listener != null) {
					listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
				}
			}
		});
	}

	/** What the stand-in AdView and InterstitialAd share: the listener set last. */
	interface AdListenerHolder {
		AdListener getAdListener();
	}

	public static final class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
