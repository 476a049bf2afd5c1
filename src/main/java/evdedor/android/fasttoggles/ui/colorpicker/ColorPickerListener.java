/*
 * ColorPickerDialog calls this once on OK, when a listener is set.
 */
package evdedor.android.fasttoggles.ui.colorpicker;

/**
 * Hears the colour picked in a ColorPickerDialog, with the id of the view it was shown for.
 */
public interface ColorPickerListener {

	void onColorSelected(int color, int viewId);
}
