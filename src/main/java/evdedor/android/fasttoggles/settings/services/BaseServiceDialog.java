package evdedor.android.fasttoggles.settings.services;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.service.api.ToggleService;

/**
 *         Base class for each service settings dialog window
 *
 */
public class BaseServiceDialog extends DialogFragment {

    /*
     * Id of the service for which settings dialog is displayed
     * */
    protected int serviceId;


    /**
     * Keeps the id in the field and in the arguments bundle under "101", which subclasses read
     * back in onCreate. Every settings dialog is non-cancelable.
     */
    public BaseServiceDialog(final int id, final int stringResId) {

        serviceId = id;
        Bundle args = new Bundle();
        args.putInt("101", serviceId);
        setArguments(args);

        setCancelable(false);
    }


    /*
     * (non-Javadoc)
     * @see android.app.DialogFragment#onDismiss(android.content.DialogInterface)
     */
    @Override
    public void onDismiss(DialogInterface dialog) {

        ToggleService s = ServiceRegistry.getService(serviceId);
        if (s != null) {
            // A null argument tells the service its settings dialog is closing; this runs before
            // super.onDismiss.
            s.onSettingsChanging(null); //to notify the service, that setting dialog is closing
        }

        super.onDismiss(dialog);
    }
}
