package evdedor.android.fasttoggles.utils;

/**
 * Reordering these constants changes their ordinal() and compareTo() results.
 */
public enum ThemeType {
	TYPE_COLOR, TYPE_NORMAL, TYPE_NORMAL_LOCK_COLOR, TYPE_WIDGET;
}
