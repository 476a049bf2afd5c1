/*
 * Represents one installed app as a launcher button that always shows as enabled; its job starts a
 * copy of the stored launch intent in a new task. The package name serves as the service name and
 * the label as the shown name. The icon comes from the app's ApplicationInfo.
 */
package evdedor.android.fasttoggles.service.impl;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.utils.ButtonType;
import evdedor.android.fasttoggles.utils.ToggleState;

/**
 * The launcher service of an installed app (ids 200 to 500): its button starts the app.
 */
public class app extends ToggleServiceBase {

	private final Intent launchIntent;
	private final String label;
	private final ApplicationInfo appInfo;

	public app(Integer id, Intent launchIntent, String packageName, String label, ApplicationInfo appInfo,
			Integer groupFilterId, Integer groupOrder) {
		// A null timeout gives the 10-second default; the type is NORMAL_NOT_LOCK and there is no
		// group list.
		super(ServiceRegistry.getContext(), id, packageName, null, ButtonType.NORMAL_NOT_LOCK, null, 0);
		this.launchIntent = launchIntent;
		this.label = label;
		this.appInfo = appInfo;
		setGroupFilterId(groupFilterId);
		setGroupOrder(groupOrder);
		// Set directly so the button shows as usable before init runs.
		currentStatus = ToggleState.ENABLED;
		lastNormalStatus = ToggleState.ENABLED;
	}

	@Override
	public String getServiceExternalName() {
		return label;
	}

	@Override
	public Bitmap getDefaultBitmap() {
		Drawable icon = appInfo.loadIcon(context.getPackageManager());
		if (icon instanceof BitmapDrawable)
			return ((BitmapDrawable) icon).getBitmap();
		// Icons that are not bitmap drawables, such as vector or adaptive icons, are drawn into a
		// 48 by 48 ARGB bitmap instead.
		Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		icon.setBounds(0, 0, 48, 48);
		icon.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Override
	protected boolean doJob(int widgetId, int param) {
		// The copy keeps the stored intent free of the flag; FLAG_ACTIVITY_NEW_TASK is needed to
		// start an activity from a non-activity context.
		context.startActivity(new Intent(launchIntent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		return true;
	}

	@Override
	protected ToggleState readStatus() {
		return ToggleState.ENABLED;
	}
}
