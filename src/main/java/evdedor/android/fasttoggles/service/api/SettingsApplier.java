/*
 * Single hook that applies a MessageType to a group and parent, with a target ToggleState and a
 * delay in milliseconds.
 */
package evdedor.android.fasttoggles.service.api;

import evdedor.android.fasttoggles.settings.MessageType;
import evdedor.android.fasttoggles.utils.ToggleState;

public interface SettingsApplier {

	void applySettings(MessageType type, int groupId, int parentId, ToggleState newToggleState, int equivalentDelayInMillis);
}
