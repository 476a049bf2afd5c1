/*
 * When the dialog closes, stops and releases the dialog's player if one exists, and ignores any
 * error so closing itself never fails.
 */
package evdedor.android.fasttoggles.ui.audio;

import android.content.DialogInterface;

final class AudioDismissListener implements DialogInterface.OnDismissListener {

    private AudioListenDialog listenDialog = null;

    AudioDismissListener(AudioListenDialog listenDialog) {
	this.listenDialog = listenDialog;
    }

    /**
     * Method onDismiss.
     * @param dialog DialogInterface
     * @see android.content.DialogInterface.OnDismissListener#onDismiss(DialogInterface)
     */
    @Override
    public final void onDismiss(DialogInterface dialog) {

	try {

	    // The player is still null if the dialog closes before the load task has created it.
	    if (this.listenDialog != null && this.listenDialog.player != null) {
		if (this.listenDialog.player.isPlaying()) {
		    this.listenDialog.player.stop();
		}
		this.listenDialog.player.release();
	    }

	} catch (Exception ignore) {
	}

    }

}
