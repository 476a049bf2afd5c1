/*
 * Receives the outcome of billing setup. On failure the result is logged, and the activity's
 * billing client is disposed and set to null so later code can test for it. In both cases the
 * result is stored in billingStatus.
 */
package evdedor.android.fasttoggles;

import java.util.logging.Level;

import evdedor.android.fasttoggles.billing.BillingResult;
import evdedor.android.fasttoggles.billing.SetupListener;
import evdedor.android.fasttoggles.core.ServiceRegistry;

final class BillingSetupListener implements SetupListener {

    private ActivityMain activity;

    BillingSetupListener(final ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public final void onSetupFinished(final BillingResult result) {
        if (!result.isSuccess()) {
            // Oh no, there was a problem.
            ServiceRegistry.getLogger().log(Level.SEVERE,
                    "Error: [Problem setting up in-app billing: " + result + "]");
            if (activity.billingClient != null) {
                activity.billingClient.dispose();
            }
            activity.billingClient = null;
        }

        // Stored even on failure, so the activity can later read why setup failed.
        activity.billingStatus = result;
    }
}
