/*
 * Callback with no arguments that ShakeDetector calls once it detects a shake.
 */
package evdedor.android.fasttoggles.utils;

public interface OnShakeListener {
	public void onShake();
}
