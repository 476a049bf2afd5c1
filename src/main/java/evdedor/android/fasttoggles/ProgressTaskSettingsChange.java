/*
 * Re-saves the current widget style on a worker thread, behind a progress dialog that cannot be
 * cancelled. It follows the same flow as the widget-copy task but without the copy step. Success
 * makes the activity reload its settings once the dialog is dismissed.
 */
package evdedor.android.fasttoggles;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.settings.ButtonStyle;
import evdedor.android.fasttoggles.settings.Widget;

import java.util.logging.Level;

public final class ProgressTaskSettingsChange extends AsyncTask<Void, Void, Boolean> {
	
	
	private ProgressDialog progressDialog;

	private ActivityMain activity;

	/**
	 * Used only as a widget id passed to getWidget, to pick which widget is redrawn after the
	 * style is saved.
	 */
	private int mode;
	
	
	public ProgressTaskSettingsChange(ActivityMain activity, int mode) {
		super();
		this.activity = activity;
		this.progressDialog = new ProgressDialog(activity);
		this.progressDialog.setCancelable(false);
		this.mode = mode;
	}

	@Override
	protected void onPreExecute() {
		progressDialog.setMessage(activity.getResources()
				.getString(R.string.label_activity_main_loading_settings));
		progressDialog.show();
	}
	
	
	/**
	 * Rebuilds the style from the stored color, shape, size and effect values, falling back to
	 * resource colors, the default button type, size 2 and false. Returns true when saveStyle
	 * succeeds, even if no widget matches mode. Any exception is logged and leaves the result
	 * false.
	 */
	private Boolean applySettings() {
		Boolean result = false;
		try {
			if (ServiceRegistry.getSettings().saveStyle(
                	ServiceRegistry.getSettings().get("color_bg", ServiceRegistry.getContext().getResources().getColor(R.color.color_normal_background)),
                    ServiceRegistry.getSettings().get("color_on", ServiceRegistry.getContext().getResources().getColor(R.color.color_normal_on)),
                    ServiceRegistry.getSettings().get("color_off", ServiceRegistry.getContext().getResources().getColor(R.color.color_normal_off)),
                    ButtonStyle.getWidgetShape(ServiceRegistry.getSettings().get("button_type", ButtonStyle.DEFAULT_BUTTON_TYPE)),
					ServiceRegistry.getSettings().get("buttons_size", 2),
					ServiceRegistry.getSettings().get("buttons_fx", false), true)) {

            	Widget existsWiget = ServiceRegistry.getSettings().getWidget(mode);
                if (existsWiget != null) {
                	ServiceRegistry.getSettings().getWidgetManager().refreshWidget(
                			existsWiget, true, false);
                }
				
                result = true;
			}

			// Holds the worker thread for 500 ms after saving, so the dialog stays visible for at
			// least that time.
			Thread.sleep(500);
		} catch (Exception e) {
			ServiceRegistry.getLogger().log(
					Level.SEVERE,
					"Error: [" + e.getMessage() + "]", e);
		}
		return result;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
			return this.applySettings();
	}

	@Override
	protected  void onPostExecute(Boolean result) {
		// The settings reload happens only if the dialog is still showing and the save succeeded.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
			if (result) {
				this.activity.loadSettings(true, "ProgressTaskSettingsChange.onPostExecute");
			}
		}
	}
}
