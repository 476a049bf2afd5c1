/*
 * Checks the analytics tasks. A session start creates an event only while no session is open, and
 * a session end only while one is. The queue runs the tasks added to it, and PurchaseInfo maps
 * numeric codes to its type and status values.
 */
package com.inmobi.commons.analytics.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.google.android.gms.SessionStore;

import evdedor.android.fasttoggles.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTaskTest {

	@Test
	public void sessionStartsOnceAndEndsOnce() {
		Context context = RuntimeEnvironment.getApplication();
		PurchaseInfo start = new SessionStartTask(context, "app-1", Collections.singletonMap("k", "v")).createEvent();
		assertEquals("app-1", start.getPackageName());
		// The extra map is serialised to JSON and carried in the title.
		assertEquals("{\"k\":\"v\"}", start.getTitle());
		// A second start while the session of app-1 is still open creates no event.
		assertNull(new SessionStartTask(context, "app-1", null).createEvent());
		PurchaseInfo end = new SessionEndTask(context, null).createEvent();
		// The end takes its package name from the open session, so none needs to be passed.
		assertEquals("app-1", end.getPackageName());
		// Once the session is closed, another end creates no event.
		assertNull(new SessionEndTask(context, null).createEvent());
	}

	@Test
	public void queueWorkerRunsEachQueuedTask() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Opens a session so that the queued end has one to close.
		new SessionStartTask(context, "first", null).createEvent();
		PurchaseQueue queue = PurchaseQueue.getInstance();
		queue.add(new SessionEndTask(context, null));
		queue.add(new SessionStartTask(context, "queued", null));
		queue.startDrain();
		// the end closes the first session, so the queued start opens its own
		TestSupport.waitFor(() -> "queued".equals(SessionStore.getAppId(context)));
	}

	@Test
	public void purchaseTypeAndStatusMapFromStoreCodes() {
		PurchaseInfo info = new PurchaseInfo("{}");
		// An empty JSON object gives INVALID for both the type and the status.
		assertEquals(PurchaseType.INVALID.getValue(), info.getPurchaseTypeValue());
		assertEquals(PurchaseStatus.INVALID.getValue(), info.getPurchaseStatusValue());
		info.setPurchaseType(2);
		assertEquals(PurchaseType.SUBSCRIPTION.getValue(), info.getPurchaseTypeValue());
		info.setPurchaseType(7);
		// A code with no matching type reads as -1.
		assertEquals(-1, info.getPurchaseTypeValue());
		info.setPurchaseStatus(PurchaseStatus.REFUNDED.getValue());
		assertEquals(PurchaseStatus.REFUNDED.getValue(), info.getPurchaseStatusValue());
		info.setCurrencyAndPrice("EUR", " ");
		// A blank price leaves the currency unset as well.
		assertNull(info.getCurrencyCode());
		info.setCurrencyAndPrice("EUR", "1.99");
		assertNotNull(info.getPriceText());
	}
}
