// Stand-in for the payment SDK's lookup callback (not available): implemented by the activity that runs a lookup.
package com.ma.paymentsdk.interfaces;

public interface MobileArts_OnLookUp {
    void lookupResult(int status, String Description);
}
