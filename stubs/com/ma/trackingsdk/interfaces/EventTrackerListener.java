// Stand-in for the tracking SDK's event callback (not available).
package com.ma.trackingsdk.interfaces;

import org.json.JSONObject;

public interface EventTrackerListener {
    void onSendEventComplete(JSONObject response);

    void onSendEventError(String errorMessage);
}
