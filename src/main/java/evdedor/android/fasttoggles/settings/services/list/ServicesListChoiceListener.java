/*
 * Records the index tapped in the single-choice list into the owner's dialogChoice, which the OK
 * listener reads when pressed.
 */
package evdedor.android.fasttoggles.settings.services.list;

import android.content.DialogInterface;

final class ServicesListChoiceListener implements DialogInterface.OnClickListener {
    private ActivityServicesList owner;

    ServicesListChoiceListener(ActivityServicesList inOwner) {
	this.owner = inOwner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int result) {
	this.owner.dialogChoice = result;
    }

}
