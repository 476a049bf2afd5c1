/*
 * Holds per-item fields for a widget entry: toggle state, load mode, slot, extra count and
 * vertical offset, all public and mutable.
 */
package evdedor.android.fasttoggles;

import evdedor.android.fasttoggles.utils.ToggleState;

final class WidgetItemInfo {
    public ToggleState serviceAction;
    public LoadMode mode;
    public int slot, extraCount, offsetY;

    private WidgetItemInfo(final ActivityMain activity) {
        super();
    }
}
