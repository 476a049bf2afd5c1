package com.inmobi.commons.analytics.task;

import android.content.Context;

import com.google.android.gms.a_2;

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
    if (a_2.c(this.context) != null)
      return null;
    a_2.b(this.context, this.appId);
    a_2.c_4(this.context);
    a_2.b_4(this.context);
    PurchaseInfo event = new PurchaseInfo("ss");
    if (this.params != null)
      event.setTitle(a_2.a(this.params));
    event.setPackageName(a_2.c(this.context));
    event.setDurationMillis(a_2.a(this.context));
    event.setExpiryTime(a_2.a(this.context));
    submit(event);
    return event;
  }

  public PurchaseInfo createEvent()
  {
    return buildSessionStartEvent();
  }
}
