package com.inmobi.commons.analytics.task;

import android.content.Context;

import com.google.android.gms.a_2;

import java.util.Map;

public final class SessionEndTask
  extends EventTask
{
  private Context context;
  private Map params;

  public SessionEndTask(Context paramContext, Map paramMap)
  {
    this.context = paramContext;
    this.params = paramMap;
  }

  private PurchaseInfo buildSessionEndEvent()
  {
    if (a_2.c(this.context) == null)
      return null;
    PurchaseInfo localPurchaseInfo = new PurchaseInfo("");
    localPurchaseInfo.setPackageName(a_2.c(this.context));
    localPurchaseInfo.setDurationMillis(a_2.a(this.context));
    localPurchaseInfo.setExpiryTime(System.currentTimeMillis() / 1000L);
    a_2.d_4(this.context);
    if (this.params != null)
      localPurchaseInfo.setTitle(a_2.a(this.params));
    submit(localPurchaseInfo);
    return localPurchaseInfo;
  }

  public PurchaseInfo createEvent()
  {
    return buildSessionEndEvent();
  }
}
