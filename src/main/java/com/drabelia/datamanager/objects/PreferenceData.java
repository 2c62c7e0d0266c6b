/*
 * Wraps Android SharedPreferences so that callers read and write single typed values by key in one
 * private preferences file. Each call opens the file by name, and each setter writes through an
 * editor and commits at once, so nothing is cached between calls. The key constants name the
 * first-run and premium flags, usage totals, and the limit flags kept separately for cellular and
 * wifi. Getters return a fixed default when a key is absent.
 */
package com.drabelia.datamanager.objects;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Data container class for shared preferences.
 *
 */
public class PreferenceData {

	/**
	 * Every method here uses this file name, so all keys share one namespace.
	 */
	public static final String PREFS_SETTINGS = "dataManagementSettings";
	public static final String KEY_IS_FIRST_TIME = "isFirstTime";
	public static final String KEY_IS_PREMIUM = "isPremium";


	public static final String KEY_TOTAL_USAGE = "totalUsage";
	public static final String KEY_WIFI_USAGE = "wifiUsage";
	public static final String KEY_MOBILE_USAGE = "mobileUsage";


	public static final String KEY_TODAY_TOTAL_USAGE = "todayTotalUsage";
	public static final String KEY_TODAY_MOBILE_USAGE = "todayMobileUsage";
	public static final String KEY_TODAY_WIFI_USAGE = "todayWifiUsage";

	public static final String KEY_LAST_TOTAL_USAGE = "lastTotalUsage";
	public static final String KEY_LAST_MOBILE_USAGE = "lastMobileUsage";
	public static final String KEY_LAST_WIFI_USAGE = "lastWifiUsage";


	/**
	 * Flags for limits already reached, split into cellular and wifi, and into plan, app and 90
	 * variants.
	 */
	public static final String KEY_PLAN_LIMIT_REACHED_CELLULAR = "planLimitReachedCellular";
	public static final String KEY_APP_LIMIT_REACHED_CELLULAR = "appLimitReachedCellular";
	public static final String KEY_90_LIMIT_REACHED_CELLULAR = "90LimitReachedCellular";
	
	public static final String KEY_PLAN_LIMIT_REACHED_WIFI = "planLimitReachedWifi";
	public static final String KEY_APP_LIMIT_REACHED_WIFI = "appLimitReachedWifi";
	public static final String KEY_90_LIMIT_REACHED_WIFI = "90LimitReachedWifi";

	
	
	/**
	 * A second set of flags with the same split, under their own keys.
	 */
	public static final String KEY_PLAN_LIMIT_REACHED_CELLULAR_FIRST = "planLimitReachedCellularFirst";
	public static final String KEY_APP_LIMIT_REACHED_CELLULAR_FIRST = "appLimitReachedCellularFirst";
	public static final String KEY_90_LIMIT_REACHED_CELLULAR_FIRST = "90LimitReachedCellularFirst";
	
	public static final String KEY_PLAN_LIMIT_REACHED_WIFI_FIRST = "planLimitReachedWifiFirst";
	public static final String KEY_APP_LIMIT_REACHED_WIFI_FIRST = "appLimitReachedWifiFirst";
	public static final String KEY_90_LIMIT_REACHED_WIFI_FIRST = "90LimitReachedWifiFirst";
	
	
	/**
	 * Switches for background monitoring and alarms, one pair per network type.
	 */
	public static final String KEY_ENABLE_BG_MONITOR_CELLULAR = "enableBGMonitorCellular";
	public static final String KEY_ENABLE_ALARM_CELLULAR = "enableAlarmCellular";
	
	public static final String KEY_ENABLE_BG_MONITOR_WIFI = "enableBGMonitorWifi";
	public static final String KEY_ENABLE_ALARM_WIFI = "enableAlarmWifi";
	
	

	public static void setBooleanPref(String prefKey, Context context, boolean status) {

		SharedPreferences settings = context.getSharedPreferences(
				PreferenceData.PREFS_SETTINGS, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(prefKey, status);
		// commit writes before returning; its boolean result is ignored here.
		editor.commit();
	}

	public static boolean getBooleanPref(String prefKey, Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				PreferenceData.PREFS_SETTINGS, Context.MODE_PRIVATE);
		// A missing key reads as false. As with any SharedPreferences getter, a key stored under
		// another type makes this throw ClassCastException.
		return settings.getBoolean(prefKey, false);
	}

	/**
	 * Writes to this app's own file, exactly like setBooleanPref.
	 */
	public static void setGlobalBooleanPref(String prefKey, Context context, boolean status) {

		SharedPreferences settings = context.getSharedPreferences(
				PreferenceData.PREFS_SETTINGS, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(prefKey, status);
		editor.commit();
	}

	/**
	 * Reads a boolean from the same-named preferences file of the package given by name, reached
	 * through that package's context.
	 */
	public static boolean getGlobalBooleanPref(String package_name,String prefKey, Context context) {
		boolean result=false;
		try {
			Context otherAppsContext = context.createPackageContext(package_name , 0);
			SharedPreferences settings = otherAppsContext.getSharedPreferences(PreferenceData.PREFS_SETTINGS, Context.MODE_PRIVATE);
			result=settings.getBoolean(prefKey, false);

		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package name is caught, so the result is false, the same as an absent
			// key.
			e.printStackTrace();
			result = false;
		}

		return result;
	}
	
	public static void setIntPref(String prefKey, Context context, int value) {
		SharedPreferences settings = context.getSharedPreferences(
				PreferenceData.PREFS_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(prefKey, value);
		editor.commit();
	}

	public static int getIntPref(String prefKey, Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				PreferenceData.PREFS_SETTINGS, Context.MODE_PRIVATE);
		// A missing key reads as 0, so an absent int cannot be told apart from a stored zero.
		return settings.getInt(prefKey, 0);
	}

	public static void setStringPref(String prefKey, Context context, String value) {
		SharedPreferences settings = context.getSharedPreferences(
				PreferenceData.PREFS_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(prefKey, value);
		editor.commit();
	}

	public static String getStringPref(String prefKey, Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				PreferenceData.PREFS_SETTINGS, Context.MODE_PRIVATE);
		// A missing key reads as null, so callers must handle null.
		return settings.getString(prefKey, null);
	}

	/**
	 * Removes every key in the file, flags and usage totals alike.
	 */
	public static void clearPreference(Context context) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(
				PreferenceData.PREFS_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.clear();
		editor.commit();
	}

	public static void setLongPref(String prefKey, Context context, long value) {
		SharedPreferences settings = context.getSharedPreferences(
				PreferenceData.PREFS_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(prefKey, value);
		editor.commit();
	}

	public static long getLongPref(String prefKey, Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				PreferenceData.PREFS_SETTINGS, Context.MODE_PRIVATE);
		// A missing key reads as 0L.
		return settings.getLong(prefKey, 0L);
	}
}
