/*
 * Stand-in for the ad service's full-screen ad (com.google.android.gms.ads), which can't be had
 * here. It loads no ad: isLoaded stays false and its listener is told the load failed.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	private final NoFill ads = new NoFill();

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
		ads.load();
	}

	public void setAdListener(AdListener listener) {
		ads.listener = listener;
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
