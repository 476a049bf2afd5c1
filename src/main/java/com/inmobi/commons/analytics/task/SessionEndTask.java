/*
 * Ends the stored session: when an app id is stored, it builds an end event carrying that id, the
 * session start time and the current time in seconds, closes the session, attaches the parameters
 * as JSON when given, and submits the event. createEvent returns that event, or null when no app
 * id is stored.
 */
package com.inmobi.commons.analytics.task;

import android.content.Context;

import com.google.android.gms.SessionStore;

import java.util.Map;

public final class SessionEndTask
  extends EventTask
{
  private Context context;
  private Map params;

  public SessionEndTask(Context context, Map params)
  {
    this.context = context;
    this.params = params;
  }

  private PurchaseInfo buildSessionEndEvent()
  {
    // Without a stored app id nothing is built or submitted.
    if (SessionStore.getAppId(this.context) == null)
      return null;
    PurchaseInfo event = new PurchaseInfo("");
    event.setPackageName(SessionStore.getAppId(this.context));
    event.setDurationMillis(SessionStore.getStartTime(this.context));
    event.setExpiryTime(System.currentTimeMillis() / 1000L);
    // The session values are all read into the event before this close call.
    SessionStore.close(this.context);
    if (this.params != null)
      event.setTitle(SessionStore.toJson(this.params));
    submit(event);
    return event;
  }

  public PurchaseInfo createEvent()
  {
    return buildSessionEndEvent();
  }
}
