/*
 * On dismissal, stops a pending image load and frees the decoded bitmap, nulling each field so it
 * is not touched again. Exceptions from either step are ignored so the second step still runs.
 */
package evdedor.android.fasttoggles.ui.imagepreview;

import android.content.DialogInterface;

final class PreviewDismissListener implements DialogInterface.OnDismissListener {
	private ImagePreviewDialog dialog;

	PreviewDismissListener(ImagePreviewDialog dialog) {
		this.dialog = dialog;
	}

	public final void onDismiss(DialogInterface dialog) {
		if (this.dialog.loader != null) {
			try {
				// Cancelling with interruption means AsyncTask will not call onPostExecute, so a
				// late decode cannot touch the dismissed dialog's views.
				this.dialog.loader.cancel(true);
				this.dialog.loader = null;
			} catch (Exception e) {
			}
		}
		if (this.dialog.bitmap != null) {
			try {
				this.dialog.bitmap.recycle();
				this.dialog.bitmap = null;
			} catch (Exception e2) {
			}
		}
	}
}
