// Stand-in for the payment SDK's BroadcastEvents (not available): each payment step is announced as the local
// broadcast "Payment_SDK_Events" with the event in "PAYMENT_EVENT" and, for errors, the reason in "ERROR_MSG".
package com.ma.paymentsdk.objects;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class BroadcastEvents {

    private static void send(Context context, String event, String errorMessage) {
        Intent intent = new Intent("Payment_SDK_Events");
        intent.putExtra("PAYMENT_EVENT", event);
        if (errorMessage != null) {
            intent.putExtra("ERROR_MSG", errorMessage);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendLimitedVersion(Context context) {
        send(context, "LIMITED_VERSION", null);
    }

    public static void sendMO(Context context) {
        send(context, "MO", null);
    }

    public static void sendMO_ERROR(Context context, String errorMessage) {
        send(context, "MO_ERROR", errorMessage);
    }

    public static void sendMT(Context context) {
        send(context, "MT", null);
    }

    public static void sendMT_ERROR(Context context, String errorMessage) {
        send(context, "MT_ERROR", errorMessage);
    }

    public static void sendOTP(Context context) {
        send(context, "OTP", null);
    }

    public static void sendOTP_ERROR(Context context, String errorMessage) {
        send(context, "OTP_ERROR", errorMessage);
    }

    public static void sendVCODE(Context context) {
        send(context, "VCODE", null);
    }

    public static void sendVCODE_ERROR(Context context, String errorMessage) {
        send(context, "VCODE_ERROR", errorMessage);
    }
}
