// Stand-in for Google Play's billing service interface (the AIDL interface of the store's in-app billing
// service, version 3). Only the methods IabHelper calls. Nothing implements it here, so no service binds and
// setup reports billing unavailable: the purchase answers unpaid.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IInAppBillingService extends IInterface {
    String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    /** The interface behind a bound binder, or null when the binder does not carry it. */
    static IInAppBillingService asInterface(IBinder binder) {
        return binder == null ? null : (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
    }

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku,
            String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;
}
