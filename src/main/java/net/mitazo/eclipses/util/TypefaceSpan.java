/*
 * A text span that measures and draws its text in a font loaded from the app's assets under
 * fonts/, in a given color that defaults to white. Typefaces are kept in a static cache shared by
 * every instance, so spans built for one font name reuse one Typeface.
 */
package net.mitazo.eclipses.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * 폰트를 설정하기 위한 span class
 *
 */
public class TypefaceSpan extends MetricAffectingSpan {

	/**
	 * Holds at most 12 typefaces keyed by font name; an evicted font is reloaded from assets on a
	 * later miss.
	 */
	private static LruCache<String, Typeface> sTypefaceCache = new LruCache<String, Typeface>(12);

	private Typeface mTypeface;
	private int mColor;

	/**
	 * constructor
	 * @param context context
	 * @param typefaceName 폰트 명
	 */
	public TypefaceSpan(Context context, String typefaceName) {
		this(context, typefaceName, Color.WHITE);
	}
	/**
	 * constructor
	 * @param context context
	 * @param typefaceName 폰트 명 
	 * @param color font color
	 */
	public TypefaceSpan(Context context, String typefaceName, int color) {
		mTypeface = sTypefaceCache.get(typefaceName);
		if (mTypeface == null) {
			mTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), String.format("fonts/%s", typefaceName));
			sTypefaceCache.put(typefaceName, mTypeface);
		}
		mColor = color;
	}

	@Override
	public void updateMeasureState(TextPaint p) {
		p.setColor(mColor);
		p.setTypeface(mTypeface);
		// Measure and draw states get the same typeface and flags, so the measured width matches
		// what is drawn.
		p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		tp.setColor(mColor);
		tp.setTypeface(mTypeface);
		tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}
}
