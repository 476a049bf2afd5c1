/*
 * OK button of the NOT_FREE dialog: reads the owner's dialogChoice, set by
 * ServicesListChoiceListener, and finishes the owner with a result code.
 */
package evdedor.android.fasttoggles.settings.services.list;

import android.content.DialogInterface;

import evdedor.android.fasttoggles.ActivityMain;
import evdedor.android.fasttoggles.core.ServiceRegistry;

final class ServiceChoiceConfirmListener implements DialogInterface.OnClickListener {
    private ActivityServicesList owner;
    private int serviceIndex = 0;

    ServiceChoiceConfirmListener(ActivityServicesList inOwner, int inserviceIndex) {
	this.owner = inOwner;
	this.serviceIndex = inserviceIndex;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
	// Choice 1, the demo-mode entry, returns the long-pressed service id plus
	// ActivityMain.SERVICE_ID_OFFSET; any other choice returns the last service id.
	if (this.owner.dialogChoice == 1) {
	    this.owner.setResult(ActivityMain.SERVICE_ID_OFFSET
		    + this.serviceIndex, this.owner.getIntent());
	    this.owner.finish();
	} else {
	    this.owner.setResult(ServiceRegistry.getLastServiceId(), this.owner.getIntent());
	    this.owner.finish();
	}
    }
}
