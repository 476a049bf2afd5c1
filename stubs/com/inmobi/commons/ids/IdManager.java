package com.inmobi.commons.ids;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the ad SDK (an ad service, not rebuilt here): only what the bundled fragments call. The device ids the server allows to send.
 */
public final class IdManager {

	private Map ids = new HashMap();

	public void setIds(Map ids) {
		this.ids = ids == null ? new HashMap() : new HashMap(ids);
	}

	public Map getIds() {
		return ids;
	}
}
