// Stand-in for the payment SDK's MobileArts_PhoneDetails (not available): device id and operator code from the platform.
package com.ma.paymentsdk.objects;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class MobileArts_PhoneDetails {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** MCC+MNC of the network, else of the SIM; "" when neither is known. */
    public static String getPLMN(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "";
        }
        String plmn = tm.getNetworkOperator();
        if (plmn == null || plmn.length() == 0) {
            plmn = tm.getSimOperator();
        }
        return plmn == null ? "" : plmn;
    }
}
