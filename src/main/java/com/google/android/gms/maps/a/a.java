/*
 * Holds a private static flag that starts false, and S returns false whatever the flag holds.
 */
package com.google.android.gms.maps.a;

public final class a {
	private static boolean bL = false;

	public static boolean S() {
		return false;
	}
}
