/*
 * Reports whether setup succeeded, together with the ToggleService it concerns.
 */
package evdedor.android.fasttoggles.service.api;

public interface SetupResultListener {

	void onSetupResult(boolean success, ToggleService toggleService);

}
