/*
 * Once the player is prepared, starts playback and sizes the seek bar to the track length in
 * milliseconds. It then swaps the loading bar for the seek bar and starts a ProgressUpdater thread
 * to move it.
 */
package evdedor.android.fasttoggles.ui.audio;

import android.media.MediaPlayer;
import android.view.View;

import evdedor.android.fasttoggles.core.ServiceRegistry;

import java.util.logging.Level;

final class AudioPreparedListener implements MediaPlayer.OnPreparedListener {

    private LoadAudioTask loadTask = null;

    AudioPreparedListener(LoadAudioTask loadTask) {
	this.loadTask = loadTask;
    }

    /**
     * Method onPrepared.
     * @param mp MediaPlayer
     * @see android.media.MediaPlayer.OnPreparedListener#onPrepared(MediaPlayer)
     */
    @Override
    public final void onPrepared(MediaPlayer mp) {
	try {
	    mp.start();

	    this.loadTask.owner.seekBar.setMax(mp.getDuration());
	    this.loadTask.owner.seekBar.setProgress(0);

	    this.loadTask.owner.seekBar.setVisibility(View.VISIBLE);
	    this.loadTask.owner.loadingBar.setVisibility(View.GONE);

	    // The updater is stored on the dialog so the completion and error listeners can stop it;
	    // errors here are only logged, and the dialog stays open.
	    this.loadTask.owner.progressUpdater = new ProgressUpdater(this.loadTask.owner);
	    new Thread(this.loadTask.owner.progressUpdater).start();
	} catch (Exception e) {
	    ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage(), e);
	}
    }

}
