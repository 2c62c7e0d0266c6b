// Stand-in for the payment SDK's preference store (not available): string and boolean values in the SDK's own
// SharedPreferences file. "purchaseStatus" is only set by the SDK's billing code (or a test's own call).
package com.ma.paymentsdk.utilities;

import android.content.Context;
import android.content.SharedPreferences;

public class MobileArts_PreferenceData {

    private static final String PREFS_FILE = "MobileArts_PaymentSDK";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    public static void setStringPref(String key, Context context, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getStringPref(String key, Context context) {
        return prefs(context).getString(key, null);
    }

    public static void setBooleanPref(String key, Context context, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanPref(String key, Context context) {
        return prefs(context).getBoolean(key, false);
    }

    public static void setPurchaseStatus(String key, Context context, boolean value) {
        setBooleanPref(key, context, value);
    }
}
