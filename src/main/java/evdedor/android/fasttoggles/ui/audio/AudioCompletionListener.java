/*
 * At the end of playback, stops the progress ticks, fills the seek bar, stops and releases the
 * player, and closes the dialog; the finally block closes the dialog even if an earlier step
 * throws.
 */
package evdedor.android.fasttoggles.ui.audio;

import android.media.MediaPlayer;

import evdedor.android.fasttoggles.core.ServiceRegistry;

import java.util.logging.Level;

final class AudioCompletionListener implements MediaPlayer.OnCompletionListener {

    private LoadAudioTask loadTask;

    AudioCompletionListener(LoadAudioTask loadTask) {
	this.loadTask = loadTask;
    }

    /**
     * Method onCompletion.
     * @param mp MediaPlayer
     * @see android.media.MediaPlayer.OnCompletionListener#onCompletion(MediaPlayer)
     */
    @Override
    public final void onCompletion(MediaPlayer mp) {
	try {
	    // The background loop is stopped before the player goes away, and the field is nulled to
	    // show that no updater is running.
	    if (this.loadTask.owner.progressUpdater != null) {
		this.loadTask.owner.progressUpdater.stop();
		this.loadTask.owner.progressUpdater = null;
	    }

	    if (mp != null) {
		this.loadTask.owner.seekBar.setProgress(this.loadTask.owner.seekBar.getMax());

		if (mp.isPlaying()) {
		    mp.stop();
		}
		mp.release();
	    }
	} catch (Exception e) {
	    ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage(), e);
	} finally {
	    this.loadTask.owner.dialog.dismiss();
	}

    }

}
