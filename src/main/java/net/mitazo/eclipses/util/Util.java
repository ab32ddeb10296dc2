package net.mitazo.eclipses.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Helpers shared by the lists, the detail and the widget: the app font, the interstitial interval
 * and the app's version code.
 */
public class Util {

	/**
	 * The app font, a file under assets/fonts/.
	 */
	public static final String APP_FONT = "DejaVuSans.ttf";

	/**
	 * An interstitial is asked for at most once an hour.
	 */
	private static final long INTERSTITIAL_INTERVAL = 60 * 60 * 1000L;

	/**
	 * Loaded on first use and kept for the life of the process.
	 */
	private static Typeface sAppFont;

	/**
	 * Sets the app font on every TextView of the view tree, the view itself included.
	 */
	public static void applyFont(Context context, View view) {
		if (view instanceof TextView) {
			((TextView)view).setTypeface(getApplicationFont(context));
		}
		else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup)view;
			for (int i = 0; i < group.getChildCount(); i++) {
				applyFont(context, group.getChildAt(i));
			}
		}
	}

	public static Typeface getApplicationFont(Context context) {
		if (sAppFont == null) {
			sAppFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/" + APP_FONT);
		}
		return sAppFont;
	}

	/**
	 * True when at least INTERSTITIAL_INTERVAL has passed since the last request; requires
	 * PreferencesUtil.init to have run.
	 */
	public static boolean showInterstitialAd() {
		return System.currentTimeMillis() - PreferencesUtil.instance().getLastAdRequestTime() >= INTERSTITIAL_INTERVAL;
	}

	public static void updateLastAdRequestTime() {
		PreferencesUtil.instance().saveLastAdRequestTime(System.currentTimeMillis());
	}

	/**
	 * The installed package's versionCode, or 0 when it can't be read.
	 */
	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
