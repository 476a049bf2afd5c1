/*
 * Shows a small dialog for how a wallpaper is placed: horizontal and vertical alignment, a
 * two-value scale mode, and four squeeze/stretch flags. onCreate fills these fields from the
 * starting Intent's extras, then binds each button and check box to onClick, which updates a field
 * and the matching widgets' checked or selected state together. onStart launches a background
 * thread (run) that closes the dialog after a quiet period, and a touch reaching onTouchEvent
 * closes it at once. Each close goes through finish, which hands all current values back in one
 * Intent, but only when a service id was given and the registry returns that service.
 */
package evdedor.android.fasttoggles.settings.services.wallpapers_change;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Toast;

import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.service.api.ToggleService;

public class ActivityDialogSettingsCurrent extends Activity implements View.OnClickListener, Runnable {

	private ImageButton squeezeHorButton;
	private ImageButton squeezeVerButton;
	private ImageButton stretchHorButton;
	private ImageButton stretchVerButton;
	private CheckBox alignTopBox;
	private CheckBox alignLeftBox;
	private CheckBox alignCenterBox;
	private CheckBox alignRightBox;
	private CheckBox alignBottomBox;
	private ImageButton scaleFullButton;
	private ImageButton scaleScreenButton;

	/**
	 * Stays -1 when the Intent has no service_id, and finish then reports nothing.
	 */
	private int serviceId;
	/**
	 * Only copied from the starting Intent and passed back unchanged in finish.
	 */
	private String fileName;
	/**
	 * Set by onStart before the close thread starts; volatile, so that thread sees each click's
	 * time.
	 */
	private volatile Long lastTouchTime;
	/**
	 * Only one timer thread should act, so onStart interrupts a live previous thread before
	 * replacing it.
	 */
	private Thread closeThread;

	/**
	 * Each flag defaults to true when the Intent gives no value, and its button's selected state
	 * mirrors it.
	 */
	private boolean squeezeHor = true;
	private boolean squeezeVer = true;
	private boolean stretchHor = true;
	private boolean stretchVer = true;
	// 0 = full, 1 = screen
	private int scaleMode = 0;
	// 0 = left/top, 1 = center, 2 = right/bottom
	private int alignHor = 1;
	private int alignVer = 1;

	@Override
	public void onClick(View view) {
		// Any click restarts the idle countdown that run checks, even a click that matches no case
		// below.
		lastTouchTime = System.currentTimeMillis();
		switch (view.getId()) {
			case R.id.id_wallpapers_change_current_align_bottom: {
				// The center box covers both axes, so it is cleared only when the other axis is
				// also off center. For example, with alignHor 1, choosing bottom leaves center
				// checked because the horizontal alignment is still centered.
				if (alignVer != 2) {
					alignVer = 2;
					alignTopBox.setChecked(false);
					if (alignHor != 1) {
						alignCenterBox.setChecked(false);
					}
				}
				// A click toggles the box; the alignment it names is set now, so it stays checked.
				alignBottomBox.setChecked(true);
				break;
			}
			case R.id.id_wallpapers_change_current_align_center: {
				// Center resets both axes to 1 and clears all four edge boxes.
				if ((alignHor != 1) || (alignVer != 1)) {
					alignHor = 1;
					alignVer = 1;
					alignRightBox.setChecked(false);
					alignLeftBox.setChecked(false);
					alignTopBox.setChecked(false);
					alignBottomBox.setChecked(false);
				}
				alignCenterBox.setChecked(true);
				break;
			}
			case R.id.id_wallpapers_change_current_align_left: {
				// Left clears right. Center stays checked if the vertical alignment is still
				// centered.
				if (alignHor != 0) {
					alignHor = 0;
					alignRightBox.setChecked(false);
					if (alignVer != 1) {
						alignCenterBox.setChecked(false);
					}
				}
				alignLeftBox.setChecked(true);
				break;
			}
			case R.id.id_wallpapers_change_current_align_right: {
				if (alignHor != 2) {
					alignHor = 2;
					alignLeftBox.setChecked(false);
					if (alignVer != 1) {
						alignCenterBox.setChecked(false);
					}
				}
				alignRightBox.setChecked(true);
				break;
			}
			case R.id.id_wallpapers_change_current_align_top: {
				if (alignVer != 0) {
					alignVer = 0;
					alignBottomBox.setChecked(false);
					if (alignHor != 1) {
						alignCenterBox.setChecked(false);
					}
				}
				alignTopBox.setChecked(true);
				break;
			}
			// Whichever scale button is clicked, the mode flips between 0 and 1 and a toast names
			// the new mode. The two buttons' selected states are then set as opposites.
			case R.id.id_wallpapers_change_current_scale_mode_full: {
				if (scaleMode == 0) {
					scaleMode = 1;
					showToast(R.string.label_service_wallpapers_change_help_mode_screen);
				} else {
					scaleMode = 0;
					showToast(R.string.label_service_wallpapers_change_help_mode_full);
				}
				scaleScreenButton.setSelected(scaleMode == 1);
				scaleFullButton.setSelected(scaleMode == 0);
				break;
			}
			case R.id.id_wallpapers_change_current_scale_mode_screen: {
				if (scaleMode == 0) {
					scaleMode = 1;
					showToast(R.string.label_service_wallpapers_change_help_mode_screen);
				} else {
					scaleMode = 0;
					showToast(R.string.label_service_wallpapers_change_help_mode_full);
				}
				scaleScreenButton.setSelected(scaleMode == 1);
				scaleFullButton.setSelected(scaleMode == 0);
				break;
			}
			case R.id.id_wallpapers_change_current_squeeze_hor: {
				// The button's selected state follows the new value, and the toast names the state
				// just entered (the _no text when it is turned off).
				if (! squeezeHor) {
					view.setSelected(true);
					showToast(R.string.label_service_wallpapers_change_help_squeeze_hor);
				} else {
					view.setSelected(false);
					showToast(R.string.label_service_wallpapers_change_help_squeeze_hor_no);
				}
				squeezeHor = (! squeezeHor);
				break;
			}
			case R.id.id_wallpapers_change_current_squeeze_ver: {
				if (! squeezeVer) {
					view.setSelected(true);
					showToast(R.string.label_service_wallpapers_change_help_squeeze_ver);
				} else {
					view.setSelected(false);
					showToast(R.string.label_service_wallpapers_change_help_squeeze_ver_no);
				}
				squeezeVer = (! squeezeVer);
				break;
			}
			case R.id.id_wallpapers_change_current_stretch_hor: {
				if (! stretchHor) {
					view.setSelected(true);
					showToast(R.string.label_service_wallpapers_change_help_stretch_hor);
				} else {
					view.setSelected(false);
					showToast(R.string.label_service_wallpapers_change_help_stretch_hor_no);
				}
				stretchHor = (! stretchHor);
				break;
			}
			case R.id.id_wallpapers_change_current_stretch_ver: {
				if (! stretchVer) {
					view.setSelected(true);
					showToast(R.string.label_service_wallpapers_change_help_stretch_ver);
				} else {
					view.setSelected(false);
					showToast(R.string.label_service_wallpapers_change_help_stretch_ver_no);
				}
				stretchVer = (! stretchVer);
				break;
			}
		}
	}

	/**
	 * Looks up the string resource and shows it briefly over this dialog.
	 */
	private void showToast(int resId) {
		String text = getResources().getString(resId);
		Toast.makeText(ActivityDialogSettingsCurrent.this, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_fragment_settings_wallpapers_current);
		// Lets touches outside the dialog window reach the activity as well, where onTouchEvent
		// closes it.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

		serviceId = getIntent().getIntExtra("service_id", -1);
		fileName = getIntent().getStringExtra("file_name");

		// Each setting is overwritten only when its extra is present, so a missing extra keeps the
		// field default: centered, full scale, all flags on.
		if (getIntent().hasExtra("wallpapers_change_align_hor")) {
			alignHor = getIntent().getIntExtra("wallpapers_change_align_hor", alignHor);
		}
		if (getIntent().hasExtra("wallpapers_change_align_ver")) {
			alignVer = getIntent().getIntExtra("wallpapers_change_align_ver", alignVer);
		}
		if (getIntent().hasExtra("wallpapers_change_scale_mode")) {
			scaleMode = getIntent().getIntExtra("wallpapers_change_scale_mode", scaleMode);
		}
		if (getIntent().hasExtra("wallpapers_change_squeeze_hor")) {
			squeezeHor = getIntent().getBooleanExtra("wallpapers_change_squeeze_hor", squeezeHor);
		}
		if (getIntent().hasExtra("wallpapers_change_squeeze_ver")) {
			squeezeVer = getIntent().getBooleanExtra("wallpapers_change_squeeze_ver", squeezeVer);
		}
		if (getIntent().hasExtra("wallpapers_change_stretch_hor")) {
			stretchHor = getIntent().getBooleanExtra("wallpapers_change_stretch_hor", stretchHor);
		}
		if (getIntent().hasExtra("wallpapers_change_stretch_ver")) {
			stretchVer = getIntent().getBooleanExtra("wallpapers_change_stretch_ver", stretchVer);
		}

		// Widgets are bound after the fields are read, so their initial checked and selected
		// states show the Intent's values.
		squeezeHorButton = (ImageButton) findViewById(R.id.id_wallpapers_change_current_squeeze_hor);
		squeezeHorButton.setOnClickListener(ActivityDialogSettingsCurrent.this);
		squeezeHorButton.setSelected(squeezeHor);

		squeezeVerButton = (ImageButton) findViewById(R.id.id_wallpapers_change_current_squeeze_ver);
		squeezeVerButton.setOnClickListener(ActivityDialogSettingsCurrent.this);
		squeezeVerButton.setSelected(squeezeVer);

		stretchHorButton = (ImageButton) findViewById(R.id.id_wallpapers_change_current_stretch_hor);
		stretchHorButton.setOnClickListener(ActivityDialogSettingsCurrent.this);
		stretchHorButton.setSelected(stretchHor);

		stretchVerButton = (ImageButton) findViewById(R.id.id_wallpapers_change_current_stretch_ver);
		stretchVerButton.setOnClickListener(ActivityDialogSettingsCurrent.this);
		stretchVerButton.setSelected(stretchVer);

		alignTopBox = (CheckBox) findViewById(R.id.id_wallpapers_change_current_align_top);
		alignTopBox.setOnClickListener(ActivityDialogSettingsCurrent.this);
		alignTopBox.setChecked(alignVer == 0);

		alignLeftBox = (CheckBox) findViewById(R.id.id_wallpapers_change_current_align_left);
		alignLeftBox.setOnClickListener(ActivityDialogSettingsCurrent.this);
		alignLeftBox.setChecked(alignHor == 0);

		alignCenterBox = (CheckBox) findViewById(R.id.id_wallpapers_change_current_align_center);
		alignCenterBox.setOnClickListener(ActivityDialogSettingsCurrent.this);
		// Checked when either axis is centered. For example, alignHor 0 with alignVer 1 shows both
		// left and center checked.
		alignCenterBox.setChecked((alignHor == 1) || (alignVer == 1));

		alignRightBox = (CheckBox) findViewById(R.id.id_wallpapers_change_current_align_right);
		alignRightBox.setOnClickListener(ActivityDialogSettingsCurrent.this);
		alignRightBox.setChecked(alignHor == 2);

		alignBottomBox = (CheckBox) findViewById(R.id.id_wallpapers_change_current_align_bottom);
		alignBottomBox.setOnClickListener(ActivityDialogSettingsCurrent.this);
		alignBottomBox.setChecked(alignVer == 2);

		scaleFullButton = (ImageButton) findViewById(R.id.id_wallpapers_change_current_scale_mode_full);
		scaleFullButton.setOnClickListener(ActivityDialogSettingsCurrent.this);
		scaleFullButton.setSelected(scaleMode == 0);

		scaleScreenButton = (ImageButton) findViewById(R.id.id_wallpapers_change_current_scale_mode_screen);
		scaleScreenButton.setOnClickListener(ActivityDialogSettingsCurrent.this);
		scaleScreenButton.setSelected(scaleMode == 1);
	}

	@Override
	protected void onStart() {
		// A restart while the old timer still runs interrupts it, so only the new thread can close
		// the dialog.
		if ((closeThread != null) && closeThread.isAlive()) {
			closeThread.interrupt();
		}
		// Reset before the thread starts, so the new countdown runs from now rather than from an
		// earlier click.
		lastTouchTime = System.currentTimeMillis();
		closeThread = new Thread(ActivityDialogSettingsCurrent.this);
		closeThread.start();
		super.onStart();
	}

	@Override
	public void finish() {
		// Results go out only when a non-negative service id came in and the registry returns a
		// service for it. Otherwise the dialog just closes.
		if (serviceId >= 0) {
			ToggleService toggleService = ServiceRegistry.getService(serviceId);
			if (toggleService != null) {
				// Uses the same extra keys onCreate reads, so this data has the shape the dialog
				// accepts.
				Intent data = new Intent();
				data.putExtra("service_id", serviceId);
				data.putExtra("file_name", fileName);
				data.putExtra("wallpapers_change_align_hor", alignHor);
				data.putExtra("wallpapers_change_align_ver", alignVer);
				data.putExtra("wallpapers_change_scale_mode", scaleMode);
				data.putExtra("wallpapers_change_squeeze_hor", squeezeHor);
				data.putExtra("wallpapers_change_squeeze_ver", squeezeVer);
				data.putExtra("wallpapers_change_stretch_hor", stretchHor);
				data.putExtra("wallpapers_change_stretch_ver", stretchVer);
				toggleService.onSettingsChanging(data);
			}
		}
		super.finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch the views did not consume, including one outside the window, closes the dialog
		// and reports the settings.
		finish();
		return super.onTouchEvent(event);
	}

	// Closes the dialog once no click has happened for a while.
	@Override
	public void run() {
        // Waits at least 6 s, then checks every second and closes once 4 s have passed since the
        // last click. A click at 5 s keeps it open until about 9 s. An interruption comes from
        // onStart, whose new thread takes over, so this one ends without closing; nor does it
        // close a dialog a touch already closed.
        try {
    		Thread.sleep(6000);
    		// Because each pass sleeps a full second, the close can come up to a second after the
    		// 4 s mark.
    		while (System.currentTimeMillis() - lastTouchTime < 4000) {
    			Thread.sleep(1000);
    		}
        } catch (Exception ignored) {
        	return;
        }
		if (!isFinishing()) {
			finish();
		}
	}
}
