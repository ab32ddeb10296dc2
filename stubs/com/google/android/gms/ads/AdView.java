/*
 * Stand-in for the ad service's banner view (com.google.android.gms.ads), which can't be had here.
 * A plain, empty View that layouts can inflate; it loads no ad and tells its listener so.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View implements AdRequest.AdListenerHolder {

	private AdListener adListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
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

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
