/*
 * Drives one billing-service connection in a fixed order: startSetup binds and sets mSetupDone,
 * and only then may launchPurchaseFlow, queryInventoryAsync or consumeAsync start. Each of these
 * claims the shared mAsyncInProgress flag through flagStartAsync and releases it through
 * flagEndAsync, so a second start throws until the first ends. Inventory and consume work runs on
 * a new thread and comes back through postResult on mHandler. The purchase flow instead holds the
 * flag until the host activity passes its result to handleActivityResult. disposeWhenFinished
 * unbinds at once or, while an operation runs, is replayed by flagEndAsync.
 */
package ru.evdedor.dating.inapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service (API version 3): setup, owned purchases, purchase flow and
 * consumption. Results come back on the main thread; one asynchronous operation runs at a time.
 */
public class IabHelper {
    /**
     * Service response codes are zero or positive and index RESPONSE_DESC directly, so 3 reads as
     * "Billing Unavailable".
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * Helper codes count down from -1001 so they never clash with service codes; getResponseDesc
     * maps them to HELPER_DESC at index -1000 - code, e.g. -1003 to index 3.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1006;

    /**
     * Item types sent to isBillingSupported, getBuyIntent and getPurchases; a subscription
     * purchase is refused up front unless setup found subscriptions supported.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    private static final String TAG = "IabHelper";
    /**
     * Order matters: the position of each text is the service code it describes.
     */
    private static final String[] RESPONSE_DESC = {"OK", "User Canceled", "Service Unavailable",
            "Billing Unavailable", "Item unavailable", "Developer Error", "Error", "Item Already Owned",
            "Item not owned"};
    /**
     * Position 0 matches no helper constant, since they start at -1001; it is reached only for
     * -1000.
     */
    private static final String[] HELPER_DESC = {"OK", "Remote exception", "Bad response received",
            "Purchase signature verification failed", "Send intent failed", "User cancelled",
            "Subscriptions not available"};

    /**
     * Application context, so the helper does not keep the caller's Activity alive while it stays
     * bound.
     */
    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Bound to the main looper, so every posted result runs on the main thread whichever thread
     * finished the work.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    /**
     * Null until onServiceConnected, and again after a disconnect or dispose; the operations reach
     * it only after mSetupDone has been set.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * True only when bindService accepted the connection; unbindService is called only then.
     */
    private boolean mBound = false;
    private boolean mSetupDone = false;
    /**
     * Once set, a late service connection and any queued result are ignored.
     */
    private boolean mDisposed = false;
    private boolean mSubscriptionsSupported = false;
    /**
     * Set on the thread that starts an operation and cleared on the main thread or in the purchase
     * calls; the background threads never touch it, they post back instead.
     */
    private boolean mAsyncInProgress = false;
    /**
     * Set when dispose is asked for during an operation; flagEndAsync then performs the dispose.
     */
    private boolean mDisposeAfterAsync = false;
    private String mAsyncOperation = "";
    /**
     * Together with mPurchaseListener, marks the one purchase screen this helper waits for; a
     * non-null listener means a result is still expected.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * ctx must be non-null; the key is decoded only at each verification, so a bad key shows up as
     * refused purchases, not here.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds the billing service and checks that it supports in-app items; the listener hears the outcome.
     * Without a billing service on the device the outcome is BILLING_UNAVAILABLE.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        // These callbacks arrive on the main thread after bindService returns, so a successful
        // setup always finishes asynchronously.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A dispose that came first wins: the listener is not called at all.
                if (mDisposed) return;
                mService = IInAppBillingService.asInterface(service);
                if (mService == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                String packageName = mContext.getPackageName();
                try {
                    // In-app support on API 3 decides setup; a non-OK code is passed to the
                    // listener as it came.
                    int response = mService.isBillingSupported(3, packageName, ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                    // Subscription support only sets the flag; a refusal here still lets setup
                    // succeed.
                    mSubscriptionsSupported =
                            mService.isBillingSupported(3, packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
                } catch (RemoteException e) {
                    // mSetupDone stays false, so every later operation throws
                    // IllegalStateException.
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                    return;
                }
                // Set before the listener runs, so the listener may start an operation straight
                // away.
                mSetupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        };

        // Aimed at the store package only, so no other app's service can answer the bind.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // Short-circuit: bindService is tried only when some service answers the intent.
        mBound = !mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
                && mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        // On this path the listener runs synchronously, before startSetup returns.
        if (!mBound) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Unbinds the service now, or once the running asynchronous operation ends; its listener is then not called.
     */
    public void disposeWhenFinished() {
        // Only records the request; flagEndAsync calls back here once the flag clears, and
        // postResult then drops the pending result.
        if (mAsyncInProgress) {
            mDisposeAfterAsync = true;
            return;
        }
        mDisposed = true;
        mSetupDone = false;
        // unbindService throws for a connection that was never bound, hence the mBound guard.
        if (mBound) mContext.unbindService(mServiceConn);
        mBound = false;
        mService = null;
        mServiceConn = null;
        // Dropping the listener makes a late handleActivityResult return false.
        mPurchaseListener = null;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
            throws IabAsyncInProgressException {
        // In-app item, no replaced subscriptions and an empty developer payload.
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, null, requestCode, listener, "");
    }

    /**
     * Starts the store's purchase screen; its answer reaches the listener through handleActivityResult.
     * oldSkus, when given, are the subscriptions the new one replaces.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, List<String> oldSkus, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        // Throws before any state changes; from here every exit either ends the operation or
        // leaves that to handleActivityResult.
        flagStartAsync("launchPurchaseFlow");
        // Checked after the flag is taken, so this path must release it itself.
        if (itemType.equals(ITEM_TYPE_SUBS) && !mSubscriptionsSupported) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE,
                    "Subscriptions are not available."), null);
            return;
        }
        try {
            String packageName = mContext.getPackageName();
            // A null or empty oldSkus uses the plain API 3 buy intent; any replaced SKUs need the
            // API 5 call.
            Bundle buyIntentBundle = oldSkus == null || oldSkus.isEmpty()
                    ? mService.getBuyIntent(3, packageName, sku, itemType, extraData)
                    : mService.getBuyIntentToReplaceSkus(5, packageName, oldSkus, sku, itemType, extraData);
            // A bundle without a response code counts as OK here.
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored before the screen starts, so the result that reaches the activity later can
            // be matched.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // Empty fill-in intent and no flag changes; the activity's onActivityResult must hand
            // this request code to handleActivityResult, or the operation never ends.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException | RemoteException e) {
            // Both failures, the service call or the send, are reported as SEND_INTENT_FAILED.
            mPurchaseListener = null;
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED,
                    "Failed to start the purchase flow."), null);
        }
    }

    /**
     * Takes the result of a purchase flow started with this request code; returns false for any other result.
     * A purchase whose signature does not verify against the app's key is refused.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Both must match; after the first matching result the listener is cleared, so a repeat
        // returns false.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        // Ended before the listener runs, so the listener can start another operation.
        flagEndAsync();

        // A null intent becomes BAD_RESPONSE: with RESULT_OK it fails the test below, is not a
        // cancel, and reaches the last branch as -1002 "Problem purchasing item."
        int response = data == null ? IABHELPER_BAD_RESPONSE : getResponseCode(data.getExtras());
        IabResult result;
        Purchase purchase = null;
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (purchaseData == null || signature == null) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Null purchase data or signature.");
            } else try {
                purchase = new Purchase(purchaseData, signature);
                // Parsed first so a failure can name the SKU, then verified against the app key.
                result = verifyPurchase(purchase) ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success")
                        : new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku());
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else {
            result = new IabResult(response, "Problem purchasing item.");
        }
        logDebug("Purchase finished: " + result);
        // The purchase reaches the listener only when the result is a success; a failed
        // verification passes null.
        listener.onIabPurchaseFinished(result, result.isSuccess() ? purchase : null);
        return true;
    }

    /**
     * Reads the owned, signature-verified purchases of in-app items (and subscriptions when supported).
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Taken on the calling thread, released on the main thread when the result is posted.
        flagStartAsync("refresh inventory");
        // The service calls run off the calling thread; the Inventory is filled here and handed
        // over only through the posted result.
        new Thread(() -> {
            Inventory inventory = new Inventory();
            int response;
            try {
                response = queryPurchases(inventory, ITEM_TYPE_INAPP);
                // Subscriptions are queried only when in-app items succeeded and setup found them
                // supported; otherwise the in-app code is reported.
                if (response == BILLING_RESPONSE_RESULT_OK && mSubscriptionsSupported) {
                    response = queryPurchases(inventory, ITEM_TYPE_SUBS);
                }
            } catch (RemoteException e) {
                response = IABHELPER_REMOTE_EXCEPTION;
            } catch (JSONException e) {
                response = IABHELPER_BAD_RESPONSE;
            }
            // On failure the inventory still holds the purchases read before it, and is delivered
            // anyway.
            IabResult result = new IabResult(response, "Inventory refresh");
            postResult(() -> listener.onQueryInventoryFinished(result, inventory));
        }).start();
    }

    /**
     * Consumes an owned in-app item so that it can be bought again.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("consume");
        new Thread(() -> {
            int response;
            try {
                // Uses the token read from the purchase JSON; the service's code becomes the
                // result unchanged.
                response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
            } catch (RemoteException e) {
                response = IABHELPER_REMOTE_EXCEPTION;
            }
            IabResult result = new IabResult(response, "Consuming sku " + purchase.getSku());
            postResult(() -> listener.onConsumeFinished(purchase, result));
        }).start();
    }

    /**
     * Example: 7 gives "Item Already Owned", -1005 gives index 5 "User cancelled", and -1007 is
     * past HELPER_DESC and gives "-1007:Unknown", as does any code from -1 to -999.
     */
    public static String getResponseDesc(int code) {
        if (code >= 0 && code < RESPONSE_DESC.length) return RESPONSE_DESC[code];
        if (code <= -1000 && -1000 - code < HELPER_DESC.length) return HELPER_DESC[-1000 - code];
        return code + ":Unknown";
    }

    /**
     * Pages through the owned list: each call may return a continuation token, and a null or empty
     * one ends the loop. A non-OK code returns at once without later pages, but purchases already
     * added stay in the inventory.
     */
    private int queryPurchases(Inventory inventory, String itemType) throws RemoteException, JSONException {
        String continueToken = null;
        do {
            Bundle owned = mService.getPurchases(3, mContext.getPackageName(), itemType, continueToken);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) return response;
            ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if (dataList == null || signatureList == null) return IABHELPER_BAD_RESPONSE;
            // The two lists are read in step, item i's data with item i's signature.
            for (int i = 0; i < dataList.size(); i++) {
                Purchase purchase = new Purchase(dataList.get(i), signatureList.get(i));
                // An unverified purchase is left out and logged; it does not fail the query.
                if (verifyPurchase(purchase)) inventory.addPurchase(purchase);
                else Log.w(TAG, "Purchase signature verification failed for sku " + purchase.getSku());
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Checks the purchase's signature (SHA1withRSA) against the app's base64 public key. An empty or
     * malformed key fails, so every purchase is refused.
     */
    private boolean verifyPurchase(Purchase purchase) {
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            // Verified over the exact original JSON text in UTF-8, which is why Purchase keeps
            // that text unparsed.
            sig.update(purchase.mOriginalJson.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(purchase.mSignature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    /** A missing RESPONSE_CODE means OK; the service may send it as an Integer or a Long. */
    private static int getResponseCode(Bundle b) {
        // A null bundle also counts as OK; an Integer 6 and a Long 6L both give 6.
        Object o = b == null ? null : b.get("RESPONSE_CODE");
        return o == null ? BILLING_RESPONSE_RESULT_OK : ((Number) o).intValue();
    }

    private void postResult(Runnable deliver) {
        mHandler.post(() -> {
            // Released even after dispose, so a deferred dispose runs here before the disposed
            // check.
            flagEndAsync();
            if (!mDisposed) deliver.run();
        });
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        // Calling before setup succeeds throws an unchecked exception; a busy helper throws the
        // checked one below.
        if (!mSetupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform " + operation);
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        // The name is used only in log and error messages.
        mAsyncOperation = operation;
        mAsyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    private void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = "";
        mAsyncInProgress = false;
        // The dispose request is replayed now that the flag is clear, so disposeWhenFinished takes
        // its full path.
        if (mDisposeAfterAsync) disposeWhenFinished();
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }

    /**
     * Checked, so each caller of an operation must handle a busy helper.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /**
     * On failure the inventory may still hold purchases read before the error.
     */
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * info is null unless the result is a success.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }
}
