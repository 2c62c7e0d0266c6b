// Stand-in for the tracking SDK's MATracker (the tracking service is not available): keeps the events and install
// referrers it is given, in order, in the lists below, and answers each listener with what it kept.
package com.ma.trackingsdk;

import android.content.Context;

import com.ma.trackingsdk.Utilities.Logcat;
import com.ma.trackingsdk.interfaces.BroadCastTrackerListener;
import com.ma.trackingsdk.interfaces.EventTrackerListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MATracker {

    /** The tracker made last; the campaign receiver sends through it. */
    public static MATracker t;

    /** Each sent event as {"event": name, "value": value}. */
    public final List<JSONObject> events = new ArrayList<JSONObject>();
    /** Each install referrer handed to broadcast. */
    public final List<String> referrers = new ArrayList<String>();

    public MATracker(Context context) {
        t = this;
    }

    public void sendEvent(String name, String value, EventTrackerListener listener, Context context) {
        try {
            JSONObject event = new JSONObject().put("event", name).put("value", value);
            events.add(event);
            Logcat.e("MATracker", "event: " + event);
            listener.onSendEventComplete(event);
        } catch (Exception e) {
            listener.onSendEventError(e.toString());
        }
    }

    public void broadcast(String referrer, BroadCastTrackerListener listener, Context context) {
        try {
            referrers.add(referrer);
            Logcat.e("MATracker", "referrer: " + referrer);
            listener.onBroadCastComplete(new JSONObject().put("referrer", referrer));
        } catch (Exception e) {
            listener.onBroadCastError(e.toString());
        }
    }
}
