package com.inmobi.commons.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.inmobi.commons.internal.SdkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

@RunWith(RobolectricTestRunner.class)
public class RetrySchedulerTest {

	private static NetworkRequest request(String data) {
		NetworkRequest r = new NetworkRequest() {
		};
		r.setUrl("http://127.0.0.1/p");
		r.setData(data);
		return r;
	}

	@Test
	public void retriesWhileOfflineUpToTheMaximumThenCancels() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SdkUtil.setContext(app);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		List<String> sent = new ArrayList<String>();
		RequestQueue queue = new RequestQueue("q", r -> sent.add(r.getData()));
		queue.pending.add(request("one"));
		queue.inProgress.set(true);
		RetryScheduler scheduler = new RetryScheduler(2, 5, new Timer(true));
		scheduler.start(new NetworkRetryTask(queue));
		for (int i = 0; i < 100 && queue.inProgress.get(); i++)
			Thread.sleep(10);
		assertFalse(queue.inProgress.get());
		assertEquals(3, scheduler.retryCount);
		assertEquals(0, sent.size());
	}

	@Test
	public void sendsTheQueueWhenOnlineAndKeepsItsJson() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SdkUtil.setContext(app);
		List<String> sent = new ArrayList<String>();
		RequestQueue queue = new RequestQueue("q2", r -> sent.add(r.getData()));
		queue.pending.add(request("a"));
		queue.pending.add(request("b"));
		NetworkManager.requests.put("q2", queue);
		new PersistJsonOnCommit("q2").onCommit();
		assertEquals("b", new org.json.JSONObject(PersistentStore.values.get("q2")).getJSONArray("requests").getJSONObject(1).getString("data"));
		RetryScheduler scheduler = new RetryScheduler(2, 5, new Timer(true));
		scheduler.start(new NetworkRetryTask(queue));
		for (int i = 0; i < 100 && sent.size() < 2; i++)
			Thread.sleep(10);
		assertEquals("[a, b]", sent.toString());
		assertEquals(0, scheduler.retryCount);
		NetworkManager.requests.remove("q2");
	}

	@Test
	public void jsonResponsesParseToMapsAndOthersAreWrapped() throws Exception {
		NetworkRequest r = request("{\"a\":[1,{\"b\":null}],\"c\":true}");
		r.setProtocol("json");
		java.util.Map parsed = r.getParsedData();
		assertEquals(Boolean.TRUE, parsed.get("c"));
		assertEquals(2, ((List) parsed.get("a")).size());
		r.setProtocol("text");
		assertEquals(r.getData(), r.getParsedData().get("data"));
	}
}
