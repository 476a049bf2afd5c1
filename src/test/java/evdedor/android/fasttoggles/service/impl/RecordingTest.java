/*
 * Robolectric tests of the recording and call toggles. setUp marks the pro item as purchased,
 * makes a records folder with faked free space, and feeds the shadow microphone a sine tone. The
 * tests cover voice recording into a folder picked through the chooser, the recorder ignoring a
 * second start, call recording by kind with exclusion lists driven by phone-state broadcasts, ring
 * silencing, and refusing to record when free space is below the limit. Services are fetched by
 * numeric id and started or stopped with execAction.
 */
package evdedor.android.fasttoggles.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.TableProvider;
import evdedor.android.fasttoggles.TestSupport;
import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.settings.services.voice_record.ActivitySettingsVoiceRecord;
import evdedor.android.fasttoggles.utils.RecMicToMp3;
import evdedor.android.fasttoggles.utils.ToggleState;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

	/**
	 * Records folder in the app's files dir, created in setUp.
	 */
	private File folder;

	@Before
	public void setUp() throws Exception {
		TestSupport.loadServices();
		ToggleServiceBase pro = (ToggleServiceBase) ServiceRegistry.getService(app_status.APP_STATUS_ID);
		// A purchase JSON with purchaseState 0 for the pro item's product id; the other arguments
		// are left empty or null.
		pro.initPurchaseExt("{\"productId\":\"" + pro.getServicePurchaseId() + "\",\"purchaseState\":0}", "", null, null);
		folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "records");
		folder.mkdirs();
		// Following ShadowStatFs, this is 1000 blocks in all, with 900 free and 900 available.
		ShadowStatFs.registerStats(folder, 1000, 900, 900);
		// a 440 Hz tone at 22050 Hz
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// Running sample index, kept across reads so the wave carries on without a jump
			// between buffers.
			private long n;

			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++, n++)
					data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 22050.0));
				return size;
			}
		});
	}

	@After
	public void tearDown() {
		ShadowAudioRecord.clearSource();
	}

	/** Waits until the folder holds one file with some audio in it. */
	private static File recordingIn(File dir) throws Exception {
		// More than 1000 bytes shows that audio was written, not just an empty file; listFiles
		// gives null while the folder does not exist.
		TestSupport.waitFor(() -> dir.listFiles() != null && dir.listFiles().length == 1 && dir.listFiles()[0].length() > 1000);
		return dir.listFiles()[0];
	}

	@Test
	public void voiceRecordingWritesAnMp3InTheChosenFolderUntilPressedAgain() throws Exception {
		// Limit 0 so the faked free space never stops the recording.
		ServiceRegistry.getSettings().putInt(8, "voice_record_free_space_limit", 0);
		File memos = new File(folder, "Memos");
		// the chooser, opened on the records folder, comes back with Memos picked
		ActivityController<ActivitySettingsVoiceRecord> screen = Robolectric.buildActivity(ActivitySettingsVoiceRecord.class,
				new Intent().putExtra("intent_extra_service_id", 8)).setup();
		screen.get().findViewById(R.id.id_settings_voice_record_path_button).performClick();
		Intent chooser = shadowOf(screen.get()).getNextStartedActivity();
		// Stops and restarts the screen around the result, as if the chooser had covered it.
		screen.pause().stop().restart();
		// The result carries the picked Memos path and the default folder the chooser opened on.
		shadowOf(screen.get()).receiveResult(chooser, 1, new Intent()
				.putStringArrayListExtra("file_chooser_selected_files", new ArrayList<String>(Collections.singletonList(memos.getAbsolutePath())))
				.putExtra("param_default_path", folder.getAbsolutePath()));
		// Taken through pause and stop so the screen has left the foreground before the service is
		// used.
		screen.resume().pause().stop();

		voice_record voice = (voice_record) ServiceRegistry.getService(8);
		assertEquals(ToggleState.DISABLED, voice.getCurrentStatus());
		assertTrue(voice.execAction(0, false, -1));
		TestSupport.waitFor(() -> voice.getCurrentStatus() == ToggleState.ENABLED);
		// Waits for the file while recording is still on; the second execAction then stops it.
		File recording = recordingIn(memos);
		voice.execAction(0, false, -1);
		TestSupport.waitFor(() -> voice.getCurrentStatus() == ToggleState.DISABLED);
		// Read only after DISABLED, once the recorder has finished writing.
		byte[] mp3 = Files.readAllBytes(recording.toPath());
		// an MPEG audio frame header: 11 sync bits, MPEG-2 layer III
		assertEquals(0xFF, mp3[0] & 0xFF);
		assertEquals(0xE0, mp3[1] & 0xE0);
	}

	@Test
	public void aSecondStartWhileTheRecorderRunsIsIgnored() throws Exception {
		final List<Integer> codes = new ArrayList<Integer>();
		RecMicToMp3 recorder = new RecMicToMp3(new File(folder, "memo.mp3").getAbsolutePath(), 22050, false, 5, MediaRecorder.AudioSource.MIC);
		recorder.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				codes.add(msg.what);
			}
		});
		recorder.start();
		// A second start while the first is running must add no message of its own, so 100 may
		// appear only once.
		recorder.start();
		TestSupport.waitFor(recorder::isRecording);
		recorder.stop();
		// Waits for 101 and then settles, so a late extra message would still show up in the list.
		TestSupport.waitFor(() -> codes.contains(101));
		TestSupport.settle();
		assertEquals("[100, 101]", codes.toString());
	}

	private static void call(String state, String number) throws Exception {
		// Sends the broadcast that a phone state change produces, then settles so receivers and
		// their background work run.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		TestSupport.settle();
	}

	@Test
	public void callsAreRecordedByTheirKindUnlessExcluded() throws Exception {
		TableProvider.clear();
		// Registers the fake provider under the contacts authority, so queries on
		// Phone.CONTENT_URI read its tables.
		Robolectric.setupContentProvider(TableProvider.class, ContactsContract.AUTHORITY);
		TableProvider.add(Phone.CONTENT_URI, Phone.CONTACT_ID, 1, Phone.DISPLAY_NAME, "Ann", Phone.NUMBER, "+100");
		ServiceRegistry.getSettings().putString(6, "calls_record_selected_path", folder.getAbsolutePath());
		ServiceRegistry.getSettings().putInt(6, "calls_record_free_space_limit", 0);
		// Calls from known contacts are not recorded, so +100 must leave no file; +200 is on the
		// not-block list, and +300 is neither.
		ServiceRegistry.getSettings().putBoolean(6, "calls_record_known_incoming", false);
		ServiceRegistry.getSettings().putStringList(6, "calls_record_not_block_list", new ArrayList<String>(Collections.singletonList("+200")));
		calls_record calls = (calls_record) ServiceRegistry.getService(6);
		calls.execAction(0, false, -1);
		TestSupport.waitFor(() -> calls.getCurrentStatus() == ToggleState.ENABLED);

		// Each of these calls rings, goes off hook and ends, and neither may leave a file.
		for (String number : new String[] { "+100", "+200" }) {
			call(TelephonyManager.EXTRA_STATE_RINGING, number);
			call(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
			call(TelephonyManager.EXTRA_STATE_IDLE, null);
		}
		assertEquals(0, folder.list().length);

		call(TelephonyManager.EXTRA_STATE_RINGING, "+300");
		call(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
		// Waits for audio while the call is still off hook, before it ends.
		File recording = recordingIn(folder);
		call(TelephonyManager.EXTRA_STATE_IDLE, null);
		assertTrue(recording.getName().startsWith("call_in_+300"));
	}

	@Test
	public void ringsFromNumbersNotOnTheListAreSilenced() throws Exception {
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		// +100 is on the list, so its ring stays normal; +300 is not, so it is silenced, and idle
		// brings the normal mode back.
		ServiceRegistry.getSettings().putStringList(7, "inc_block_ring_block_numbers", new ArrayList<String>(Collections.singletonList("+100")));
		ServiceRegistry.getService(7).execAction(0, false, -1);
		TestSupport.waitFor(() -> ServiceRegistry.getService(7).getCurrentStatus() == ToggleState.ENABLED);
		call(TelephonyManager.EXTRA_STATE_RINGING, "+100");
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		call(TelephonyManager.EXTRA_STATE_IDLE, null);
		call(TelephonyManager.EXTRA_STATE_RINGING, "+300");
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		call(TelephonyManager.EXTRA_STATE_IDLE, null);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
	}

	@Test
	public void recordingNeedsTheFreeSpaceLimit() throws Exception {
		ServiceRegistry.getSettings().putString(8, "voice_record_selected_path", folder.getAbsolutePath());
		// Same folder and fake space as the other tests; only the limit differs from the tests
		// that record, which set it to 0.
		ServiceRegistry.getSettings().putInt(8, "voice_record_free_space_limit", 100);
		voice_record voice = (voice_record) ServiceRegistry.getService(8);
		voice.execAction(0, false, -1);
		// Uses settle rather than waitFor, since the state being checked is one that must not
		// change.
		TestSupport.settle();
		assertEquals(ToggleState.DISABLED, voice.getCurrentStatus());
		assertFalse(folder.list().length > 0);
	}
}
