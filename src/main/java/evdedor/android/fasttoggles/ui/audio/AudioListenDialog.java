/*
 * Builds a dialog that plays one audio file, with a seek bar for progress. show builds the view
 * and hands loading to LoadAudioTask, whose player listeners work on this builder's package
 * fields: player, seekBar, loadingBar, dialog and progressUpdater. Progress ticks reach the seek
 * bar through mHandler and ProgressCallback on the main thread. setFile must be called before
 * show.
 */
package evdedor.android.fasttoggles.ui.audio;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.core.ServiceRegistry;

import java.io.File;
import java.util.logging.Level;

public final class AudioListenDialog extends AlertDialog.Builder {

    File file;
    MediaPlayer player = null;
    ProgressBar loadingBar = null;
    private LoadAudioTask loadTask = null;
    SeekBar seekBar;
    AlertDialog dialog;
    ProgressUpdater progressUpdater = null;
    protected Handler mHandler;

    /**
     * Constructor
     * 
     * @param context
     */
    public AudioListenDialog(Context context) {
	super(context);
    }

    /**
     * Method setFile.
     * @param file File
     */
    public final void setFile(File file) {
	this.file = file;
    }

    /**
     * Method show.
     * @return AlertDialog
     * @see android.app.AlertDialog.Builder#show()
     */
    @Override
    public final AlertDialog show() {
	try {

	    LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View v = inflater.inflate(R.layout.layout_audio_listen, null);

	    this.seekBar = (SeekBar) v.findViewById(R.id.id_layout_audio_listen_progress);
	    // The seek bar stays hidden and disabled, with the loading bar shown, until the prepared
	    // listener swaps the two.
	    this.seekBar.setVisibility(View.GONE);
	    this.seekBar.setEnabled(false);

	    loadingBar = (ProgressBar) v.findViewById(R.id.id_layout_audio_listen_loading);
	    loadingBar.setVisibility(View.VISIBLE);

	    TextView t = (TextView) v.findViewById(R.id.id_layout_audio_listen_text);
	    // A null file throws here; the catch logs it, and show returns null because dialog is not
	    // set yet.
	    t.setText(this.file.getAbsolutePath());

	    this.setView(v);

	    this.setOnDismissListener(new AudioDismissListener(this));

	    // The handler and the dialog are both set before the task starts, because the updater
	    // posts to mHandler and the load and player paths dismiss dialog.
	    this.mHandler = new Handler(this.getContext().getMainLooper(), new ProgressCallback(this));

	    this.dialog = super.show();

	    this.loadTask = new LoadAudioTask(this);
	    // The thread pool executor starts the task at once instead of queuing it behind other
	    // AsyncTasks.
	    this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	} catch (Exception e) {
	    ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage(), e);
	}

	return this.dialog;
    }

}
