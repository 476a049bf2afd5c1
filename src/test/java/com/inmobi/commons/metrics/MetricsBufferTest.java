/*
 * Checks that MetricsBuffer passes records to its sender under the configured settings, that the
 * sink's processor receives the flushed JSON, and that tick returns true and then false.
 */
package com.inmobi.commons.metrics;

import static org.junit.Assert.assertEquals;

import evdedor.android.fasttoggles.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MetricsBufferTest {

	@Test
	public void recordsArePersistedThenFlushedThroughTheProcessorOfTheSink() throws Exception {
		AtomicReference<JSONObject> flushed = new AtomicReference<JSONObject>();
		// The processor records what it receives and returns it unchanged.
		MetricsBuffer buffer = new MetricsBuffer(7, "http://127.0.0.1/m", json -> {
			flushed.set(json);
			return json;
		});
		assertEquals(7, buffer.sender.sinkId);
		Map settings = new HashMap();
		settings.put("", 2);
		MetricsConfig config = new MetricsConfig();
		config.update(settings);
		buffer.setConfig(config);

		buffer.add(new JsonLogRecord(() -> 7, new JSONObject()));
		// After the first record the sender still has nothing pending.
		assertEquals(0, buffer.sender.getPendingCount());
		buffer.add(new JsonLogRecord(() -> 8, new JSONObject()));
		// The flush happens off the test thread, so the test polls until the processor has seen
		// JSON and the pending count is back to 0.
		TestSupport.waitFor(() -> flushed.get() != null && buffer.sender.getPendingCount() == 0);
		// The first tick after the flush returns true, and the next returns false.
		assertEquals(true, buffer.tick());
		assertEquals(false, buffer.tick());
	}
}
