package com.inmobi.commons.analytics.task;

import android.content.Context;

import com.google.android.gms.a_2;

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
    if (a_2.c(this.context) == null)
      return null;
    PurchaseInfo event = new PurchaseInfo("");
    event.setPackageName(a_2.c(this.context));
    event.setDurationMillis(a_2.a(this.context));
    event.setExpiryTime(System.currentTimeMillis() / 1000L);
    a_2.d_4(this.context);
    if (this.params != null)
      event.setTitle(a_2.a(this.params));
    submit(event);
    return event;
  }

  public PurchaseInfo createEvent()
  {
    return buildSessionEndEvent();
  }
}
