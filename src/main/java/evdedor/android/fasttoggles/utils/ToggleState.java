package evdedor.android.fasttoggles.utils;

/**
 * Eight toggle states; AppConstants groups three of them as unavailable.
 */
public enum ToggleState {
	NOT_AVAIBLE, ENABLED, DISABLED, EXECUTING, NULL, NOT_FREE, CLICK_ON, CLICK_OFF
}
