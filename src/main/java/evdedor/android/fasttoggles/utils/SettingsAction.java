package evdedor.android.fasttoggles.utils;

/**
 * Three ways to handle settings: by intent, custom, or none.
 */
public enum SettingsAction {
	SETTINGS_INTENT, SETTINGS_CUSTOM, SETTINGS_NULL
}
