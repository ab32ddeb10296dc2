/*
 * Stand-in for the ad service's full-screen ad (com.google.android.gms.ads), which can't be had
 * here. It loads no ad: isLoaded stays false and its listener is told the load failed.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd implements AdRequest.AdListenerHolder {

	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
		AdRequest.failLater(this);
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	@Override
	public AdListener getAdListener() {
		return adListener;
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
