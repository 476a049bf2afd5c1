/*
 * Checks that the config classes read plain maps. Values are typed or converted: the string "true"
 * becomes a boolean and seconds become milliseconds. Validators reject bad values, and AdConfig
 * applies nested sections and throws on a value out of range.
 */
package com.inmobi.commons.analytics.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.inmobi.commons.analytics.config2.FeatureFlags;
import com.inmobi.commons.analytics.config2.ServerUrls;
import com.inmobi.monetization.config.AdConfig;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class ConfigParsingTest {

	/**
	 * Builds a map from keys and values that alternate; an odd count throws on the missing last
	 * value.
	 */
	private static Map map(Object... kv) {
		Map m = new HashMap();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	@Test
	public void analyticsSettingsLoadTypedValues() {
		UploadConfig upload = new UploadConfig();
		upload.loadConfig(map("", 30));
		assertEquals(30, upload.getMaxEvents());
		assertEquals(30000, upload.getIntervalMillis());
		// A numeric string is accepted and a negative number is rejected.
		assertTrue(new EventFilter().validate(map("", "12")));
		assertFalse(new EventFilter().validate(map("", -3)));

		FeatureFlags flags = new FeatureFlags();
		// session is given as a Boolean and location as the string "true"; both are read as
		// booleans.
		flags.load(map("session", false, "location", "true"));
		assertFalse(flags.isSessionEnabled());
		assertTrue(flags.isLocationEnabled());

		ServerUrls urls = new ServerUrls();
		urls.load(map("house", "http://127.0.0.1/h", "rules", "http://127.0.0.1/r", "events", "http://127.0.0.1/e"));
		assertEquals("http://127.0.0.1/e", urls.getEventsUrl());
	}

	@Test
	public void adConfigAppliesItsSectionsAndRejectsOutOfRange() {
		AdConfig config = new AdConfig();
		Map full = map("mrr", 5, "drr", 10, "fto", 2, "rto", 3,
				"imai", map("mr", 1, "pint", 4, "pto", 9, "eb", 6, "mdb", 50),
				"metric", map("", 8, "url", "http://127.0.0.1/m"),
				"ids", map("O1", true),
				"native", map("mcl", 1, "mt", 1, "fl", 1, "ttl", 60L),
				"playable", map());
		// full holds numbers at the top level and one nested map per section, including an empty
		// playable section, which is accepted.
		config.applyConfig(full);
		assertEquals(5, config.getMaxRetryRate());
		// fto 2 comes back as 2000 and pint 4 as 4000, so these values are given in seconds and
		// kept in milliseconds.
		assertEquals(2000, config.getFetchTimeout());
		assertEquals(4000, config.getImaiConfig().getPingInterval());
		assertEquals(50, config.getImaiConfig().getMaxDbSize());
		assertEquals(Boolean.TRUE, config.getIds().get("O1"));
		// The same map with fto set to 0 must make a new AdConfig throw IllegalArgumentException.
		full.put("fto", 0);
		try {
			new AdConfig().applyConfig(full);
			fail("fto 0 is out of range");
		} catch (IllegalArgumentException expected) {
		}
	}
}
