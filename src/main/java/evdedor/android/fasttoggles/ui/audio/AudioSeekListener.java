/*
 * After a seek finishes, moves the seek bar to the player's position; both are in milliseconds,
 * because the prepared listener set the bar's maximum to the duration.
 */
package evdedor.android.fasttoggles.ui.audio;

import android.media.MediaPlayer;

final class AudioSeekListener implements MediaPlayer.OnSeekCompleteListener {

    private LoadAudioTask loadTask = null;

    AudioSeekListener(LoadAudioTask loadTask) {
	this.loadTask = loadTask;
    }

    /**
     * Method onSeekComplete.
     * @param mp MediaPlayer
     * @see android.media.MediaPlayer.OnSeekCompleteListener#onSeekComplete(MediaPlayer)
     */
    @Override
    public final void onSeekComplete(MediaPlayer mp) {
	this.loadTask.owner.seekBar.setProgress(mp.getCurrentPosition());
    }

}
