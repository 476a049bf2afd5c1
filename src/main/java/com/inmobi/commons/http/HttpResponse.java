/*
 * Holds the result of an HTTP exchange in one of two forms. One form holds only a RequestOutcome,
 * leaving the body and headers null and the status 0. The other holds a body, status code and
 * headers, with no outcome.
 */
package com.inmobi.commons.http;

import java.util.Map;

public final class HttpResponse
{
  private String responseBody = null;
  private int statusCode = 0;
  private Map headers = null;
  private RequestOutcome request;

  public HttpResponse(RequestOutcome request)
  {
    this.request = request;
  }

  public HttpResponse(String responseBody, int statusCode, Map headers)
  {
    this.responseBody = responseBody;
    this.statusCode = statusCode;
    this.headers = headers;
  }

  public final RequestOutcome getRequest()
  {
    return this.request;
  }

  public final String getResponseBody()
  {
    return this.responseBody;
  }

  public final Map getHeaders()
  {
    return this.headers;
  }

  public final int getStatusCode()
  {
    return this.statusCode;
  }
}
