package evdedor.android.fasttoggles.service.impl;

import android.content.Context;

import evdedor.android.fasttoggles.settings.services.voice_record.ActivitySettingsVoiceRecord;
import evdedor.android.fasttoggles.utils.ButtonType;

import java.util.HashMap;

/** Voice recording: the button starts and stops recording the microphone to an MP3 file. */
public class voice_record extends ToggleServiceBase {

	public voice_record(Context context, Integer id, String name, String timeout, ButtonType type, HashMap groupList,
			Integer serviceParam) {
		super(context, id, name, timeout, type, groupList, serviceParam);
	}

	/** Recording comes with the Pro item. */
	@Override
	protected boolean isPaid() {
		return true;
	}

	@Override
	protected Class getSettingsActivity() {
		return ActivitySettingsVoiceRecord.class;
	}
}
