package evdedor.android.fasttoggles.utils;

/**
 * Three fixed outcomes a caller may return: true, false or null.
 */
public enum ReturnBehavior {
	RETURN_TRUE, RETURN_FALSE, RETURN_NULL
}
