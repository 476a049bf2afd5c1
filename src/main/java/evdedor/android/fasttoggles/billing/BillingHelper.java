/*
 * Drives in-app purchases against the Google Play billing service through the IInAppBillingService
 * binder. A caller builds the helper, calls startSetup to bind the service, then calls
 * launchPurchaseFlow. It then passes the activity result to handleActivityResult, which builds a
 * Purchase and reports it with a BillingResult to the stored PurchaseListener. Only one purchase
 * flow may be pending at a time: asyncInProgress is set when a flow starts, and it is cleared on
 * every early failure and when the result comes back. Purchase calls throw IllegalStateException
 * until setupDone is true. After dispose, the disposed flag blocks every checked operation for
 * good.
 */
package evdedor.android.fasttoggles.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import evdedor.android.fasttoggles.core.ServiceRegistry;

import com.android.vending.billing.IInAppBillingService;

import java.util.logging.Level;

import org.json.JSONException;

public final class BillingHelper {

    /**
     * Gates both logError and logDebug; while it is false, nothing is written to the Android log.
     */
    private boolean debugLog;

    // Is setup done?
    boolean setupDone;
    
    // Has this object been disposed of? (If so, we need to re-setup)
    boolean disposed;

    // If an async operation is in progress, what type are we performing?
    private boolean asyncInProgress;
    /**
     * Name of the pending operation, used only in the message when a second operation is refused;
     * it is empty when idle.
     */
    private String asyncOperation;

    // Context we were passed during initialization
    Context mContext;

    // Connection to the service
    IInAppBillingService service;
    /**
     * Kept so that dispose can unbind the same connection object that startSetup bound.
     */
    private ServiceConnection serviceConnection;

    // The request code used to launch purchase flow
    private int mRequestCode;

    // The listener 
    private PurchaseListener purchaseListener;

    // Tag for logging
    private String logTag;
	/**
	 * Item type of the flow in progress, saved at launch so handleActivityResult can pass it to
	 * the Purchase it builds.
	 */
	private String itemType;

    /**
     * Creates an instance. After creation, it will not yet be ready to use. You must perform
     * setup by calling {@link #startSetup} and wait for setup to complete.
     * @param context Application context
     */
    public BillingHelper(Context context) {
        // Will be set to true once setup completes.
    	setupDone = false;

    	//Has this object been disposed of? (If so, we need to re-setup)
        disposed = false;

        // Starts idle, so the first launchPurchaseFlow is accepted.
        asyncInProgress = false;
        asyncOperation = "";

        // Other member variable initialization
        logTag = "FAST_SERVICES";
        debugLog = false;
		// The application context outlives any single Activity, so binding and unbinding through
		// it is not tied to the caller's lifecycle.
		mContext = context.getApplicationContext();


    }

    /**
     * Maps a response code to a "code:text" description. Codes of -1000 and below index the helper
     * table by -1000 - code, so -1003 gives index 3, "-1003:Purchase signature verification
     * failed". Other codes index the service table directly, so 7 gives "7:Item Already Owned".
     * Codes outside either table, such as -1011 (index 11, past the last entry at 10) or -5, fall
     * back to "-1011:Unknown IAB Helper Error" and "-5:Unknown".
     */
    public static String getResponseDesc(int code) {
        String[] iab_msgs = ("0:OK/1:User Canceled/2:Unknown/"
                           + "3:Billing Unavailable/4:Item unavailable/"
                           + "5:Developer Error/6:Error/7:Item Already Owned/"
                           + "8:Item not owned").split("/");
        String[] iabhelper_msgs = ("0:OK/-1001:Remote exception during initialization/"
                                 + "-1002:Bad response received/"
                                 + "-1003:Purchase signature verification failed/"
                                 + "-1004:Send intent failed/"
                                 + "-1005:User cancelled/"
                                 + "-1006:Unknown purchase response/"
                                 + "-1007:Missing token/"
                                 + "-1008:Unknown error/"
                                 + "-1009:Subscriptions not available/"
                                 + "-1010:Invalid consumption attempt").split("/");

        if (code <= -1000) {
            int index = -1000 - code;
            return index >= 0 && index < iabhelper_msgs.length ? iabhelper_msgs[index] :
				String.valueOf(code) + ":Unknown IAB Helper Error";
        }
        else {
            return code >= 0 && code < iab_msgs.length ? 
				iab_msgs[code] : String.valueOf(code) + ":Unknown";
        }
    }

    /**
     * Throws IllegalStateException unless setupDone is true, logging first when debugging is on;
     * the operation name only goes into the messages.
     */
    private void checkSetupDone(String operation) {
        if (!setupDone) {
        	logError("Illegal state for operation ("
                     + operation +"): IAB helper is not set up.");
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private void logError(String msg) {
    	if (debugLog)
    		Log.e(logTag, "In-app billing error: " + msg);
    }
    
    /**
     * Called first by launch, setup and logging changes, so a disposed helper fails with
     * IllegalStateException instead of touching a released connection.
     */
    private void checkNotDisposed() {
        if (disposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }

    /**
     * Returns the helper to idle. Every path that ends or aborts a purchase flow must call this,
     * or the next launchPurchaseFlow is refused.
     */
    private  void resetAsync() {
    	asyncOperation = "";
    	asyncInProgress = false;
    }

    /**
     * Initiate the UI flow for an in-app purchase. Call this method to initiate an in-app purchase,
     * which will involve bringing up the Google Play screen. The result will be delivered via the
     * activity's {@link android.app.Activity#onActivityResult} method, at which point you must call
     * this object's {@link #handleActivityResult} method to continue the purchase flow.
     *
     * @param act The calling activity.
     * @param sku The product SKU for the item to purchase.
     * @param itemType The type of item to purchase.
     * @param requestCode A request code (to differentiate from other responses --
     *     as in {@link android.app.Activity#startActivityForResult}).
     * @param listener The listener to notify when the purchase process finishes
     * @param extraData Extra data (developer payload), which will be returned with the purchase data
     *     when the purchase completes.
     */
    public final void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                         PurchaseListener listener, String extraData) {
    	// The checks run in order: disposal, then setup, then the single-flow rule. All three
    	// throw rather than notify the listener.
    	checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        if (asyncInProgress) {
            throw new IllegalStateException("Can't start async operation (launchPurchaseFlow) " +
                    "because another async operation("+ asyncOperation +") is in progress.");
        }
        // The flow is marked in progress before the remote call, so every failure below must call
        // resetAsync.
        asyncOperation = "launchPurchaseFlow";
        asyncInProgress = true;
        logDebug("Starting async operation: " + asyncOperation);


        try {
            // Asks the service, with billing API version 3, for a bundle that holds a response
            // code and, on success, a PendingIntent for the Play purchase screen.
            Bundle buyIntentBundle = service.getBuyIntent(3, mContext.getPackageName(), sku, itemType, extraData);
            Object response_code_obj = buyIntentBundle.get("RESPONSE_CODE");
            int response = 0;

            // A missing code counts as 0 (OK). Integer and Long are both accepted, with the Long
            // narrowed by a cast; any other type throws RuntimeException out of this method.
            if (response_code_obj == null) {
                logDebug("Bundle with null response code, assuming OK (known issue)");
            }
            else if (response_code_obj instanceof Integer) {
                response = ((Integer)response_code_obj).intValue();
            }
            else if (response_code_obj instanceof Long) {
                response = (int)((Long)response_code_obj).longValue();
            }
            else {
                logError("Unexpected type for bundle response code.");
                logError(response_code_obj.getClass().getName());
                throw new RuntimeException(
						"Unexpected type for bundle response code: " +
                                response_code_obj.getClass().getName());
            }

            // A refusal goes straight to the listener with a null Purchase. mRequestCode and
            // purchaseListener stay untouched because no activity result will follow.
            if (response != 0) {
            	ServiceRegistry.getLogger().log(Level.SEVERE,"Error: [Unable to buy item, error response: "
			 			+ getResponseDesc(response) + "]");
                resetAsync();
                BillingResult r = new BillingResult(response, "Unable to buy item");
                if (listener != null) 
					listener.onPurchaseFinished(r, null);
                return;
            }

            PendingIntent intent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored before launching, so handleActivityResult can match the request code and
            // reach the listener and item type when the result arrives.
            mRequestCode = requestCode;
            purchaseListener = listener;
            this.itemType = itemType;
            // Starts the Play screen with an empty fill-in Intent and every flag argument set to
            // 0; the outcome returns through the activity's onActivityResult.
            act.startIntentSenderForResult(intent.getIntentSender(),
                    requestCode, new Intent(),
                    0,
					0,
					0);
        }
		catch (IntentSender.SendIntentException e) {
            ServiceRegistry.getLogger().log(Level.SEVERE,"Error: [Failed to send intent.]",e);
            resetAsync();
            // Codes -1004 here and -1001 below are entries of the helper table in getResponseDesc,
            // so the message reads "Failed to send intent. (res: -1004:Send intent failed)".
            BillingResult r = new BillingResult(-1004, "Failed to send intent.");
            if (listener != null) 
				listener.onPurchaseFinished(r, null);
        }
        catch (RemoteException e) {
        	ServiceRegistry.getLogger().log(Level.SEVERE,"Error: [RemoteException while launching purchase flow for sku " + sku + "]",e);
            resetAsync();
            BillingResult r = new BillingResult(-1001, "Remote exception while starting purchase flow");
            if (listener != null) 
				listener.onPurchaseFinished(r, null);
        }
    }


    /**
     * Starts the setup process. This will start up the setup process asynchronously.
     * You will be notified through the listener when the setup process is complete.
     *
     * @param listener The listener to notify when the setup process is complete.
     */
    public final void startSetup(final SetupListener listener) {
        // If already set up, can't do it again.
        checkNotDisposed();
        if (setupDone) throw new IllegalStateException("IAB helper is already set up.");

        // Connection to IAB service
        logDebug("Starting in-app billing setup.");
        // The listener is handed to the connection object; it is called directly here only when no
        // service can be bound.
        serviceConnection = new BillingServiceConnection(this,listener);
        // The explicit package limits the bind to the Play Store's billing service, and
        // queryIntentServices confirms it resolves before bindService is tried.
        Intent billing_service_intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        billing_service_intent.setPackage("com.android.vending");
        // When nothing resolves, the listener gets code 3 ("3:Billing Unavailable") before this
        // method returns. With a null listener, the failure is silent.
        if (!mContext.getPackageManager().queryIntentServices(billing_service_intent, 0).isEmpty()) {
            // service available to handle that Intent
            mContext.bindService(billing_service_intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else if (listener != null) {
            // no service available to handle that Intent
            listener.onSetupFinished(new BillingResult( 3,
                 "Billing service unavailable on device."));
        }
    }

    public final void enableDebugLogging(boolean enable, String tag) {
        checkNotDisposed();
        debugLog = false;
        // The tag replaces FAST_SERVICES for all later Log calls from this helper.
        logTag = tag;
    }

    /**
     * Returns false and does nothing for request codes that don't match the last launched flow, so
     * an activity can pass every result here. For a match, it returns true (unless the response
     * code has an unexpected type), ends the pending flow and reports the outcome to the stored
     * listener, if there is one.
     */
    public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode) return false;

        checkNotDisposed();
        checkSetupDone("handleActivityResult");

        // end of async purchase operation that started on launchPurchaseFlow
        resetAsync();

        // A null Intent is reported as -1002, the bad-response code.
        if (data == null) {
        	ServiceRegistry.getLogger().log(Level.SEVERE,"Error: [Null data in IAB activity result.]");
            BillingResult r = new BillingResult(-1002, "Null data in IAB result");
            if (purchaseListener != null) 
				purchaseListener.onPurchaseFinished(r, null);
            return true;
        }

        Object responseCodeObj = data.getExtras().get("RESPONSE_CODE");
        int responseCode = 0;
        // Same response-code rule as launchPurchaseFlow: missing means 0, Integer or Long is
        // accepted, and anything else throws.
        if (responseCodeObj == null) {
            logError("Intent with no response code, assuming OK (known issue)");
        }
        else if (responseCodeObj instanceof Integer) {
            responseCode = ((Integer)responseCodeObj).intValue();
        }
        else if (responseCodeObj instanceof Long) {
            responseCode = (int)((Long)responseCodeObj).longValue();
        }
        else {
            logError("Unexpected type for intent response code.");
            logError(responseCodeObj.getClass().getName());
            throw new RuntimeException("Unexpected type for intent response code: " + responseCodeObj.getClass().getName());
        }

        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        // Only RESULT_OK with a zero service code is a purchase. RESULT_OK with a nonzero code
        // passes that code on; RESULT_CANCELED becomes -1005 whatever the service code; any other
        // result code becomes -1006, with the service code only logged.
        if (resultCode == Activity.RESULT_OK && responseCode == 0) {
            // Success needs both extras; if either is missing, the result is -1008.
            if (purchaseData == null || dataSignature == null) {
            	ServiceRegistry.getLogger().log(Level.SEVERE,"Error: [BUG: either purchaseData or dataSignature is null.]");
                BillingResult r = new BillingResult(-1008, "IAB returned null purchaseData or dataSignature");
                if (purchaseListener != null) {
                    purchaseListener.onPurchaseFinished(r, null);
                }
                return true;
            }

            Purchase purchase = null;
            try {
                // Purchase parses purchaseData as JSON; malformed text is reported as -1002
                // instead of escaping to the caller.
                purchase = new Purchase(itemType, purchaseData, dataSignature);
            }
            catch (JSONException e) {
            	ServiceRegistry.getLogger().log(Level.SEVERE,"Error: [Failed to parse purchase data.]",e);
                BillingResult r = new BillingResult(-1002, "Failed to parse purchase data.");
                if (purchaseListener != null) 
					purchaseListener.onPurchaseFinished(r, null);
                return true;
            }

            if (purchaseListener != null) {
                // The listener sees code 0 with the message "Success (res: 0:OK)".
                purchaseListener.onPurchaseFinished(new BillingResult( 0, "Success"), purchase);
            }

        }
		else if (resultCode == Activity.RESULT_OK) {
            if (purchaseListener != null) {
                BillingResult result = new BillingResult(responseCode, "Problem purchashing item.");
                purchaseListener.onPurchaseFinished(result, null);
            }
        }
		else if (resultCode == Activity.RESULT_CANCELED) {
            BillingResult r = new BillingResult(-1005, "User canceled.");
            if (purchaseListener != null) 
				purchaseListener.onPurchaseFinished(r, null);
        }
		else {
            ServiceRegistry.getLogger().log(Level.SEVERE,"Error: [Purchase failed. Result code: "
					+ Integer.toString(resultCode)
                            + ". Response: " + getResponseDesc(responseCode) + "]");
            BillingResult r = new BillingResult(-1006, "Unknown purchase response.");
            if (purchaseListener != null) 
				purchaseListener.onPurchaseFinished(r, null);
        }
        return true;
    }

    /**
     * Dispose of object, releasing resources such as service connections.
     * Once the object is disposed of, it can't be used again.
     */
    public final void dispose() {
    	// Unbinding goes through mContext, so it must happen before mContext is cleared.
    	try{
            logDebug("Disposing.");
            setupDone = false;
            if (serviceConnection != null) {
                logDebug("Unbinding from service.");
                if (mContext != null) 
					mContext.unbindService(serviceConnection);
            }
            disposed = true;
            mContext = null;
            serviceConnection = null;
            service = null;
            purchaseListener = null;


    	}catch (Exception e) {
			ServiceRegistry.getLogger().log(Level.WARNING,"Warning: +["+e.getMessage()+"]");
		}
    }
    
    /**
     * Writes at debug level under logTag, only when debugLog is true. It is package-private, so
     * any class in the billing package can call it.
     */
    final void logDebug(String msg) {
    	if (debugLog) 
			Log.d(logTag, msg);
    }

}
