/*
 * Dismisses the dialog on any single-choice row click, whatever position was chosen, and keeps no
 * reference to the owner.
 */
package evdedor.android.fasttoggles.ui.serviceselect;

import android.content.DialogInterface;

final class ChoiceClickListener implements DialogInterface.OnClickListener {
	ChoiceClickListener(ServiceSelectDialog owner) {
	}

	public final void onClick(DialogInterface dialogInterface, int which) {
		dialogInterface.dismiss();
	}
}
