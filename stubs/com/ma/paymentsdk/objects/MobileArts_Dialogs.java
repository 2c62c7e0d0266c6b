// Stand-in for the payment SDK's MobileArts_Dialogs (not available): one shared progress dialog and a plain alert.
package com.ma.paymentsdk.objects;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.ma.paymentsdk.R;
import com.ma.paymentsdk.utilities.Logcat;

public class MobileArts_Dialogs {

    private static ProgressDialog progressDialog;

    public static void createProgressDialog(Context context, String title, String message, boolean cancelable) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
    }

    public static void showProgressDialog() {
        try {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            Logcat.e("MobileArts_Dialogs", "showProgressDialog: " + e.toString());
        }
    }

    public static void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Logcat.e("MobileArts_Dialogs", "dismissProgressDialog: " + e.toString());
        }
    }

    public static void showAlertDialog(Context context, CharSequence message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
