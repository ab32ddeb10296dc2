/*
 * Stand-in for the ad service's banner view (com.google.android.gms.ads), which can't be had here.
 * A plain, empty View that layouts can inflate; it loads no ad and tells its listener so.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	private final NoFill ads = new NoFill();

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		ads.load();
	}

	public void setAdListener(AdListener listener) {
		ads.listener = listener;
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
