/*
 * A bitmap drawable that carries a weak reference to a ServiceIconTask. Code holding the drawable
 * can find the task linked to it without the drawable keeping that task alive.
 */
package evdedor.android.fasttoggles.ui.imagepreview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

public final class WorkerDrawable extends BitmapDrawable {
	private final WeakReference taskRef;

	public WorkerDrawable(Resources res, Bitmap bitmap, ServiceIconTask task) {
		super(res, bitmap);
		this.taskRef = new WeakReference(task);
	}

	public final ServiceIconTask getTask() {
		// Returns null once the task has been garbage collected.
		return (ServiceIconTask) this.taskRef.get();
	}
}
