package com.inmobi.commons.listener;

import com.inmobi.commons.http.HttpRequest;
import com.inmobi.commons.http.HttpResponse;

/**
 * <code>SessionListener</code> receives a request together with its response.
 *
 */
public interface SessionListener {
	/**
	 * Receives the request and its response when a session begins.
	 */
	void onSessionStart(HttpRequest httpRequest, HttpResponse httpResponse);
	
	void onSessionEnd(HttpRequest httpRequest, HttpResponse httpResponse);
}
