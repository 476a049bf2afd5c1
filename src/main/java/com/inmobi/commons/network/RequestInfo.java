/*
 * Pairs an expiry time with a key in package-visible fields; its private constructor sets neither.
 */
package com.inmobi.commons.network;

final class RequestInfo {

    long expiryTime;

    String key;

    private RequestInfo(RequestQueue request) {
    }

}
