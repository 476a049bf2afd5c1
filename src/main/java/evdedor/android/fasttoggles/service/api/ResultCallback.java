/*
 * Callback that receives one int event.
 */
package evdedor.android.fasttoggles.service.api;

public interface ResultCallback {

	void onResult(int event);

}
