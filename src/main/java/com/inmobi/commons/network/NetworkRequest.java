/*
 * Holds the settings of an outgoing request (target URL, data format, payload, and retry, timeout
 * and age limits) as mutable fields whose defaults callers override through setters. The payload
 * stays a string until a map is requested: a "json" protocol runs it through JsonParser, while any
 * other protocol wraps the raw string under the key "data".
 */
package com.inmobi.commons.network;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public abstract class NetworkRequest {

    // URL the request is sent to
    private String url = null;

    // Format of the data, e.g. "json"
    private String protocol = null;

    // Data to be sent
    private String data = null;

    /**
     * Starts at zero and changes only through setAttempts; nothing here increments it.
     */
    private int attempts = 0;

    private int retries = 3;

    private int timeout = 60;

    private int maxAge = -1;

    /**
     * Setters : These methods should be used to override any of the default
     * values
     */

    public final void setAttempts(int retries) {
        this.attempts = retries;
    }

    public final void setRetries(int retries) {
        this.retries = retries;
    }

    public final void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public final void setMaxAge(int maxAge) {
        this.maxAge = maxAge;
    }

    public final void setProtocol(String protocolName) {
        this.protocol = protocolName;
    }

    /*
     * Getters
     */

    public final int getRetries() {
        return retries;
    }

    public final int getAttempts() {
        return attempts;
    }

    public final int getMaxAge() {
        return maxAge;
    }

    public final int getTimeout() {
        return timeout;
    }

    /**
     * The protocol must be set first, because a null protocol makes the equals call throw. For
     * example, protocol "xml" with data "abc" yields the map {data=abc}.
     */
    final Map parse(String serializedString) throws JSONException {
        Map parsedData;

        if (protocol.equals("json")) {
            JsonParser jsonParser = new JsonParser();

            parsedData = jsonParser.parse(serializedString);
        } else {
            parsedData = new HashMap();
            parsedData.put("data", serializedString);
        }

        return parsedData;
    }

    public final String getData() {
        return data;
    }

    /**
     * Parses the stored data afresh on every call instead of caching a result.
     */
    public final Map getParsedData() throws JSONException {
        return parse(data);
    }

    public final String getProtocol() {
        return protocol;
    }

    public final String getUrl() {
        return url;
    }

    public final void setData(String data) {
        this.data = data;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

}
