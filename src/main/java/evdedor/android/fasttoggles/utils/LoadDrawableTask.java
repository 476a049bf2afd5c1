/*
 * The background job behind DrawableCache. It asks the toggle service for a button's normal and
 * selected drawables, stores both in the cache, then on the UI thread sets the requested one as
 * the view's background. The view is held weakly, so a pending load does not keep it alive.
 */
package evdedor.android.fasttoggles.utils;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.service.api.ToggleService;

import java.lang.ref.WeakReference;
import java.util.logging.Level;

final class LoadDrawableTask extends AsyncTask<Integer, Void, Drawable> {
	
	private final WeakReference<View> viewRef;
	private DrawableCache cache;
	private int widgetId, widgetType, type;

	public LoadDrawableTask(final DrawableCache dc, final View viewRef) {
		super();
		this.cache = dc;
		this.viewRef = new WeakReference<View>(viewRef); 
	}

	/**
	 * params are the widget id, the service type and the wanted index; index 0 returns the normal
	 * drawable and any other value the selected one. Both are cached first, so one load serves
	 * later calls for either state. Errors are logged and yield null.
	 */
	private final Drawable loadDrawable(final Integer... params) {
		Drawable dw = null;
		try {
			this.widgetId = params[0];
			this.widgetType = params[1];
			this.type = params[2];
			
			final ToggleService ts = ServiceRegistry.getService(this.widgetType);
			final Drawable dwNormal = ts.getButtonWidgetNormal(this.widgetId);
			final Drawable dwSelected = ts.getButtonWidgetSelected(this.widgetId);
			
			this.cache.putNormalDrawable(this.widgetId, this.widgetType, dwNormal);
			this.cache.putSelectedDrawable(this.widgetId, this.widgetType, dwSelected);
			
			dw = this.type == 0 ? dwNormal : dwSelected;
		} catch (Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE,	"Error: [" + e.getMessage() + "]", e);		
		}
		
		return dw;
	}

	@Override
	protected final Drawable doInBackground(final Integer... params) {
		return this.loadDrawable(params);
	}

	@Override
	protected final void onPostExecute(final Drawable result) {
		try {
			// A null result, from a failed load or a service returning none, leaves the background
			// unchanged, and so does a view that has already been collected.
			if (this.viewRef != null && result != null) {
				final View view = this.viewRef.get();
				if (view != null) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						view.setBackground(result);
					} else {
						view.setBackgroundDrawable(result);
					}
				}
			}
		} catch (Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE,	"Error: [" + e.getMessage() + "]", e);					
		}
	}
}
