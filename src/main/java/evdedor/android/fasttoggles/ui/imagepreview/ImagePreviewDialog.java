/*
 * Builds an alert dialog that shows a file's path and, once loaded, its image. The package-visible
 * fields are state shared with ImageLoadTask, which fills the bitmap and switches the views, and
 * with PreviewDismissListener, which cancels the loader and recycles the bitmap. setFile must come
 * before show, because show reads the file path and only setFile installs the dismiss listener.
 */
package evdedor.android.fasttoggles.ui.imagepreview;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import evdedor.android.fasttoggles.R;

import java.io.File;

public final class ImagePreviewDialog extends AlertDialog.Builder {
	Bitmap bitmap;
	File file;
	ImageView imageView;
	ImageLoadTask loader;
	ProgressBar progressBar;

	public ImagePreviewDialog(Context context) {
		super(context);
	}

	public final void setFile(File file) {
		this.file = file;
		setOnDismissListener(new PreviewDismissListener(this));
	}

	public final AlertDialog show() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent because the alert dialog hosts the layout through setView.
		View layout = inflater.inflate(R.layout.layout_image_preview, null);
		this.progressBar = (ProgressBar) layout.findViewById(R.id.id_layout_image_preview_loading);
		this.progressBar.setVisibility(View.VISIBLE);
		this.imageView = (ImageView) layout.findViewById(R.id.id_layout_image_preview_image);
		this.imageView.setVisibility(View.GONE);
		((TextView) layout.findViewById(R.id.id_layout_image_preview_text)).setText(this.file.getAbsolutePath());
		setView(layout);
		this.loader = new ImageLoadTask(this);
		// The thread-pool executor lets the decode run alongside other async tasks instead of
		// queuing behind them. The task starts before the dialog is shown, and its result is
		// applied later on the main thread.
		this.loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		return super.show();
	}
}
