/*
 * Lists four button kinds: two normal variants, group and view-only.
 */
package evdedor.android.fasttoggles.utils;

public enum ButtonType {
	NORMAL_LOCK, NORMAL_NOT_LOCK, GROUP, VIEW_ONLY
}
