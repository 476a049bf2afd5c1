/*
 * Cycles the phone's ringer through four member modes of a group service, reading and setting them
 * through AudioManager and the vibrate_when_ringing system setting; the chosen members are kept
 * under the sound_groups key.
 */
package evdedor.android.fasttoggles.service.impl;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.settings.services.SoundDialog;
import evdedor.android.fasttoggles.utils.ButtonType;

import java.util.HashMap;

/**
 * Ringer mode: steps through the checked modes 1 (silent), 2 (vibrate), 3 (sound) and 4 (sound
 * and vibrate) through the AudioManager.
 */
public class sound extends GroupServiceBase {

	public sound(Context context, Integer id, String name, String timeout, ButtonType type, HashMap groupList,
			Integer serviceParam) {
		// Members and icons pair by position: 1 silent, 2 vibrate, 3 sound, 4 sound with
		// vibration.
		super(context, id, name, timeout, type, groupList, serviceParam, new int[] { 1, 2, 3, 4 },
				new int[] { R.drawable.ics_sound_off, R.drawable.ics_sound_vibration, R.drawable.ics_sound, R.drawable.ics_sound_on_vibration });
	}

	private AudioManager audio() {
		return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	protected String groupKey() {
		return "sound_groups";
	}

	@Override
	protected Object createSettingsDialog() {
		return new SoundDialog(serviceId, R.string.service_name_sound);
	}

	@Override
	protected int currentMember() {
		// Modes 3 and 4 share RINGER_MODE_NORMAL, so only vibrate_when_ringing tells them apart;
		// when that setting is missing it reads as 0, giving 3.
		switch (audio().getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT: return 1;
			case AudioManager.RINGER_MODE_VIBRATE: return 2;
			default:
				return Settings.System.getInt(context.getContentResolver(), "vibrate_when_ringing", 0) == 1 ? 4 : 3;
		}
	}

	@Override
	protected boolean apply(int mode) {
		// Any mode other than 1 or 2 selects normal ringing, so 3 and 4 differ only in the system
		// setting written next.
		audio().setRingerMode(mode == 1 ? AudioManager.RINGER_MODE_SILENT
				: mode == 2 ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_NORMAL);
		// Silent and vibrate leave vibrate_when_ringing as it was; only the two normal modes write
		// it, 4 as 1 and 3 as 0.
		if (mode >= 3)
			Settings.System.putInt(context.getContentResolver(), "vibrate_when_ringing", mode == 4 ? 1 : 0);
		// Always reports success; neither the ringer mode nor the setting is read back.
		return true;
	}
}
