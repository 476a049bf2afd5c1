/*
 * Positive-button listener for the new-folder dialog: it hands a non-empty typed name to the
 * chooser's controller to create the folder, then dismisses the dialog.
 */
package evdedor.android.fasttoggles.ui.filechooser;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * 
 *        CreateFolderListener.java
 * 
 * DESCRIPTION
 *		file chooser 
 * 
 */
final class CreateFolderListener implements DialogInterface.OnClickListener
{

	private ActivityFileChooser chooser;
	private EditText nameInput;
	
	/**
	 * @param pChooser
	 * @param pNameInput
	 */
	CreateFolderListener(ActivityFileChooser pChooser, EditText pNameInput) 
	{
		this.chooser = pChooser;
		this.nameInput = pNameInput;
	}

	/* (non-Javadoc)
	 * 
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) 
	{
		// With an empty name, no folder is created and dismiss is not called here.
		if( nameInput.getText().toString() != null && !nameInput.getText().toString().equals( ""))
		{
			chooser.fileChooser.createFolder( nameInput.getText().toString());
			dialog.dismiss();
		}
	}
}
