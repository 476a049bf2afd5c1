/*
 * Starts a session only when none is stored: it opens one with the given app id, marks its start
 * time and updates the count through SessionStore. It then builds an "ss" event with the stored
 * app id, the start time in both the duration and expiry fields, and the parameters as JSON when
 * given, and submits it. SessionEndTask later relies on the app id stored here.
 */
package com.inmobi.commons.analytics.task;

import android.content.Context;

import com.google.android.gms.SessionStore;

import java.util.Map;

public final class SessionStartTask
  extends EventTask
{
  private String appId;
  private Context context;
  private Map params;

  public SessionStartTask(Context context, String appId, Map params)
  {
    this.context = context;
    this.appId = appId;
    this.params = params;
  }

  private PurchaseInfo buildSessionStartEvent()
  {
    // A stored app id means a session was already started, so a second start returns null and
    // submits nothing.
    if (SessionStore.getAppId(this.context) != null)
      return null;
    SessionStore.open(this.context, this.appId);
    SessionStore.markStart(this.context);
    SessionStore.count(this.context);
    PurchaseInfo event = new PurchaseInfo("ss");
    if (this.params != null)
      event.setTitle(SessionStore.toJson(this.params));
    event.setPackageName(SessionStore.getAppId(this.context));
    event.setDurationMillis(SessionStore.getStartTime(this.context));
    event.setExpiryTime(SessionStore.getStartTime(this.context));
    submit(event);
    return event;
  }

  public PurchaseInfo createEvent()
  {
    return buildSessionStartEvent();
  }
}
