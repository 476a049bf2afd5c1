/*
 * Checks where HttpRequest puts its params. A key-value POST encodes them into the body and has no
 * query string. A JSON GET sends them as a JSON query with no body. Locked params survive
 * clearParams.
 */
package com.inmobi.commons.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

	@Test
	public void bodyAndQueryFollowTheMethodAndBodyType() throws Exception {
		HttpRequest post = new HttpRequest("http://127.0.0.1/a", BodyType.KEY_VAL, RequestMethod.POST);
		post.params.put("b", "x y");
		post.params.put("a", "1&2");
		assertNull(post.getQueryString());
		// Keys come in sorted order and are URL-encoded ("&" becomes %26 and a space becomes +),
		// followed by the ts stamp.
		assertTrue(post.getBody().startsWith("a=1%262&b=x+y&ts="));

		HttpRequest get = new HttpRequest("http://127.0.0.1/b", BodyType.JSON, RequestMethod.GET);
		// Clearing first leaves k as the only parameter, as the size check below confirms.
		get.clearParams();
		get.params.put("k", "v");
		assertNull(get.getBody());
		assertEquals("v", new JSONObject(get.getQueryString()).getString("k"));
		get.lockParams();
		get.clearParams();
		assertEquals(1, get.params.size());
		// A blank URL is ignored and the previous one is kept.
		get.setUrl(" ");
		assertEquals("http://127.0.0.1/b", get.getUrl());
	}
}
