/*
 * Checks the network retry path. NetworkRetryTask sends pending requests only while a network is
 * active, and its cancel clears the queue's in-progress flag. PersistJsonOnCommit stores only the
 * queue registered under its own key. NetworkRequest parses json data into maps and wraps any
 * other data.
 */
package com.inmobi.commons.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RetrySchedulerTest {

	private static NetworkRequest request(String data) {
		// Created as an empty anonymous subclass; a URL and data are all these tests need.
		NetworkRequest r = new NetworkRequest() {
		};
		r.setUrl("http://127.0.0.1/p");
		r.setData(data);
		return r;
	}

	@Test
	public void retryTaskSendsOnlyOnlineAndItsCancelEndsTheQueuesRun() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		List<String> sent = new ArrayList<String>();
		RequestQueue queue = new RequestQueue("q", r -> sent.add(r.getData()));
		queue.pending.add(request("one"));
		// Sets the flag that cancel is expected to clear.
		queue.inProgress.set(true);
		NetworkRetryTask task = new NetworkRetryTask(queue);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// Removing the active network makes run throw IOException before anything is sent.
		shadowOf(cm).setActiveNetworkInfo(null);
		try {
			task.run();
			fail("ran offline");
		} catch (Exception e) {
			assertTrue(e instanceof IOException);
		}
		assertEquals(0, sent.size());
		task.cancel();
		assertFalse(queue.inProgress.get());

		// Restores the network info saved earlier, after which the same task sends the pending
		// request.
		shadowOf(cm).setActiveNetworkInfo(online);
		task.run();
		assertEquals("[one]", sent.toString());
	}

	@Test
	public void commitStoresTheQueueOfItsKeyOnly() throws Exception {
		RequestQueue queue = new RequestQueue("q2", r -> true);
		queue.pending.add(request("a"));
		NetworkManager.requests.put("q2", queue);
		// Only q2 is registered in NetworkManager.requests, so the unknown key stores nothing.
		new PersistJsonOnCommit("q2").onCommit();
		new PersistJsonOnCommit("none").onCommit();
		// The stored value is JSON whose requests array holds the data of each request.
		assertEquals("a", new JSONObject(PersistentStore.values.get("q2")).getJSONArray("requests").getJSONObject(0).getString("data"));
		assertNull(PersistentStore.values.get("none"));
		// Removed so that the static registry does not carry this queue into other tests.
		NetworkManager.requests.remove("q2");
	}

	@Test
	public void jsonResponsesParseToMapsAndOthersAreWrapped() throws Exception {
		NetworkRequest r = request("{\"a\":[1,{\"b\":null}],\"c\":true}");
		r.setProtocol("json");
		// Nested arrays become Lists, objects become Maps, and the JSON value true becomes a
		// Boolean.
		Map parsed = r.getParsedData();
		assertEquals(Boolean.TRUE, parsed.get("c"));
		assertEquals(2, ((List) parsed.get("a")).size());
		r.setProtocol("text");
		// Data that is not json comes back as a map with the raw string under data.
		assertEquals(r.getData(), r.getParsedData().get("data"));
	}
}
