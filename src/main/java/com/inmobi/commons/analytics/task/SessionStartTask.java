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

  public SessionStartTask(Context paramContext, String paramString, Map paramMap)
  {
    this.context = paramContext;
    this.appId = paramString;
    this.params = paramMap;
  }

  private PurchaseInfo buildSessionStartEvent()
  {
    if (a_2.c(this.context) != null)
      return null;
    a_2.b(this.context, this.appId);
    a_2.c_4(this.context);
    a_2.b_4(this.context);
    PurchaseInfo localPurchaseInfo = new PurchaseInfo("ss");
    if (this.params != null)
      localPurchaseInfo.setTitle(a_2.a(this.params));
    localPurchaseInfo.setPackageName(a_2.c(this.context));
    localPurchaseInfo.setDurationMillis(a_2.a(this.context));
    localPurchaseInfo.setExpiryTime(a_2.a(this.context));
    submit(localPurchaseInfo);
    return localPurchaseInfo;
  }

  public PurchaseInfo createEvent()
  {
    return buildSessionStartEvent();
  }
}
