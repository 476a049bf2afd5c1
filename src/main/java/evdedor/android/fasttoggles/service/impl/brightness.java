/*
 * Maps four brightness levels onto the system settings. currentMember reads the mode and value
 * back into a level. apply writes them, then starts DummyBrightnessActivity with the matching
 * window brightness so the change shows at once. The level list and icons are handed to
 * GroupServiceBase.
 */
package evdedor.android.fasttoggles.service.impl;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.settings.services.BrightnessDialog;
import evdedor.android.fasttoggles.settings.services.brightness.DummyBrightnessActivity;
import evdedor.android.fasttoggles.utils.ButtonType;

import java.util.HashMap;

/**
 * Screen brightness: steps through the checked levels 1 (lowest), 2 (half), 3 (full) and 4
 * (automatic), writes them to the system settings and applies them at once through
 * DummyBrightnessActivity.
 */
public class brightness extends GroupServiceBase {

	static final int[] LEVELS = { 1, 2, 3, 4 };
	/** system brightness (0..255) of levels 1 to 3 */
	static final int[] VALUES = { 3, 128, 255 };

	public brightness(Context context, Integer id, String name, String timeout, ButtonType type, HashMap groupList,
			Integer serviceParam) {
		super(context, id, name, timeout, type, groupList, serviceParam, LEVELS,
				new int[] { R.drawable.ics_light_1, R.drawable.ics_light_2, R.drawable.ics_light_3, R.drawable.ics_light_auto });
	}

	@Override
	protected String groupKey() {
		return "brightness_groups";
	}

	@Override
	protected Object createSettingsDialog() {
		return new BrightnessDialog(serviceId, R.string.service_name_brightness);
	}

	@Override
	protected int currentMember() {
		// Automatic mode counts as level 4, whatever brightness value is stored.
		if (Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0)
				== Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
			return 4;
		int value = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
		// Values are binned around the stored levels: 3 reads as 1, 128 as 2, 255 as 3, and e.g.
		// 100 also as 2.
		return value < 64 ? 1 : value < 192 ? 2 : 3;
	}

	@Override
	protected boolean apply(int level) {
		boolean auto = level == 4;
		Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				auto ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		// Stays -1 for level 4, which has no fixed value.
		float windowValue = -1f;
		if (!auto) {
			// Level n uses VALUES[n - 1]; e.g. level 2 writes 128 and sends 128 / 255, about 0.5.
			// A level outside 1 to 4 throws ArrayIndexOutOfBoundsException.
			Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, VALUES[level - 1]);
			windowValue = VALUES[level - 1] / 255f;
		}
		context.startActivity(new Intent(context, DummyBrightnessActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("brightness value", windowValue));
		return true;
	}
}
