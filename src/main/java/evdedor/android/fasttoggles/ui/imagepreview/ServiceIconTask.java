/*
 * A caller first asks cancelPotentialWork whether to start, then runs the task with a service id.
 * The view's WorkerDrawable returns its current task, which lets a later load for the same view
 * find and cancel an earlier one. doInBackground fills the shared cache on a miss and reads the
 * bitmap back from it. onPostExecute sets the image only if the task is not cancelled and is still
 * the view's current task.
 */
package evdedor.android.fasttoggles.ui.imagepreview;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.service.api.ToggleService;
import evdedor.android.fasttoggles.settings.WidgetShape;
import evdedor.android.fasttoggles.utils.ToggleIcons;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

/**
 * Loads a service icon for an ImageView in the background and caches it by service id in the
 * shared map.
 */
public final class ServiceIconTask extends AsyncTask {
	private final ConcurrentHashMap cache;
	/**
	 * Zero means no id has been taken yet, and cancelPotentialWork always cancels such a task.
	 */
	private int serviceId = 0;
	private final WeakReference imageViewRef;

	public ServiceIconTask(ImageView imageView, ConcurrentHashMap cache) {
		// The weak reference lets a discarded view be collected while the task is still running.
		this.imageViewRef = new WeakReference(imageView);
		this.cache = cache;
	}

	private Bitmap loadBitmap(Integer... params) {
		try {
			// Set on the worker thread as the load begins; cancelPotentialWork reads it from the
			// caller's thread.
			this.serviceId = params[0].intValue();
			// Ids below 200 get a composed item bitmap. Higher ids use the service's default
			// bitmap unchanged.
			if (!this.cache.containsKey(Integer.valueOf(this.serviceId))) {
				ToggleService service = ServiceRegistry.getService(this.serviceId);
				if (this.serviceId < 200) {
					this.cache.put(Integer.valueOf(this.serviceId), ToggleIcons.createButtonBitmap(ServiceRegistry.getContext().getResources().getColor(android.R.color.transparent), service.getDefaultBitmap(), ServiceRegistry.getContext().getResources().getColor(R.color.color_normal_on), true, WidgetShape.RECTANGLE, 0, false));
				} else {
					this.cache.put(Integer.valueOf(this.serviceId), service.getDefaultBitmap());
				}
			}
			return (Bitmap) this.cache.get(Integer.valueOf(this.serviceId));
		} catch (Exception e) {
			// Any exception is logged and gives null, which onPostExecute leaves unset.
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage(), e);
			return null;
		}
	}

	private static ServiceIconTask getTask(ImageView imageView) {
		// A null view, or one whose drawable is not a WorkerDrawable, has no task.
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof WorkerDrawable) {
				return ((WorkerDrawable) drawable).getTask();
			}
		}
		return null;
	}

	/**
	 * Returns true when a new load should start. That is when the view has no task, or its task
	 * was cancelled because it targets a different id or has no id yet. Returns false when the
	 * same id is already loading.
	 */
	public static boolean cancelPotentialWork(int serviceId, ImageView imageView) {
		boolean startNew = true;
		ServiceIconTask bitmapWorkerTask = getTask(imageView);
		if (bitmapWorkerTask != null) {
			if (bitmapWorkerTask.serviceId == 0 || bitmapWorkerTask.serviceId != serviceId) {
				bitmapWorkerTask.cancel(true);
			} else {
				startNew = false;
			}
		}
		return startNew;
	}

	protected final Object doInBackground(Object[] params) {
		return loadBitmap((Integer[]) params);
	}

	protected final void onPostExecute(Object obj) {
		Bitmap bitmap = (Bitmap) obj;
		if (isCancelled()) {
			// A cancelled task's bitmap is dropped, so it never replaces a newer image.
			bitmap = null;
		}
		if (!(this.imageViewRef == null || bitmap == null)) {
			ImageView imageView = (ImageView) this.imageViewRef.get();
			// The view may have been reused for another id. Only the task still attached to the
			// view may set its image.
			if (this == getTask(imageView) && imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
