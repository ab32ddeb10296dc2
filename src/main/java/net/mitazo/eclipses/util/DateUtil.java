package net.mitazo.eclipses.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 날짜 관련 데이터 변환 작업 유틸리티 
 *
 */
public class DateUtil {

	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";
	public static final String DISPLAY_SHORT_DATE_FORMAT = "d MMM yyyy";
	public static final String DISPLAY_LONG_DATE_FORMAT = "E, d MMM yyyy";
	
	/**
	 * Date Format을 변경한다
	 * 
	 * @param strDate 변환할 날짜 문자열
	 * @return 변환된 날짜 문자열
	 */
	public static String getFormattedDate(String strDate) {
		return getFormattedDate(strDate, DISPLAY_SHORT_DATE_FORMAT);
	}

	/**
	 * strDate의 Date Format을 변경시킨다.
	 * 
	 * @param strDate date String
	 * @param strFormat 변경할 format
	 * @return 날짜 형식의 문자열
	 */
	public static String getFormattedDate(String strDate, String strFormat) {
		// Stays empty when strDate fails to parse, so callers get "" rather than null.
		String rDate = "";
		// Input must match DATE_FORMAT exactly. Parsing and formatting both use the default time
		// zone, so the clock time carries through unchanged.
		SimpleDateFormat inFormat = new SimpleDateFormat(DATE_FORMAT);

		Date date;
		try {
			date = inFormat.parse(strDate);
			// An invalid strFormat pattern throws IllegalArgumentException, which this method does
			// not catch.
			SimpleDateFormat outFormat = new SimpleDateFormat(strFormat);
			rDate = outFormat.format(date);
		} catch (ParseException e) {
			Log.e(DateUtil.class.getSimpleName(), "error - ", e);
		}

		return rDate;
	}
}
