/*
 * Runs the app's launch sequence: it sets up Facebook app events and a shared tracker, shows a
 * splash layout, and after a short background wait decides where to go next. When online, it first
 * asks a server for a version number and may block the app behind a forced-update dialog; offline,
 * or when no update is forced, it goes straight on. Moving on sets a notification alarm and
 * payment values, then opens MainActivity directly if billing is already active, or opens the
 * billing SDK screen. In that case a local broadcast receiver forwards payment events to the
 * tracker while the SDK screen is open.
 */
package com.drabelia.datamanager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.facebook.AppEventsLogger;
import com.facebook.Settings;
import com.ma.paymentsdk.MobileArts_BillingActivity;
import com.ma.paymentsdk.objects.MobileArts_Billing;
import com.ma.paymentsdk.utilities.Logcat;
import com.ma.paymentsdk.utilities.MobileArts_JSONParser;
import com.ma.trackingsdk.MATracker;
import com.ma.trackingsdk.interfaces.EventTrackerListener;
import com.drabelia.datamanager.alarm.AlaramManger;
import com.drabelia.datamanager.objects.Globle;
import com.drabelia.datamanager.objects.Utility;

import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity {

    private static final String tag = "SplashScreenActivity";
    /**
     * Request code passed to startActivityForResult for the billing screen and checked again in
     * onActivityResult to recognise its result.
     */
    private final int BILLING_CODE = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //This call is mandatory for facebook
        Settings.sdkInitialize(getApplicationContext());
        // Any exception during setup is only logged, so in that case the splash thread is never
        // started and the activity stays on screen without moving on.
        try {
            //Logcat will not generate if its false
            Logcat.ALLOW_LOG = false;
            com.ma.trackingsdk.Utilities.Logcat.ALLOW_LOG = false;

            //Init MobileArts Tracker SDK
            Globle.maTracker = new MATracker(this);

            setContentView(R.layout.activity_splash_screen);

            // The wait runs on its own thread so the splash layout can draw while the main thread
            // stays free.
            Thread sthread = new Thread() {
                public void run() {
                    try {
                        int waited = 0;
                        // The loop sleeps while waited is 0, 100, 200 and 300, so it runs four
                        // times and gives a delay of about 400 ms.
                        while (waited <= 300) {
                            sleep(100);
                            waited += 100;
                        }
                    } catch (InterruptedException e) {
                        // An interrupted wait ends the splash early
                    } finally {
                        // The finally block means the next step runs even if the wait is
                        // interrupted. It is posted to the UI thread because both possible next
                        // steps show dialogs or start activities.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Without a connection the version check is skipped entirely.
                                if (Utility.isOnline(SplashScreenActivity.this))
                                    checkForVersion();
                                else
                                    navigateNext();
                            }
                        });
                    }
                }
            };
            sthread.start();
        } catch (Exception e) {
            Log.e("onCreate", "Exception: " + e.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //This call is mandatory for facebook
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //This call is mandatory for facebook
        AppEventsLogger.deactivateApp(this);
    }

    /**
     * Shared exit point for every path that carries on into the app.
     */
    private void navigateNext() {
        //Set an alaram for notification
        AlaramManger.setAlaramForWarning(SplashScreenActivity.this);
        Utility.setPaymentValues(SplashScreenActivity.this);

        //Check for if user payed for this subscription or not
        try {
            // If the subscription is already paid, the user goes straight to MainActivity and the
            // splash finishes. Otherwise the billing screen opens for a result, and the receiver
            // is registered only for as long as that screen is showing.
            if (MobileArts_Billing.getBillingStatus(SplashScreenActivity.this)) {
                Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                //For general MobileArts payment SDK
                Intent intent = new Intent(SplashScreenActivity.this, MobileArts_BillingActivity.class);

                //We need to call startActivityForResult() instead of startActivity()
                // to got callback when payment done sdk.
                startActivityForResult(intent, BILLING_CODE);

                //We register the receiver on demand when payment sdk is about to show
                LocalBroadcastManager.getInstance(SplashScreenActivity.this).registerReceiver(
                        mPaymentEventReceiver, new IntentFilter("Payment_SDK_Events"));
            }
        } catch (Exception e) {
            // A failure here is only logged, so the user stays on the splash screen.
            Log.e("startHomeActivity error", "" + e.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This is only reached from the billing screen. The receiver registered in navigateNext is
        // removed here before anything else.
        super.onActivityResult(requestCode, resultCode, data);

        //We unregister the receiver when payment sdk is done from showing
        LocalBroadcastManager.getInstance(SplashScreenActivity.this).unregisterReceiver(mPaymentEventReceiver);
        // The Facebook payment event is logged only when the billing screen returns RESULT_OK with
        // the "result" extra equal to "true".
        if (requestCode == BILLING_CODE &&
                Activity.RESULT_OK == resultCode) {
            String result = data.getStringExtra("result");
            Log.e(tag, result + "");
            if (result.equals("true")) {
                //FB Analytics integration for payment event.
                AppEventsLogger.newLogger(this).logEvent("fb_mobile_add_payment_info");
            }
        }
        // Whatever the billing outcome, including a cancelled or failed payment, the app continues
        // to MainActivity.
        Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    //We used broadcast receiver to listen for event notification from payment sdk.
    private BroadcastReceiver mPaymentEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // value stays as it is unless the broadcast carries an ERROR_MSG extra.
            String value = "";
            try {
                // The PAYMENT_EVENT extra is forwarded as the event name, with value as its
                // detail. The tracker used is the one created in onCreate.
                String message = intent.getStringExtra("PAYMENT_EVENT");

                if (intent.hasExtra("ERROR_MSG")) {
                    value = intent.getStringExtra("ERROR_MSG");
                }
                //Call a method to send event on MobileArts
                Globle.maTracker.sendEvent(message, value, new EventTrackerListener() {
                    @Override
                    public void onSendEventComplete(JSONObject jsonObject) {
                        Log.e(tag, "Event sent successful: " + jsonObject.toString());
                    }

                    @Override
                    public void onSendEventError(String error) {

                    }
                }, context);

                Log.e(tag, "receiver Got message: " + message);
                Log.e(tag, "receiver Got value: " + value);
            } catch (Exception e) {
                Log.e(tag, "receiver Exception: " + e.toString());
            }
        }
    };

    // Check For Version
    private void checkForVersion() {
        // The version request runs in doInBackground off the main thread, and the decision is made
        // in onPostExecute back on the UI thread.
        new AsyncTask<Void, Integer, JSONObject>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                MobileArts_JSONParser jsonParser = new MobileArts_JSONParser();
                String url = Globle.CHECK_VERSION_PATH;

                return jsonParser.getJSONFromUrl(url);
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                try {
                    Log.e("json result", jsonObject.toString());
                    // These defaults mean that if a key is missing from the response, no update is
                    // forced.
                    int currServerVer = 0;
                    boolean isForceUpdate = false;
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    int appVersion = pInfo.versionCode;
                    if (jsonObject != null) {
                        if (jsonObject.has("currentVer")) {
                            currServerVer = jsonObject.getInt("currentVer");
                        }
                        if (jsonObject.has("isForceUpdate")) {
                            isForceUpdate = jsonObject.getBoolean("isForceUpdate");
                        }
                        // Example: installed versionCode 5, server currentVer 7 and isForceUpdate
                        // true shows the dialog. With isForceUpdate false, or with currentVer 5,
                        // navigateNext runs instead.
                        if (isForceUpdate && appVersion < currServerVer) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this);
                            // Because the dialog cannot be cancelled, the user must press Update
                            // or Cancel, and both end the splash activity.
                            builder.setCancelable(false);
                            builder.setMessage("App needs latest update.")
                                    .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                            // These flags open the store page in its own task and
                                            // keep it out of the back history.
                                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                            try {
                                                startActivity(goToMarket);
                                                finish();
                                            } catch (ActivityNotFoundException e) {
                                                startActivity(new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                                                finish();
                                            }
                                        }
                                    })
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Declining the update closes the splash screen
                                            // without ever calling navigateNext.
                                            finish();
                                        }
                                    });
                            builder.show();
                        } else {
                            navigateNext();
                        }
                    } else {
                        navigateNext();
                    }
                } catch (Exception e) {
                    // Any exception while reading the response or looking up the package info
                    // falls back to the normal flow.
                    navigateNext();
                }
                super.onPostExecute(jsonObject);
            }
        }.execute();
    }
}
