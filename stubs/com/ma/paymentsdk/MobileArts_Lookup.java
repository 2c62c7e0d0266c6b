// Stand-in for the payment SDK's subscriber lookup (not available): asks the billing server's LOOKUP service
// about a number and hands status and description to the calling activity (a MobileArts_OnLookUp) on the main
// thread. A server that can't be reached or a bad answer gives status 1.
package com.ma.paymentsdk;

import android.content.Context;
import android.os.AsyncTask;

import com.ma.paymentsdk.interfaces.MobileArts_OnLookUp;
import com.ma.paymentsdk.objects.MobileArts_Constants;
import com.ma.paymentsdk.objects.MobileArts_PhoneDetails;
import com.ma.paymentsdk.utilities.Logcat;
import com.ma.paymentsdk.utilities.MobileArts_JSONParser;
import com.ma.paymentsdk.utilities.MobileArts_Utility;

import org.json.JSONObject;

import java.net.URLEncoder;

public class MobileArts_Lookup {

    public void LookUpSubscriber(final Context context, final String number, final String serviceId,
                                 final String language, final boolean reset) {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                try {
                    String url = MobileArts_Constants.LOOKUP
                            + MobileArts_Constants.PHONE_NUMBER_FROM_API + "=" + URLEncoder.encode("" + number, "UTF-8")
                            + "&" + MobileArts_Constants.SERVICEID + "=" + serviceId
                            + "&" + MobileArts_Constants.LANGUAGE + "=" + language
                            + "&reset=" + reset
                            + "&" + MobileArts_Constants.DEVICEID + "=" + MobileArts_PhoneDetails.getDeviceId(context);
                    url += MobileArts_Utility.getAuthSDKVerParameters(context);
                    return new MobileArts_JSONParser().getJSONFromUrl(url);
                } catch (Exception e) {
                    Logcat.e("MobileArts_Lookup", e.toString());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                int status = 1;
                String description = "Lookup failed";
                try {
                    status = result.getInt("Status");
                    description = result.optString("Description", "");
                } catch (Exception e) {
                    Logcat.e("MobileArts_Lookup", "bad answer: " + result);
                }
                ((MobileArts_OnLookUp) context).lookupResult(status, description);
            }
        }.execute();
    }
}
