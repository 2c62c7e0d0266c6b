// Stand-in for Google Play's in-app billing AIDL interface (not available). There is no Play billing service to
// talk to, so asInterface gives no connection (null) and the user stays unpaid.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IInAppBillingService {

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    class Stub {
        /**
         * Null even for a live binder, unlike the real generated Stub.
         */
        public static IInAppBillingService asInterface(IBinder obj) {
            return null;
        }
    }
}
