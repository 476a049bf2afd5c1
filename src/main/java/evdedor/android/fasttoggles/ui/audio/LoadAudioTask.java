package evdedor.android.fasttoggles.ui.audio;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;

import evdedor.android.fasttoggles.core.ServiceRegistry;

import java.util.logging.Level;

/**
 * Creates and prepares the player off the main thread. If the file can't be set as its source,
 * the catch logs it and dismisses the dialog.
 */
final class LoadAudioTask extends AsyncTask<Void, Integer, Void> {

    final AudioListenDialog owner;

    public LoadAudioTask(AudioListenDialog owner) {
	super();
	this.owner = owner;
    }

    private Void loadAudio() {

	try {

	    owner.player = new MediaPlayer();
	    owner.player.setDataSource(owner.getContext(), Uri.fromFile(owner.file));

	    owner.player.setOnErrorListener(new AudioErrorListener(this));
	    owner.player.setOnSeekCompleteListener(new AudioSeekListener(this));
	    owner.player.setOnCompletionListener(new AudioCompletionListener(this));
	    owner.player.setOnPreparedListener(new AudioPreparedListener(this));
	    owner.player.prepareAsync();

	} catch (Exception e) {
	    ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage(), e);
	    this.owner.dialog.dismiss();
	}

	return null;
    }

    @Override
    protected final Void doInBackground(Void... params) {
	return this.loadAudio();
    }

    @Override
    protected final void onPostExecute(Void result) {
    }

}
