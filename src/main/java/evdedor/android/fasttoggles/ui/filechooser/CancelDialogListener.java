/*
 * Negative-button listener for the new-folder dialog: it cancels the dialog it is attached to and
 * ignores the chooser passed to its constructor.
 */
package evdedor.android.fasttoggles.ui.filechooser;

import android.content.DialogInterface;

/**
 * 
 *        CancelDialogListener.java
 * 
 * DESCRIPTION
 *		file chooser 
 * 
 */
final class CancelDialogListener implements DialogInterface.OnClickListener
{
	CancelDialogListener( ActivityFileChooser chooser) 
	{
		// currently nothing
	}

	/* (non-Javadoc)
	 * 
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) 
	{
    	dialog.cancel();
	}
};
