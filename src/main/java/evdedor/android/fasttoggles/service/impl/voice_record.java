/*
 * Records the microphone to MP3 through RecMicToMp3, with a non-null recorder standing for the on
 * state. doJob starts or stops recording. A main-looper Handler receives both the recorder's
 * messages and two timer posts: the stop at the maximum time and a once-a-second free-space check.
 * recordingEnded clears the recorder and every pending post, then redraws. prefix() and folder()
 * are protected, so the same logic can run under other settings keys.
 */
package evdedor.android.fasttoggles.service.impl;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.settings.services.voice_record.ActivitySettingsVoiceRecord;
import evdedor.android.fasttoggles.utils.AppConstants;
import evdedor.android.fasttoggles.utils.ButtonType;
import evdedor.android.fasttoggles.utils.RecMicToMp3;
import evdedor.android.fasttoggles.utils.ToggleIcons;
import evdedor.android.fasttoggles.utils.ToggleState;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

/**
 * Voice recording: the button starts recording the microphone to an MP3 file in the chosen folder
 * and, pressed again, stops it. Recording also stops at the maximum time and when the free space
 * falls under the limit (in MB).
 */
public class voice_record extends ToggleServiceBase {

	/** LAME quality (0 best, 9 fastest) and sample rate for the low, normal and high settings. */
	static final int[] LAME_QUALITY = { 7, 5, 2 };
	/**
	 * The two arrays share one index, the quality setting 0 to 2: quality 1 gives 22050 Hz and
	 * LAME quality 5.
	 */
	static final int[] SAMPLE_RATE = { 8000, 22050, 44100 };

	/**
	 * Set from startRecording until the recorder's end message reaches recordingEnded, not merely
	 * until stopRecording is called.
	 */
	private RecMicToMp3 recorder;
	/**
	 * On the main looper, so timer posts and recorder messages run on one thread in order.
	 */
	private final Handler watcher = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Any message whose what is 101 or more ends the on state; lower codes are ignored.
			if (msg.what >= 101)
				recordingEnded();
		}
	};
	/**
	 * Runs once a second for as long as a recorder exists, stopping recording when space runs
	 * short; recordingEnded removes it together with every other post.
	 */
	private final Runnable spaceCheck = new Runnable() {
		@Override
		public void run() {
			if (recorder != null) {
				if (outOfSpace())
					stopRecording();
				else
					watcher.postDelayed(this, 1000);
			}
		}
	};

	public voice_record(Context context, Integer id, String name, String timeout, ButtonType type, HashMap groupList,
			Integer serviceParam) {
		super(context, id, name, timeout, type, groupList, serviceParam);
	}

	/** Recording comes with the Pro item. */
	@Override
	protected boolean isPaid() {
		return true;
	}

	@Override
	protected Class getSettingsActivity() {
		return ActivitySettingsVoiceRecord.class;
	}

	/** The folder the settings screen shows and recordings go to: the chosen one, else its default. */
	protected String folder() {
		String path = ServiceRegistry.getSettings().getString(serviceId, prefix() + "_selected_path");
		// Default example: the external storage root, then FAST_SERVICES, then VOICE_RECORD;
		// Locale.ROOT keeps the upper-casing the same whatever the device's language.
		return path != null ? path : Environment.getExternalStorageDirectory().getAbsolutePath() + AppConstants.fileSeparator
				+ "FAST_SERVICES" + AppConstants.fileSeparator + prefix().toUpperCase(Locale.ROOT);
	}

	protected String prefix() {
		return "voice_record";
	}

	private boolean outOfSpace() {
		// The limit is in MB, default 100, so 100 × 1024 = 102400 KB is compared with the folder's
		// free KB.
		long limitKb = ServiceRegistry.getSettings().getInt(serviceId, prefix() + "_free_space_limit", 100) * 1024L;
		return ToggleIcons.getFreeSpaceKb(folder()) < limitKb;
	}

	/** Starts recording from the audio source into a new file; false when it can't. */
	protected synchronized boolean startRecording(int audioSource, String name) {
		// The folder is created even when the start is then refused.
		File dir = new File(folder());
		dir.mkdirs();
		// Refuses a second recording while one runs, and a start when space is already under the
		// limit.
		if (recorder != null || outOfSpace())
			return false;
		// Clamped to 0..2 so that any stored value indexes the arrays; the default 1 is the normal
		// setting.
		int quality = Math.max(0, Math.min(2, ServiceRegistry.getSettings().getInt(serviceId, prefix() + "_quality", 1)));
		recorder = new RecMicToMp3(new File(dir, name + ".mp3").getAbsolutePath(), SAMPLE_RATE[quality], false, LAME_QUALITY[quality], audioSource);
		// The recorder reports to watcher, so its end message clears the on state.
		recorder.setHandler(watcher);
		recorder.start();
		// Hours × 60 plus minutes, in ms: the defaults 0 h and 20 min give 1,200,000 ms.
		long maxMillis = (ServiceRegistry.getSettings().getInt(serviceId, prefix() + "_hour", 0) * 60L
				+ ServiceRegistry.getSettings().getInt(serviceId, prefix() + "_minute", 20)) * 60000L;
		// This post and spaceCheck are both removed in recordingEnded, so an earlier stop cancels
		// the max-time timer.
		watcher.postDelayed(new Runnable() {
			@Override
			public void run() {
				stopRecording();
			}
		}, maxMillis);
		watcher.postDelayed(spaceCheck, 1000);
		return true;
	}

	protected synchronized void stopRecording() {
		// Only asks the recorder to stop; recorder stays set, and the state ENABLED, until the
		// recorder's message reaches watcher.
		if (recorder != null)
			recorder.stop();
	}

	/** The recorder has finished. */
	private synchronized void recordingEnded() {
		recorder = null;
		// A null token removes every pending callback and message, both the max-time stop and
		// spaceCheck.
		watcher.removeCallbacksAndMessages(null);
		// recorder is already null here, so readStatus reports DISABLED.
		setCurrentStatus(readStatus(), currentParam, false, -1);
	}

	@Override
	protected boolean doJob(int widgetId, int param) {
		// A second press stops and reports success at once, although the state changes only when
		// the recorder reports its end.
		if (recorder != null) {
			stopRecording();
			return true;
		}
		// The file name is the prefix plus the start time in milliseconds, for example
		// voice_record_ followed by that number and .mp3.
		return startRecording(MediaRecorder.AudioSource.MIC, prefix() + "_" + System.currentTimeMillis());
	}

	@Override
	protected ToggleState readStatus() {
		return recorder != null ? ToggleState.ENABLED : ToggleState.DISABLED;
	}
}
