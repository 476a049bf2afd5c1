/*
 * Handles the end of an in-app purchase. A failed result or a null purchase is only logged.
 * Otherwise the product id is parsed into a service id, and the matching service receives the
 * purchase's original JSON, its signature, the activity's billing client and the activity, so it
 * can finish processing.
 */
package evdedor.android.fasttoggles;

import java.util.logging.Level;

import evdedor.android.fasttoggles.billing.BillingResult;
import evdedor.android.fasttoggles.billing.Purchase;
import evdedor.android.fasttoggles.billing.PurchaseListener;
import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.service.api.ToggleService;

final class PurchaseFinishedListener implements PurchaseListener {
    // callback for when a purchase is finished
    PurchaseFinishedListener(final ActivityMain activity) {
        this.activity = activity;
    }

    private ActivityMain activity;

    @Override
    public final void onPurchaseFinished(final BillingResult result, final Purchase purchase) {
        if (!result.isSuccess() || purchase == null) {
            ServiceRegistry.getLogger().log(Level.SEVERE, "Error purchasing: ["
                    + result + "]");
        }
        else {
            final ToggleService aService = ServiceRegistry.getService(ServiceRegistry.parseServiceId(purchase.getProductId()));

            // A product id that maps to no registered service is silently ignored.
            if (aService != null) {
                aService.initPurchaseExt(purchase.getOriginalJson(), purchase.getSignature(), activity.billingClient, activity);
            }
        }
    }
}
