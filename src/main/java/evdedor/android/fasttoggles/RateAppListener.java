/*
 * Handles the rate-app button by marking the rating as sent, resetting the rating counter and
 * opening the app's store listing by package name.
 */
package evdedor.android.fasttoggles;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import evdedor.android.fasttoggles.core.ServiceRegistry;

final class RateAppListener implements DialogInterface.OnClickListener {

    private ActivityMain activity;
    
    RateAppListener(final ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Settings are written before the launch, so they are kept even if no store page can be
        // opened.
        ServiceRegistry.getSettings().setBoolean("rating_send", true);
        ServiceRegistry.getSettings().setInt("rating_count", 0);
        final Uri aMarketIntent = Uri.parse("market://details?id=" + activity.getApplicationContext().getPackageName());
        final Intent goToMarket = new Intent(Intent.ACTION_VIEW, aMarketIntent);
        try {
            activity.startActivity(goToMarket);
        }
        catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getApplicationContext().getPackageName())));
        }
    }
}
