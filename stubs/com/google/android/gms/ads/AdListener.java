/*
 * Stand-in for the ad service's listener (com.google.android.gms.ads), which can't be had here.
 * It loads no ad: the stand-in AdView and InterstitialAd only ever call onAdFailedToLoad.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
