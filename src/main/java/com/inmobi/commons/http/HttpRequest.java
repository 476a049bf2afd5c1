/*
 * Describes one outgoing HTTP request: its URL, method, timeout and parameters, and how those
 * parameters become the payload. buildBody encodes the parameters once, either joined with "&" or
 * as a JSON object. getBody and getQueryString send that encoding to the body for any method other
 * than GET, and to the query string for GET. A User-Agent header is put into a static map that
 * every construction replaces.
 */
package com.inmobi.commons.http;

import evdedor.android.fasttoggles.util.ParamsHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpRequest {
	private static HashMap defaultHeaders;

	private BodyType bodyType;

	private String url;
	private RequestMethod method;

	private int timeout;


	protected HashMap params;

	public HttpRequest(String publisherUrl, BodyType bodyType, RequestMethod method) {
		this.bodyType = BodyType.KEY_VAL;
		this.url = null;
		this.method = RequestMethod.POST;
		this.timeout = 0;

		// This reassigns the static map, so a new request drops headers put by earlier ones, and
		// getHeaders on any instance sees only the latest map.
		this.defaultHeaders = new HashMap();
		this.params = new HashMap<Object,Object>();
		ParamsHelper.setup(this.params, null, true);
        defaultHeaders.put("User-Agent", com.inmobi.commons.internal.SdkUtil.getUserAgent());
        this.bodyType = bodyType;
		url = publisherUrl;
		this.method = method;

	}

	private String buildBody() {
		String requestBody = null;
		Map paramsCopy = com.inmobi.commons.internal.SdkUtil.copyMap(this.params);
		switch (this.bodyType) {
		case KEY_VAL:
			// KEY_VAL joins params itself while JSON serializes the copy; a body type with no case
			// here returns null.
			requestBody = com.inmobi.commons.internal.SdkUtil.joinParams(this.params, "&");
			break;
		case JSON:
			JSONObject paramsJSON = new JSONObject(paramsCopy);
			requestBody = paramsJSON.toString();
			break;

		}
		return requestBody;

	}

    public static Map getHeaders()
    {
    	return com.inmobi.commons.internal.SdkUtil.copyMap(defaultHeaders);
    }

    protected final RequestMethod getMethod()
    {
    	return this.method;
    }

    public final void clearParams()
    {
    	ParamsHelper.clear(params);
    }

    public final void lockParams()
    {
    	ParamsHelper.lock(params);
    }

    protected String getBody() {
    	String retVal  = null;
        if (this.method != RequestMethod.GET)
            retVal = buildBody();
		return retVal;
    }

	protected final String getQueryString() {
		String retVal = null;
		if (this.method == RequestMethod.GET)
			retVal = buildBody();
		return retVal;
	}

    public final int getTimeout()
    {
    	return this.timeout;
    }

    protected final String getUrl()
    {
    	return this.url;
    }

    public final void setTimeout(int timeout)
    {
    	this.timeout = timeout;
    }

    protected void setUrl(String newUrl)
    {
    	// Null, empty or whitespace-only input, such as "  " which trims to "", leaves the current
    	// url unchanged.
    	boolean notNull = newUrl != null;

    	boolean notBlank = notNull && !"".equals(newUrl.trim());
    	if (notNull & notBlank)
    		url = newUrl;
    }
}
