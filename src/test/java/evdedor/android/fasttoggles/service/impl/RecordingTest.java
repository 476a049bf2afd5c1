package evdedor.android.fasttoggles.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import evdedor.android.fasttoggles.TestSupport;
import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.utils.ToggleState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

	private File folder;

	@Before
	public void setUp() throws Exception {
		TestSupport.loadServices();
		ToggleServiceBase pro = (ToggleServiceBase) ServiceRegistry.getService(app_status.APP_STATUS_ID);
		pro.initPurchaseExt("{\"productId\":\"" + pro.getServicePurchaseId() + "\",\"purchaseState\":0}", "", null, null);
		folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "records");
		folder.mkdirs();
		ShadowStatFs.registerStats(folder, 1000, 900, 900);
		// a 440 Hz tone at 22050 Hz
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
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

	@Test
	public void voiceRecordingWritesAnMp3UntilPressedAgain() throws Exception {
		ServiceRegistry.getSettings().putString(8, "voice_record_path", folder.getAbsolutePath());
		ServiceRegistry.getSettings().putInt(8, "voice_record_free_space_limit", 0);
		voice_record voice = (voice_record) ServiceRegistry.getService(8);
		assertEquals(ToggleState.DISABLED, voice.getCurrentStatus());
		assertTrue(voice.execAction(0, false, -1));
		TestSupport.waitFor(() -> voice.getCurrentStatus() == ToggleState.ENABLED);
		Thread.sleep(300);
		voice.execAction(0, false, -1);
		TestSupport.waitFor(() -> voice.getCurrentStatus() == ToggleState.DISABLED);
		byte[] mp3 = Files.readAllBytes(voice.getLastFile().toPath());
		assertTrue(mp3.length > 1000);
		// an MPEG audio frame header: 11 sync bits, MPEG-2 layer III
		assertEquals(0xFF, mp3[0] & 0xFF);
		assertEquals(0xE0, mp3[1] & 0xE0);
	}

	@Test
	public void recordingNeedsTheFreeSpaceLimit() throws Exception {
		ServiceRegistry.getSettings().putString(8, "voice_record_path", folder.getAbsolutePath());
		ServiceRegistry.getSettings().putInt(8, "voice_record_free_space_limit", 100);
		voice_record voice = (voice_record) ServiceRegistry.getService(8);
		voice.execAction(0, false, -1);
		TestSupport.settle();
		assertEquals(ToggleState.DISABLED, voice.getCurrentStatus());
		assertFalse(folder.list().length > 0);
	}
}
