/*
 * onCreate builds the views and seeds four 0 to 255 sliders from the starting colour. Each slider
 * move rebuilds the working colour and repaints the new-colour panel. setAlphaSliderVisible is
 * read in onCreate, so it should be called before the dialog is first shown. showForView records
 * the id that onClick passes to the listener with the colour, and then the dialog closes.
 */
package evdedor.android.fasttoggles.ui.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import evdedor.android.fasttoggles.R;

/**
 * Picks a colour with red, green, blue and (when shown) alpha sliders, showing the old and the new
 * colour side by side; OK hands the new one to the listener with the id of the view it was shown
 * for.
 */
public class ColorPickerDialog extends Dialog implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	private final int oldColor;
	private int color;
	private boolean alphaSliderVisible = false;
	private ColorPickerListener listener;
	private int viewId;
	private SeekBar alpha, red, green, blue;
	private ColorPickerPanelView newPanel;

	public ColorPickerDialog(Context context, int color) {
		super(context);
		this.oldColor = color;
		// color is the working value that onProgressChanged rebuilds and onClick delivers;
		// oldColor stays fixed for the old panel and for the alpha when its slider is hidden.
		this.color = color;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.label_dialog_colors);
		setContentView(R.layout.layout_dialog_color_picker);
		((ColorPickerPanelView) findViewById(R.id.id_color_picker_old)).setColor(oldColor);
		newPanel = (ColorPickerPanelView) findViewById(R.id.id_color_picker_new);
		alpha = slider(R.id.id_color_picker_alpha, Color.alpha(color));
		red = slider(R.id.id_color_picker_red, Color.red(color));
		green = slider(R.id.id_color_picker_green, Color.green(color));
		blue = slider(R.id.id_color_picker_blue, Color.blue(color));
		alpha.setVisibility(alphaSliderVisible ? View.VISIBLE : View.GONE);
		((Button) findViewById(R.id.id_color_picker_ok)).setOnClickListener(this);
		newPanel.setColor(color);
	}

	/**
	 * The progress is set before the listener is attached, so seeding a slider does not call
	 * onProgressChanged.
	 */
	private SeekBar slider(int id, int value) {
		SeekBar bar = (SeekBar) findViewById(id);
		bar.setMax(255);
		bar.setProgress(value);
		bar.setOnSeekBarChangeListener(this);
		return bar;
	}

	public void setAlphaSliderVisible(boolean visible) {
		alphaSliderVisible = visible;
	}

	public void setOnColorSelectedListener(ColorPickerListener listener) {
		this.listener = listener;
	}

	/** Shows the picker for the view with this id. */
	public void showForView(int viewId) {
		this.viewId = viewId;
		show();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// blue is the last slider assigned in onCreate; until it is set, the sliders and panel
		// cannot all be read.
		if (blue == null)
			return;
		// With the alpha slider hidden, the old colour's alpha is kept whatever that slider holds:
		// old 0x80FF0000 with red moved to 0 gives 0x80000000.
		color = Color.argb(alphaSliderVisible ? alpha.getProgress() : Color.alpha(oldColor), red.getProgress(),
				green.getProgress(), blue.getProgress());
		newPanel.setColor(color);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onClick(View v) {
		if (listener != null)
			listener.onColorSelected(color, viewId);
		dismiss();
	}
}
