package com.inmobi.commons.metrics;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MetricsBufferTest {

	@Test
	public void recordsArePersistedThenFlushedThroughTheProcessor() throws Exception {
		MetricsBuffer buffer = new MetricsBuffer(1, "http://127.0.0.1/m", json -> {
			try {
				return json.put("processed", true);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		Map settings = new HashMap();
		settings.put("", 2);
		MetricsConfig config = new MetricsConfig();
		config.update(settings);
		buffer.setConfig(config);
		Field f = MetricsBuffer.class.getDeclaredField("sender");
		MetricsSender sender = (MetricsSender) f.get(buffer);

		buffer.add(new JsonLogRecord(() -> 7, new JSONObject()));
		assertEquals(0, sender.getPendingCount());
		buffer.add(new JsonLogRecord(() -> 8, new JSONObject()));
		for (int i = 0; i < 100 && sender.getSent().isEmpty(); i++)
			Thread.sleep(10);
		assertEquals(1, sender.getSent().size());
		JSONObject payload = sender.getSent().get(0);
		assertEquals(2, payload.getJSONArray("records").length());
		assertEquals(true, payload.getBoolean("processed"));
		assertEquals(0, sender.getPendingCount());
		assertEquals(true, buffer.tick());
		assertEquals(false, buffer.tick());
	}
}
