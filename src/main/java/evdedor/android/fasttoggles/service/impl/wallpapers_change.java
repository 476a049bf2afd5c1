package evdedor.android.fasttoggles.service.impl;

import android.content.Context;

import evdedor.android.fasttoggles.settings.services.wallpapers_change.ActivitySettingsWallpapersChange;
import evdedor.android.fasttoggles.utils.ButtonType;

import java.util.HashMap;

/** Wallpaper change: while on, the wallpaper changes every period to the next checked image. */
public class wallpapers_change extends ToggleServiceBase {

	public wallpapers_change(Context context, Integer id, String name, String timeout, ButtonType type, HashMap groupList,
			Integer serviceParam) {
		super(context, id, name, timeout, type, groupList, serviceParam);
	}

	@Override
	protected Class getSettingsActivity() {
		return ActivitySettingsWallpapersChange.class;
	}
}
