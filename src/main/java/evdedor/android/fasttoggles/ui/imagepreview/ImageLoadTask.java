/*
 * Decodes the dialog's image file on a background thread and stores the bitmap on the dialog.
 * Then, on the UI thread, it hides the progress bar and shows the image. If decoding fails or
 * yields null, the progress bar stays visible and the image stays hidden.
 */
package evdedor.android.fasttoggles.ui.imagepreview;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;

import evdedor.android.fasttoggles.core.ServiceRegistry;

import java.util.logging.Level;

final class ImageLoadTask extends AsyncTask {
	private ImagePreviewDialog dialog;

	public ImageLoadTask(ImagePreviewDialog dialog) {
		this.dialog = dialog;
	}

	private Void decodeImage() {
		try {
			// decodeFile returns null for a file it cannot decode. The result goes into the
			// dialog's shared field, which onPostExecute and the dismiss listener both read.
			this.dialog.bitmap = BitmapFactory.decodeFile(this.dialog.file.getAbsolutePath());
		} catch (Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage(), e);
		}
		return null;
	}

	protected final Object doInBackground(Object[] params) {
		return decodeImage();
	}

	protected final void onPostExecute(Object obj) {
		if (this.dialog.bitmap != null) {
			this.dialog.imageView.setImageBitmap(this.dialog.bitmap);
			this.dialog.progressBar.setVisibility(View.GONE);
			this.dialog.imageView.setVisibility(View.VISIBLE);
		}
	}
}
