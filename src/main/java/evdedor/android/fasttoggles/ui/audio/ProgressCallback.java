/*
 * Handles each tick from ProgressUpdater on the main looper, copying the player's position in
 * milliseconds to the seek bar while the player is playing.
 */
package evdedor.android.fasttoggles.ui.audio;

import android.os.Handler;
import android.os.Message;

final class ProgressCallback implements Handler.Callback {

    private AudioListenDialog listenDialog = null;

    ProgressCallback(AudioListenDialog listenDialog) {
	this.listenDialog = listenDialog;
    }

    /**
     * Method handleMessage.
     * @param msg Message
     * @return boolean
     * @see android.os.Handler.Callback#handleMessage(Message)
     */
    @Override
    public final boolean handleMessage(Message msg) {
	try {
	    if (this.listenDialog.player != null && this.listenDialog.player.isPlaying()) {
		this.listenDialog.seekBar.setProgress(this.listenDialog.player.getCurrentPosition());
	    }
	} catch (Exception ignore) {
	}
	// Errors, such as calls on an already released player, are ignored; returning true marks the
	// message as handled.
	return true;
    }

}
