// Stand-in for the tracking SDK's install-referrer callback (not available).
package com.ma.trackingsdk.interfaces;

import org.json.JSONObject;

public interface BroadCastTrackerListener {
    void onBroadCastComplete(JSONObject response);

    void onBroadCastError(String errorMessage);
}
