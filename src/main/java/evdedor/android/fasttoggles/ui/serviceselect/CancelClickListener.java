/*
 * Handles the close button. It reports the owner's index with a null color scheme to the listener,
 * then dismisses the owner's dialog, so listeners must accept null.
 */
package evdedor.android.fasttoggles.ui.serviceselect;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	private ServiceSelectDialog owner;

	CancelClickListener(ServiceSelectDialog owner) {
		this.owner = owner;
	}

	public final void onClick(DialogInterface dialogInterface, int i) {
		this.owner.listener.onServiceSelected(this.owner.index, null);
		this.owner.dialog.dismiss();
	}
}
