package evdedor.android.fasttoggles.ui.audio;

import android.content.DialogInterface;

final class AudioDismissListener implements DialogInterface.OnDismissListener {

    private AudioListenDialog d = null;

    AudioDismissListener(AudioListenDialog d) {
	this.d = d;
    }

    /**
     * Method onDismiss.
     * @param dialog DialogInterface
     * @see android.content.DialogInterface.OnDismissListener#onDismiss(DialogInterface)
     */
    @Override
    public final void onDismiss(DialogInterface dialog) {

	// Releases the player however the dialog closes. Exceptions are ignored because the completion
	// or error listener may already have released it.
	try {

	    if (this.d != null && this.d.player != null) {
		if (this.d.player.isPlaying()) {
		    this.d.player.stop();
		}
		this.d.player.release();
	    }

	} catch (Exception ignore) {
	}

    }

}
