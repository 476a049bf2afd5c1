/*
 * Posts an empty message to the dialog's handler every 200 ms, about five progress updates a
 * second, until stop is called.
 */
package evdedor.android.fasttoggles.ui.audio;

import java.util.concurrent.atomic.AtomicBoolean;

final class ProgressUpdater implements Runnable {

    private AudioListenDialog listenDialog = null;
    /**
     * The AtomicBoolean lets a stop call from another thread be seen by the loop; interrupts are
     * ignored, so only stop ends it.
     */
    private AtomicBoolean stopped = null;

    ProgressUpdater(AudioListenDialog listenDialog) {
	this.listenDialog = listenDialog;
	this.stopped = new AtomicBoolean(false);
    }

    /**
     * Method run.
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
	while (this.stopped.get() != true) {
	    this.listenDialog.mHandler.sendEmptyMessage(0);

	    try {
		Thread.sleep(200);
	    } catch (InterruptedException ignore) {
	    }
	}
    }

    /**
     * Method stop.
     */
    public final void stop() {
	this.stopped.set(true);
    }

}
