// Stand-in for the payment SDK's TelephonyInfo (not available): SIM slots and states from TelephonyManager.
package com.ma.paymentsdk.utilities;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class TelephonyInfo {

    private static TelephonyInfo instance;
    private TelephonyManager telephonyManager;

    private TelephonyInfo(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static TelephonyInfo getInstance(Context context) {
        if (instance == null) {
            instance = new TelephonyInfo(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isDualSIM() {
        return Build.VERSION.SDK_INT >= 23 && telephonyManager.getPhoneCount() > 1;
    }

    public boolean isSIM1Ready() {
        return isSimReady(0);
    }

    public boolean isSIM2Ready() {
        return isSimReady(1);
    }

    private boolean isSimReady(int slot) {
        if (Build.VERSION.SDK_INT >= 26) {
            return telephonyManager.getSimState(slot) == TelephonyManager.SIM_STATE_READY;
        }
        return slot == 0 && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
