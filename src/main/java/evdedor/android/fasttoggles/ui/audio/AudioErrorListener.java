package evdedor.android.fasttoggles.ui.audio;

import android.media.MediaPlayer;
import android.util.Log;

import evdedor.android.fasttoggles.core.ServiceRegistry;

import java.util.logging.Level;

/**
 * On a player error, stops the progress updater, stops and releases the player and closes the
 * dialog. finally dismisses even if release throws. Returning true marks the error handled, so the
 * completion listener is not called as well.
 */
final class AudioErrorListener implements MediaPlayer.OnErrorListener {

    private LoadAudioTask loadTask;

    AudioErrorListener(LoadAudioTask loadTask) {
	this.loadTask = loadTask;
    }

    /**
     * Method onError.
     * @param mp MediaPlayer
     * @param what int
     * @param extra int
     * @return boolean
     * @see android.media.MediaPlayer.OnErrorListener#onError(MediaPlayer, int, int)
     */
    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
	try {
	    // Stop the updater first so no further ticks read the player after it is released.
	    if (this.loadTask.owner.progressUpdater != null) {
		this.loadTask.owner.progressUpdater.stop();
		this.loadTask.owner.progressUpdater = null;
	    }

	    if (mp != null) {
		if (mp.isPlaying()) {
		    mp.stop();
		}
		mp.release();
	    }

	    Log.d("FAST_SERVICES", "TaskLoadAudio.onError.what = " + what + ", extra = " + extra);
	} catch (Exception e) {
	    ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage(), e);
	} finally {
	    this.loadTask.owner.dialog.dismiss();
	}

	return true;
    }

}
