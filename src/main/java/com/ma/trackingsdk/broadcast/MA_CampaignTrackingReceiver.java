/*
 * Receives a broadcast carrying a "referrer" extra, URL-encodes it into the static rawReferrer and
 * forwards it through MATracker.t.broadcast. The listener passed along only logs success or
 * failure. When MATracker.t is null, onReceive constructs a MATracker before callTracker, which
 * uses MATracker.t directly. A broadcast without a referrer is only logged.
 */
package com.ma.trackingsdk.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ma.trackingsdk.MATracker;
import com.ma.trackingsdk.Utilities.Logcat;
import com.ma.trackingsdk.interfaces.BroadCastTrackerListener;

import java.net.URLEncoder;

import org.json.JSONObject;

public class MA_CampaignTrackingReceiver extends BroadcastReceiver {

    private Context mContext;

    /**
     * Holds the encoded referrer of the last broadcast received, or null if that broadcast had
     * none.
     */
    public static String rawReferrer;
    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;

        Logcat.e("campaign tracking", "called");
        rawReferrer = intent.getStringExtra("referrer");
        if (rawReferrer != null)
            rawReferrer = URLEncoder.encode(rawReferrer);
        Logcat.e("Raw Referrer", rawReferrer);

        Logcat.e("Encoded referrer",rawReferrer);
        if (rawReferrer != null) {
            if (MATracker.t != null)
                callTracker(rawReferrer, context);
            else {
                new MATracker(context);
                callTracker(rawReferrer, context);
            }
        } else
            Logcat.e("campaign tracking","No Value in rawReferrer");
    }

    public void callTracker(String rawRef, Context con) {
        // Both callbacks only log, so the outcome of the tracking call has no further effect here.
        BroadCastTrackerListener broadcastTrackListener = new BroadCastTrackerListener() {

            @Override
            public void onBroadCastComplete(JSONObject response) {
                Logcat.e("broadcast evet", "broadcast called ");
            }

            @Override
            public void onBroadCastError(String errorMessage) {
                Logcat.e("broadcast evet", "broadcast failed ");
            }
        };

        MATracker.t.broadcast(rawRef, broadcastTrackListener,con);
    }

}
