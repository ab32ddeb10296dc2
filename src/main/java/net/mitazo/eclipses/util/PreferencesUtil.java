package net.mitazo.eclipses.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * String 타입의 기본 값이 필요한 프리퍼런스 처리
 *
 */
public class PreferencesUtil {
	
	/**
	 * Values are stored as strings and parsed on read, so the defaults must stay numeric.
	 */
	public static final String PREF_LAST_AD_REQUEST_TIME = "lastadrequesttime";
	public static final String PREF_APP_VERSION = "appversion";
	
	/**
	 * "0" lets parseLong and parseInt succeed when the key has never been written.
	 */
	public static final String DEFAULT_LAST_AD_REQUEST_TIME = "0";
	public static final String DEFAULT_APP_VERSION = "0";
	
	public static final String PREF_OBJECT = "object";
	public static final String DEFAULT_OBJECT = "";
	
	private static PreferencesUtil mSingleton = new PreferencesUtil();
	/**
	 * init must run before any getter, because getPrefs reads preferences through whatever context
	 * was set last.
	 */
	private static Context mContext = null;
	
	private PreferencesUtil() {}

	/**
	 * 싱글톤 인스턴스
	 * @return PreferencesUtil
	 */
	public static PreferencesUtil instance() {
		return mSingleton;
	}

	/**
	 * 프리퍼런스에 사용할 Context 설정
	 * @param context Context
	 */
	public static void init(Context context) {
		mContext = context;
	}
	
	/**
	 * 기본 프리퍼런스
	 * @return SharedPreferences
	 */
	public SharedPreferences getPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(mContext);
	}
	
	/**
	 * 최종 앱 버전 프리퍼런스 값
	 * @return int 타입의 앱 버전 코드
	 */
	public int getLastAppVersion() {
		String lastVersionStr = getPrefs().getString(PREF_APP_VERSION, PreferencesUtil.DEFAULT_APP_VERSION);
		// A stored value that is not an int throws NumberFormatException. A missing key yields 0.
		return Integer.parseInt(lastVersionStr);
	}
	
	/**
	 * 최종 앱 버전을 프리퍼런스에 저장
	 * @param versionCode int 타입의 앱 버전 코드
	 */
	public void saveLastAppVersion(int versionCode) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putString(PREF_APP_VERSION, String.valueOf(versionCode));
		// commit writes synchronously and blocks the calling thread until the write ends.
		editor.commit();
	}
	
	/**
	 * 최종 광고 요청 시간 프리퍼런스의 값  
	 * @return long 타입의 최종 갱신 시간
	 */
	public long getLastAdRequestTime() {
		String lastTimeStr = getPrefs().getString(PREF_LAST_AD_REQUEST_TIME, PreferencesUtil.DEFAULT_LAST_AD_REQUEST_TIME);
		return Long.parseLong(lastTimeStr);
	}
	
	/**
	 * 광고 요청 시간 프리퍼런스의 값을 저장한다.
	 * @param updateTime long 타입의 갱신 시간
	 */
	public void saveLastAdRequestTime(long updateTime) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putString(PREF_LAST_AD_REQUEST_TIME, String.valueOf(updateTime));
		editor.commit();
	}
	
	/**
	 * 선택된 Object 프리퍼런스의 값  
	 * @return String 선택된 Object
	 */
	public String getObject() {
		// Empty until saveObject runs. OverflowActionProvider checks "All" for any value other
		// than "Solar" or "Lunar".
		return getPrefs().getString(PREF_OBJECT, PreferencesUtil.DEFAULT_OBJECT );
	}
	
	/**
	 * 선택된 Object를 프리퍼런스에 저장한다.
	 * @param object 선택된 Object
	 */
	public void saveObject(String object) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putString(PREF_OBJECT, object);
		editor.commit();
	}
}
