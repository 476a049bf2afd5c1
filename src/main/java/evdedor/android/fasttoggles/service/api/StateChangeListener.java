/*
 * Receives a toggle's new ToggleState together with parent, id, position and an int event.
 */
package evdedor.android.fasttoggles.service.api;

import evdedor.android.fasttoggles.utils.ToggleState;

public interface StateChangeListener {

	void onStateChange(ToggleState toggleState, int parent, Integer id,
			Long position, int event);

}
