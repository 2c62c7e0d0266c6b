// Stand-in for the tracking SDK's Logcat (not available): logs through android.util.Log while ALLOW_LOG is set.
package com.ma.trackingsdk.Utilities;

import android.util.Log;

public class Logcat {

    public static boolean ALLOW_LOG = true;

    public static void e(String tag, String msg) {
        if (ALLOW_LOG) {
            Log.e(tag, "" + msg);
        }
    }
}
