/*
 * Supplies the default behaviour of every toggle service and the state each one keeps: current and
 * last settled status, current parameter, a job lock and a timeout timer. A press enters
 * execAction, which hands a ServiceExecuteTask to the registry. jobTaskAction then runs doJob
 * while holding jobLock, and execAction turns presses away while that lock is held.
 * recalcCurrentStatus reports NOT_FREE for an unbought paid service and otherwise asks readStatus.
 * setCurrentStatus stores the result, keeps any non-EXECUTING state as the fallback and tells the
 * registry. Subclasses replace doJob, readStatus, isPaid and the settings hooks.
 */
package evdedor.android.fasttoggles.service.impl;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.SparseArray;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.billing.BillingHelper;
import evdedor.android.fasttoggles.core.GroupMember;
import evdedor.android.fasttoggles.core.ServiceContext;
import evdedor.android.fasttoggles.core.ServiceExecuteTask;
import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.service.api.SetupResultListener;
import evdedor.android.fasttoggles.service.api.StateChangeListener;
import evdedor.android.fasttoggles.service.api.ToggleService;
import evdedor.android.fasttoggles.settings.Widget;
import evdedor.android.fasttoggles.settings.WidgetSettingsColors;
import evdedor.android.fasttoggles.settings.WidgetShape;
import evdedor.android.fasttoggles.settings.services.ServiceListItem;
import evdedor.android.fasttoggles.settings.services.list.ServiceItem;
import evdedor.android.fasttoggles.utils.ButtonType;
import evdedor.android.fasttoggles.utils.SettingsAction;
import evdedor.android.fasttoggles.utils.ThemeType;
import evdedor.android.fasttoggles.utils.ToggleIcons;
import evdedor.android.fasttoggles.utils.ToggleState;
import evdedor.android.fasttoggles.widget.WidgetSwitch;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The toggle service every service is built on: its place in the services file, its state and
 * colours on each widget, its job under ServiceExecuteTask, its group list and settings, and its
 * purchase. A service of its own overrides what differs; one without keeps its state in its
 * settings ("enabled") and flips it on each press.
 */
public class ToggleServiceBase implements ToggleService {

	protected final Context context;
	protected int serviceId;
	protected final String serviceName;
	/**
	 * Milliseconds, worked out once in the constructor from the seconds given by the services
	 * file.
	 */
	protected final long timeoutMillis;
	protected final ButtonType serviceType;
	protected final HashMap<Integer, GroupMember> groupList;
	protected final int serviceParam;
	private int groupFilterId;
	private int groupOrder;
	/**
	 * -1 means the service belongs to no parent group; hasParent tests exactly this value.
	 */
	private int parentId = -1;
	/**
	 * volatile because the timeout TimerTask reads and sets the status on the timer's own thread,
	 * while presses set it from other threads.
	 */
	protected volatile ToggleState currentStatus = ToggleState.NULL;
	/**
	 * Never EXECUTING; the timeout and cancelJobTaskAction put this value back.
	 */
	protected volatile ToggleState lastNormalStatus = ToggleState.DISABLED;
	protected volatile Integer currentParam = 0;
	/**
	 * Held only while doJob runs inside jobTaskAction; execAction tests isLocked to turn a press
	 * away during a job.
	 */
	private final ReentrantLock jobLock = new ReentrantLock();
	/**
	 * Guarded by the instance monitor, since startTimer and cancelTimerForJobTimeout are both
	 * synchronized.
	 */
	private Timer jobTimer;
	/**
	 * Set by initPurchaseExt. bought() also reads this flag on the app_status service, so buying
	 * that item unlocks every paid service.
	 */
	protected boolean purchased = false;

	public ToggleServiceBase(Context context, Integer id, String name, String timeout, ButtonType type,
			HashMap groupList, Integer serviceParam) {
		this.context = context;
		this.serviceId = id;
		this.serviceName = name;
		// A null timeout means 10 seconds. Otherwise the string is whole seconds, e.g. "5" gives
		// 5000 ms; a non-numeric string makes the constructor throw NumberFormatException.
		this.timeoutMillis = timeout == null ? 10000 : Long.parseLong(timeout) * 1000;
		this.serviceType = type;
		// An absent group list becomes an empty map, so the group methods iterate without null
		// checks.
		this.groupList = groupList == null ? new HashMap<Integer, GroupMember>() : groupList;
		this.serviceParam = serviceParam == null ? 0 : serviceParam;
	}

	// ----- what a service of its own overrides -----

	/** True when the service works only once it or the Pro item is bought. */
	protected boolean isPaid() {
		return false;
	}

	private boolean bought() {
		// The Pro item is looked up by its fixed id. If it is not registered or is not a
		// ToggleServiceBase, only this service's own purchase counts.
		ToggleService pro = ServiceRegistry.getService(app_status.APP_STATUS_ID);
		return purchased || (pro instanceof ToggleServiceBase && ((ToggleServiceBase) pro).purchased);
	}

	/** The on/off state that the settings keep for the service ("enabled"). */
	protected final boolean enabledSetting() {
		return ServiceRegistry.getSettings().getBoolean(serviceId, "enabled", false);
	}

	/** Flips that state and returns the new one. */
	protected final boolean toggleEnabled() {
		boolean on = !enabledSetting();
		ServiceRegistry.getSettings().putBoolean(serviceId, "enabled", on);
		return on;
	}

	/** Does the job; true when it was done. */
	protected boolean doJob(int widgetId, int param) {
		// The default job ignores the widget and param and always succeeds, so the next readStatus
		// shows the flipped value.
		toggleEnabled();
		return true;
	}

	/** The state read from the system (here from the settings). */
	protected ToggleState readStatus() {
		return enabledSetting() ? ToggleState.ENABLED : ToggleState.DISABLED;
	}

	/** The settings activity of a SETTINGS_INTENT service. */
	protected Class getSettingsActivity() {
		return null;
	}

	/** The settings dialog of a SETTINGS_CUSTOM service. */
	protected Object createSettingsDialog() {
		return null;
	}

	@Override
	public SettingsAction getSettingsType() {
		// SETTINGS_CUSTOM is never chosen here. A subclass that builds a dialog must override this
		// method as well, because getSettings calls createSettingsDialog only for SETTINGS_CUSTOM.
		return getSettingsActivity() != null ? SettingsAction.SETTINGS_INTENT : SettingsAction.SETTINGS_NULL;
	}

	// ----- identity -----

	@Override
	public int getServiceId() {
		return serviceId;
	}

	@Override
	public String getServiceName() {
		return serviceName;
	}

	private int resource(String type, String name) {
		// Looks the resource up by name at run time; getIdentifier returns 0 when there is none,
		// which each caller below tests.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	@Override
	public String getServiceExternalName() {
		// E.g. a service named torch looks for the string service_name_torch and falls back to the
		// raw name "torch".
		int res = resource("string", "service_name_" + serviceName);
		return res != 0 ? context.getString(res) : serviceName;
	}

	@Override
	public int getServiceDescriptionResId() {
		int res = resource("string", "service_description_" + serviceName);
		// -1 rather than 0 tells the caller there is no description.
		return res != 0 ? res : -1;
	}

	@Override
	public Bitmap getDefaultBitmap() {
		int res = resource("drawable", "ics_" + serviceName);
		// Falls back to the generic ics_service icon when no ics_<name> drawable exists.
		return BitmapFactory.decodeResource(context.getResources(), res != 0 ? res : R.drawable.ics_service);
	}

	@Override
	public SparseArray<Integer> getBitmapsByParams() {
		return null;
	}

	@Override
	public ButtonType getServiceType() {
		return serviceType;
	}

	@Override
	public int getServiceExecParam() {
		return serviceParam;
	}

	@Override
	public boolean isNeedRoot() {
		return false;
	}

	@Override
	public byte[] toB() {
		return serviceName.getBytes(StandardCharsets.UTF_8);
	}

	// ----- groups -----

	@Override
	public boolean hasParent() {
		return parentId != -1;
	}

	@Override
	public int getParentId() {
		return parentId;
	}

	@Override
	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	@Override
	public int getGroupOrder() {
		return groupOrder;
	}

	@Override
	public void setGroupOrder(int groupOrder) {
		this.groupOrder = groupOrder;
	}

	@Override
	public int getGroupFilterId() {
		return groupFilterId;
	}

	@Override
	public void setGroupFilterId(int groupFilterId) {
		this.groupFilterId = groupFilterId;
	}

	/** The members checked in the settings ("group_list"), else those the services file enables. */
	protected TreeSet<Integer> checkedMembers() {
		// A stored set wins even when it is empty. Only null from the settings falls back to the
		// members the services file marks ENABLED.
		TreeSet<Integer> checked = ServiceRegistry.getSettings().getGroupSet(serviceId, "group_list");
		if (checked == null) {
			checked = new TreeSet<Integer>();
			for (Map.Entry<Integer, GroupMember> e : groupList.entrySet())
				if (e.getValue().state == ToggleState.ENABLED)
					checked.add(e.getKey());
		}
		return checked;
	}

	@Override
	public ArrayList getServiceGroupList() {
		TreeSet<Integer> checked = checkedMembers();
		ArrayList<ServiceListItem> items = new ArrayList<ServiceListItem>();
		// Copying into a TreeMap lists members in ascending id order, which the HashMap does not
		// give. A member id with no registered service is shown as its number.
		for (Integer memberId : new TreeMap<Integer, GroupMember>(groupList).keySet()) {
			ToggleService member = ServiceRegistry.getService(memberId);
			items.add(new ServiceListItem(memberId, member != null ? member.getServiceExternalName() : String.valueOf(memberId),
					checked.contains(memberId)));
		}
		return items;
	}

	@Override
	public void updateGroupListActiveStatus(TreeSet result) {
		// The passed set is ignored and the status is recomputed. It is assigned directly, so the
		// registry is not notified and lastNormalStatus is left as it was.
		currentStatus = recalcCurrentStatus(null);
	}

	// ----- state -----

	@Override
	public ToggleState getCurrentStatus() {
		return currentStatus;
	}

	@Override
	public ToggleState getLastNormalStatus() {
		return lastNormalStatus;
	}

	@Override
	public Integer getCurrentParam() {
		return currentParam;
	}

	@Override
	public ToggleState recalcCurrentStatus(Intent widgetIntent) {
		// The purchase check comes first, so an unbought paid service never reaches readStatus.
		if (isPaid() && !bought())
			return ToggleState.NOT_FREE;
		return readStatus();
	}

	@Override
	public void setCurrentStatus(ToggleState state, int param, boolean visible, int widgetId) {
		currentStatus = state;
		currentParam = param;
		// Keeping EXECUTING out of the fallback lets the timeout always restore a settled state.
		if (state != ToggleState.EXECUTING)
			lastNormalStatus = state;
		// Every change is announced, EXECUTING included, with the widget it came from; internal
		// paths pass -1 as the widget.
		ServiceRegistry.notifyServiceChanged(state, serviceId, widgetId, param);
	}

	@Override
	public void addStateChangeListener(StateChangeListener listener) {
	}

	@Override
	public void init(ServiceContext serviceContext, BillingHelper billing) {
		// Sets the first status directly without notifying the registry; both arguments are unused
		// here.
		ToggleState status = recalcCurrentStatus(null);
		currentStatus = status;
		if (status != ToggleState.EXECUTING)
			lastNormalStatus = status;
	}

	// ----- the job -----

	/**
	 * Starts the job for the widget's button: refused while the service is not bought, not
	 * available, or its job is still running.
	 */
	@Override
	public boolean execAction(int param, boolean visible, int widgetId) {
		// NOT_FREE and NOT_AVAIBLE block the press, and a held jobLock means doJob is still
		// running for an earlier press.
		if (currentStatus == ToggleState.NOT_FREE || currentStatus == ToggleState.NOT_AVAIBLE || jobLock.isLocked())
			return false;
		// true means only that the task was handed to the registry, not that the job succeeded.
		ServiceRegistry.executeTask(new ServiceExecuteTask(this, visible, widgetId, param));
		return true;
	}

	@Override
	public boolean jobTaskAction(int widgetId, int param) {
		// Locking before the try means the finally only unlocks a lock that was taken; a throwing
		// doJob still releases it.
		jobLock.lock();
		try {
			return doJob(widgetId, param);
		} finally {
			jobLock.unlock();
		}
	}

	@Override
	public ReentrantLock getJobLock() {
		return jobLock;
	}

	/** After the services file's timeout a running job is given up and the last state shown. */
	@Override
	public synchronized void startTimer() {
		// Cancelling first means repeated starts leave only one timeout pending.
		cancelTimerForJobTimeout();
		// A daemon timer, so a pending timeout does not keep the JVM from exiting.
		jobTimer = new Timer(true);
		jobTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Only a status still EXECUTING is rolled back. If the job has already settled the
				// status, the timeout does nothing.
				if (currentStatus == ToggleState.EXECUTING)
					setCurrentStatus(lastNormalStatus, currentParam, false, -1);
			}
		}, timeoutMillis);
	}

	@Override
	public synchronized void cancelTimerForJobTimeout() {
		if (jobTimer != null)
			jobTimer.cancel();
		// Nulling the field makes a later cancel a no-op.
		jobTimer = null;
	}

	@Override
	public void cancelJobTaskAction() {
		cancelTimerForJobTimeout();
		// Restores the last settled status at once; a doJob already running is not interrupted by
		// this.
		setCurrentStatus(lastNormalStatus, currentParam, false, -1);
	}

	@Override
	public Handler getHandler() {
		return null;
	}

	@Override
	public boolean onRemovedFromWidget(int widgetId) {
		return true;
	}

	/** The press of this service's button on the widget, handled by WidgetSwitch. */
	@Override
	public PendingIntent getActionPendingIntent(int widgetId) {
		// The service id goes into the data URI because PendingIntent matching ignores extras, so
		// without it every service would share one intent per widget.
		Intent intent = new Intent("action_pending_service", Uri.parse(String.valueOf(serviceId)), context, WidgetSwitch.class);
		intent.putExtra("widget_id", widgetId);
		// Using the widget id as request code gives each widget its own PendingIntent.
		// FLAG_UPDATE_CURRENT refreshes its extras, and FLAG_IMMUTABLE stops the sender from
		// altering it.
		return PendingIntent.getBroadcast(context, widgetId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	// ----- colours -----

	private WidgetSettingsColors colors(int widgetId) {
		Widget w = ServiceRegistry.getSettings().getWidget(widgetId);
		// Per-service colours stored on the widget override the widget's own colours; null means
		// none are set or the widget is unknown.
		return w == null ? null : (WidgetSettingsColors) w.service_colors.get(serviceId);
	}

	@Override
	public void setWidgetServiceButtonColors(int colorBg, int colorOn, int colorOff, int widgetId) {
		Widget w = ServiceRegistry.getSettings().getWidget(widgetId);
		if (w != null) {
			// Does nothing for an unknown widget.
			w.service_colors.put(serviceId, new WidgetSettingsColors(colorBg, colorOn, colorOff));
			ServiceRegistry.getSettings().saveSettings();
		}
	}

	@Override
	public int getColorBG(int widgetId) {
		WidgetSettingsColors c = colors(widgetId);
		// Order of lookup: this service's colours on the widget, then the widget-wide colour, then
		// the app's default resource colour; the two getters below follow the same order.
		return c != null ? c.color_bg : ServiceRegistry.getSettings().getWidgetInt(widgetId, "color_bg",
				context.getResources().getColor(R.color.color_normal_background));
	}

	@Override
	public int getColorON(int widgetId) {
		WidgetSettingsColors c = colors(widgetId);
		return c != null ? c.color_on : ServiceRegistry.getSettings().getWidgetInt(widgetId, "color_on",
				context.getResources().getColor(R.color.color_normal_on));
	}

	@Override
	public int getColorOFF(int widgetId) {
		WidgetSettingsColors c = colors(widgetId);
		return c != null ? c.color_off : ServiceRegistry.getSettings().getWidgetInt(widgetId, "color_off",
				context.getResources().getColor(R.color.color_normal_off));
	}

	@Override
	public Drawable getButtonWidgetNormal(int widgetId) {
		return ToggleIcons.createShapeDrawable(ThemeType.TYPE_COLOR, getColorBG(widgetId), WidgetShape.RECTANGLE, 0, false, false);
	}

	@Override
	public Drawable getButtonWidgetSelected(int widgetId) {
		// Differs from the normal drawable only in the last flag; both use the background colour.
		return ToggleIcons.createShapeDrawable(ThemeType.TYPE_COLOR, getColorBG(widgetId), WidgetShape.RECTANGLE, 0, false, true);
	}

	// ----- settings -----

	@Override
	public Object getSettings(int flags) {
		switch (getSettingsType()) {
			case SETTINGS_INTENT:
				// The service id travels with the intent as intent_extra_service_id.
				return new Intent(context, getSettingsActivity()).putExtra("intent_extra_service_id", serviceId);
			case SETTINGS_CUSTOM:
				return createSettingsDialog();
			default:
				return null;
		}
	}

	@Override
	public void onSettingsChanging(Intent upIntent) {
	}

	@Override
	public void checkAppStatus(LinearLayout layout, ImageButton ib, Menu menu, Activity ctx, View toggleView) {
	}

	// ----- purchase -----

	@Override
	public String getServicePurchaseId() {
		// E.g. service 7 is sold as item s_id_7.
		return "s_id_" + serviceId;
	}

	@Override
	public String getServicePurchaseIdDetail() {
		return getServicePurchaseId() + "_detail";
	}

	@Override
	public String getPrice() {
		return "";
	}

	/**
	 * Takes a purchase: its JSON must name this service's item and a completed purchase (state 0).
	 * The listener hears whether it was taken.
	 */
	@Override
	public void initPurchaseExt(String purchaseJson, String signature, BillingHelper billing,
			SetupResultListener setupResultListener) {
		boolean taken = false;
		try {
			JSONObject json = new JSONObject(purchaseJson);
			// Both tests must pass: a purchase of another item, or one in a state other than 0, is
			// not taken, and a missing purchaseState counts as -1.
			taken = getServicePurchaseId().equals(json.optString("productId")) && json.optInt("purchaseState", -1) == 0;
		} catch (Exception e) {
			// Malformed JSON is only logged, and the purchase counts as not taken.
			ServiceRegistry.getLogger().warning("Warning: [" + e.getMessage() + "]");
		}
		if (taken) {
			purchased = true;
			// One purchase can unlock other services (the Pro item unlocks all of them through
			// bought()), so every listed service still NOT_FREE is recomputed and announced.
			for (Object item : ServiceRegistry.listServices(-1, -1)) {
				ToggleService s = ServiceRegistry.getService(((ServiceItem) item).serviceId);
				if (s.getCurrentStatus() == ToggleState.NOT_FREE)
					s.setCurrentStatus(s.recalcCurrentStatus(null), s.getCurrentParam(), false, -1);
			}
		}
		// The listener hears the outcome even when the purchase was not taken.
		if (setupResultListener != null)
			setupResultListener.onSetupResult(taken, this);
	}
}
