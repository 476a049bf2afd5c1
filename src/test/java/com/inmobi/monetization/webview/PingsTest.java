/*
 * Checks ping storage and the web view that sends pings. Saved pings are loaded back ten at a
 * time, starting from the first one saved. WebViewWrapper creates, loads and releases its web view
 * on the ping handler's looper.
 */
package com.inmobi.monetization.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.inmobi.monetization.requeststate.PingStore;
import com.inmobi.monetization.requeststate.RequestState;
import com.inmobi.re.controls.AdController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PingsTest {

	private static RequestState ping(long expiry) {
		RequestState state = new RequestState();
		state.setExpiryTime(expiry);
		state.setUrl("http://127.0.0.1/ping/" + expiry);
		return state;
	}

	@Test
	public void pingsAreSavedAndLoadedInBatches() {
		// Created first, as in both tests, before the static ping queue is used.
		new WebViewHelper(new AdController());
		for (long i = 1; i <= 12; i++)
			PingQueue.pings.add(ping(i));
		// All twelve pings go to the store in one save.
		PingEventList.savePingEvents();
		assertEquals(12, PingStore.getInstance().getCount());
		PingEventList first = PingEventList.loadPendingPings();
		// Each load takes at most 10 pings and removes them from the store: of 12, 10 are loaded
		// and 2 remain, then 2 are loaded, then 0.
		assertEquals(10, first.size());
		assertEquals(1L, ((RequestState) first.get(0)).getExpiryTime());
		assertEquals(2, PingStore.getInstance().getCount());
		assertEquals(2, PingEventList.loadPendingPings().size());
		assertEquals(0, PingEventList.loadPendingPings().size());
		// Cleared because PingQueue.pings is static and shared with other tests.
		PingQueue.pings.clear();
	}

	@Test
	public void webViewIsBuiltLoadsAndStopsOnThePingThread() {
		new WebViewHelper(new AdController());
		WebViewWrapper wrapper = new WebViewWrapper(RuntimeEnvironment.getApplication());
		// The web view is created on the ping handler's looper, so it exists only after that
		// looper has run.
		shadowOf(PingQueue.handler.getLooper()).idle();
		assertNotNull(wrapper.webView);
		HashMap headers = new HashMap();
		headers.put("X-Ad", "1");
		wrapper.loadUrl("http://127.0.0.1/ad", headers);
		shadowOf(PingQueue.handler.getLooper()).idle();
		assertEquals(true, WebViewWrapper.loading.get());
		assertEquals("http://127.0.0.1/ad", shadowOf(wrapper.webView).getLastLoadedUrl());
		assertEquals(headers, shadowOf(wrapper.webView).getLastAdditionalHttpHeaders());
		// With a stop delay of 5 ms, running the looper for 10 ms releases the web view and clears
		// the loading flag.
		wrapper.stopAfterDelay(5);
		shadowOf(PingQueue.handler.getLooper()).idleFor(Duration.ofMillis(10));
		assertEquals(null, wrapper.webView);
		assertEquals(false, WebViewWrapper.loading.get());
	}
}
