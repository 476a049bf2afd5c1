/*
 * Copies a saved widget's settings into a widget id off the UI thread, behind a progress dialog
 * that cannot be cancelled. The constructor builds the dialog, onPreExecute shows it, and
 * doInBackground calls applyWidgetSettings. That method copies the widget, re-saves the current
 * style and redraws the widget. onPostExecute closes the dialog and, only on success, reloads the
 * activity's settings and moves its navigation to the stored position. All work goes through the
 * shared ServiceRegistry settings, so that registry must already be set up.
 */
package evdedor.android.fasttoggles;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.settings.ButtonStyle;
import evdedor.android.fasttoggles.settings.Widget;
import evdedor.android.fasttoggles.utils.ToggleState;

import java.util.logging.Level;

public final class ProgressTaskCopyWidget extends AsyncTask<Void, Void, Boolean> {
	
	
	private ProgressDialog progressDialog;

	private Widget widget;

	private ActivityMain activity;

	private int position;

	/**
	 * Holds the constructor's oldId. It is the target of copySavedWidget, the widget that is
	 * looked up and refreshed, and the id passed to performAction.
	 */
	private int widgetId;
	
	public ProgressTaskCopyWidget(ActivityMain activity, Widget widget, int position, int oldId) {
		super();
		this.activity = activity;
		this.progressDialog = new ProgressDialog(activity);
		this.progressDialog.setCancelable(false);
		this.widget = widget;
		this.position = position;
		this.widgetId = oldId;
	}

	@Override
	protected void onPreExecute() {
		progressDialog.setMessage(activity.getResources()
				.getString(R.string.label_activity_main_loading_settings));
		progressDialog.show();
	}
	
	
	/**
	 * Returns true only if both copySavedWidget and saveStyle succeed. The style is built from the
	 * stored color_bg, color_on, color_off, button_type, buttons_size and buttons_fx values, with
	 * resource colors, the default button type, size 2 and no effects as fallbacks. A failed copy,
	 * a failed save or any exception leaves the result false.
	 */
	private Boolean applyWidgetSettings() {
		Boolean result = false;
		try {
			if (ServiceRegistry.getSettings().copySavedWidget(widget, widgetId)) {
                if (ServiceRegistry.getSettings().saveStyle(
                		ServiceRegistry.getSettings().get("color_bg", ServiceRegistry.getContext().getResources().getColor(R.color.color_normal_background)),
	                    ServiceRegistry.getSettings().get("color_on", ServiceRegistry.getContext().getResources().getColor(R.color.color_normal_on)),
	                    ServiceRegistry.getSettings().get("color_off", ServiceRegistry.getContext().getResources().getColor(R.color.color_normal_off)),
	                    ButtonStyle.getWidgetShape(ServiceRegistry.getSettings().get("button_type", ButtonStyle.DEFAULT_BUTTON_TYPE)),
						ServiceRegistry.getSettings().get("buttons_size", 2),
						ServiceRegistry.getSettings().get("buttons_fx", false), true)) {

                	// The widget may not exist for this id. In that case the saved style is kept,
                	// no redraw happens, and the result is still true.
                	Widget existsWiget = ServiceRegistry.getSettings().getWidget(widgetId);
                    if (existsWiget != null) {
                    	ServiceRegistry.getSettings().getWidgetManager().refreshWidget(
                    			existsWiget, true, false);
                    }
					
                    result = true;
				}

			} else {
				result = false;
			}

			// The 500 ms pause runs on the worker thread after the work finishes, whatever the
			// outcome. The dialog therefore stays up for at least that long.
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
			return this.applyWidgetSettings();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Nothing happens, not even the reload, unless the dialog is still showing when the task
		// ends.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
			if (result) {
				try {
					activity.loadSettings(true, "ProgressTaskCopyWidget");
					
					activity.updateWidgetChoosen(true);
					// The position passed to the constructor becomes the activity's navigation
					// index before the list adapter is told to redraw.
					activity.navigationIndex = position;
					activity.widgetListAdapter.notifyDataSetChanged();
					this.activity.actionBar.setSelectedNavigationItem(0);
					this.activity.performAction(widgetId, -1, -1, ToggleState.NULL, "ProgressTaskCopyWidget");					
				} catch (Exception e) {
					ServiceRegistry.getLogger().log(
							Level.SEVERE,
							"Error: [" + e.getMessage() + "]", e);
				}
			}
		}
	}
}
