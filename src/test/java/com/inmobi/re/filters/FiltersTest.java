package com.inmobi.re.filters;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class FiltersTest {

	@Test
	public void responsesNeedDataAndNoError() {
		Map response = new HashMap();
		assertFalse(new HasDataFilter().validate(response));
		assertFalse(new ValidResponseFilter().validate(response));
		response.put("data", "<html/>");
		assertTrue(new HasDataFilter().validate(response));
		assertTrue(new ValidResponseFilter().validate(response));
		response.put("error", "bad");
		assertFalse(new ValidResponseFilter().validate(response));
	}
}
