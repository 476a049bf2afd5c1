/*
 * Checks that HasDataFilter rejects a response map without a data entry and accepts one that has
 * it.
 */
package com.inmobi.re.filters;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class FiltersTest {

	@Test
	public void responsesNeedData() {
		Map response = new HashMap();
		assertFalse(new HasDataFilter().validate(response));
		response.put("data", "<html/>");
		assertTrue(new HasDataFilter().validate(response));
	}
}
