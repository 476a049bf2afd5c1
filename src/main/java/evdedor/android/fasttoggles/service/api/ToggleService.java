/*
 * Full contract of a toggle, extending the job controls with display, grouping and purchase
 * methods. Appearance is kept per widget: colors and button drawables are looked up by widgetId,
 * and execAction, onRemovedFromWidget and getActionPendingIntent also take one. init receives the
 * ServiceContext and a BillingHelper. initPurchaseExt takes an item id, item type, BillingHelper
 * and SetupResultListener. State-change listeners are registered through addStateChangeListener.
 */
package evdedor.android.fasttoggles.service.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.SparseArray;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import evdedor.android.fasttoggles.billing.BillingHelper;
import evdedor.android.fasttoggles.core.ServiceContext;
import evdedor.android.fasttoggles.utils.SettingsAction;
import evdedor.android.fasttoggles.utils.ToggleState;

import java.util.ArrayList;
import java.util.TreeSet;

public interface ToggleService extends ServiceJobControl{
	
	int getServiceDescriptionResId();
	
	int getServiceExecParam();
	
	ToggleState getCurrentStatus();

	boolean hasParent();

	SparseArray<Integer> getBitmapsByParams();
	
	Bitmap getDefaultBitmap();
	
	int getParentId();

	void setParentId(int parentId);


	String getServiceName();
	
	String getServiceExternalName();
	
	/**
	 * The colors set here are read back by getColorBG, getColorON and getColorOFF for the same
	 * widgetId.
	 */
	void setWidgetServiceButtonColors(int colorBg, int colorOn,
			int colorOff, int widgetId);
	
	int getColorBG(int widgetId);
	
	int getColorON(int widgetId);
	
	int getColorOFF(int widgetId);

	boolean execAction(int param, boolean visible, int widgetId);

	boolean onRemovedFromWidget(int widgetId);

	PendingIntent getActionPendingIntent(int widgetId);

	void checkAppStatus(LinearLayout layout, ImageButton ib, Menu menu, Activity ctx, View toggleView);

	/**
	 * ArrayList here and TreeSet below are raw types, so the compiler does not check their element
	 * types.
	 */
	ArrayList getServiceGroupList();
	
	int getGroupOrder();

	void setGroupOrder(int groupOrder);
	
	int getGroupFilterId();

	void setGroupFilterId(int groupFilterId);
	
	void updateGroupListActiveStatus(TreeSet result);
	
	byte[] toB();
	
	String getPrice();

	Drawable getButtonWidgetNormal(int widgetId);

	Drawable getButtonWidgetSelected(int widgetId);

	Object getSettings(int flags);

	void onSettingsChanging(Intent upIntent);

	SettingsAction getSettingsType();

	String getServicePurchaseId();

	void init(ServiceContext serviceContext, BillingHelper billing);

	String getServicePurchaseIdDetail();

	void initPurchaseExt(String itemId, String itemType, BillingHelper billing,
			final SetupResultListener setupResultListener);

	boolean isNeedRoot();


	Handler getHandler();

	void cancelJobTaskAction();


	void addStateChangeListener(StateChangeListener listener);
	
}
