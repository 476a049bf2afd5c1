/*
 * Runs the About screen: it shows the installed version name and an HTML change text, and when
 * started with the boolean extra "view_changes" set to true it opens the change drawer and shows a
 * version dialog through VersionDialogTask. Button clicks go to onClick, which sends a support
 * email, opens the store page for rating, or shares the store link. For the email, copyFile copies
 * FAST_SERVICES.log from the registry storage path to the external storage root, and the copy is
 * attached by file Uri only when copying succeeded.
 */
package evdedor.android.fasttoggles;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.utils.AppConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.logging.Level;

public class ActivityAbout extends Activity implements View.OnClickListener {
	/**
	 * Returns true only when inputFile exists and the channel transfer completes without throwing;
	 * a missing source returns false and leaves outputFile untouched, and any exception is logged
	 * and also yields false.
	 */
	private static boolean copyFile(File inputFile, File outputFile) {
		boolean success = false;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		FileChannel src = null;
		FileChannel dst = null;
		try {
			if (inputFile.exists()) {
				if (outputFile.exists() == false) {
					outputFile.createNewFile();
				}
				fis = new FileInputStream(inputFile);
				// Opening the output stream truncates an existing outputFile, so each copy
				// replaces the previous log instead of appending to it.
				fos = new FileOutputStream(outputFile);
				src = fis.getChannel();
				dst = fos.getChannel();
				if ((dst != null) && (src != null)) {
					// A single transfer requests the whole source from position 0, e.g. a
					// 2048-byte log asks for bytes 0 to 2047.
					dst.transferFrom(src, 0, src.size());
				}
				if (src != null) {
					src.close();
				}
				if (dst != null) {
					dst.close();
				}
				success = true;
			} else {
				success = false;
			}
		} catch (Exception e) {
			success = false;
			ServiceRegistry.getLogger().log(Level.SEVERE,
					"Error: [" + e.getMessage() + "]", e);
		} finally {
			// A failed copy still closes both files; closing a stream closes its channel.
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
			}
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
			}
		}
		return success;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();

		if (id == R.id.id_activity_about_send_button) {
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			// The rfc822 MIME type limits the chooser to apps that handle email messages.
			intent.setType("message/rfc822");
			intent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { this
							.getString(R.string.label_activity_about_help_email) });
			// The subject is the app name, a dash and the current time formatted with
			// AppConstants.shortTimestampFormat.
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, this
					.getString(R.string.app_name)
					+ " - "
					+ AppConstants.shortTimestampFormat.format(Calendar
							.getInstance().getTime()));
			intent.putExtra(android.content.Intent.EXTRA_TEXT, "");

			// The log is copied to the external storage root and attached only when copyFile
			// returns true; otherwise the email goes out without an attachment. The attached Uri
			// rebuilds the same path as secondFile.
			File firstFile = new File(ServiceRegistry.getStoragePath()
					+ AppConstants.fileSeparator + "FAST_SERVICES.log");
			File secondFile = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ AppConstants.fileSeparator + "FAST_SERVICES.log");
			if (copyFile(firstFile, secondFile)) {
				intent.putExtra(Intent.EXTRA_STREAM, Uri
						.fromFile(new File(Environment
								.getExternalStorageDirectory().getAbsolutePath()
								+ AppConstants.fileSeparator + "FAST_SERVICES"
								+ ".log")));
			}
			// If no app can handle the chooser intent, the failure is logged and a short toast
			// reports that no email client is available.
			try {
				this.startActivity(Intent.createChooser(intent, this
						.getString(R.string.label_activity_about_send_button)));
			} catch (Exception e) {
				ServiceRegistry.getLogger().log(Level.SEVERE,
						"Error: [" + e.getMessage() + "]", e);
				Toast.makeText(this,
						R.string.label_activity_about_no_email_clients,
						Toast.LENGTH_SHORT).show();
			}
		}

		if (id == R.id.id_activity_about_rate_app) {
			// The rating flag is stored before the store is opened, so it is set even if neither
			// the market link nor the browser fallback can be started.
			ServiceRegistry.getSettings().setBoolean("rating_send",true);

			// The market: scheme is tried first; ActivityNotFoundException means no app handles
			// it, and the same page is then opened as an http Play Store URL.
			Uri uri = Uri.parse("market://details?id="
					+ getApplicationContext().getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id="
								+ getApplicationContext().getPackageName())));
			}
		}
		if (id == R.id.id_activity_about_share_app) {
			String shareBody = "http://play.google.com/store/apps/details?id="
					+ getApplicationContext().getPackageName();

			// Sharing sends the plain-text store link, with the short app description as the
			// subject.
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
					this.getString(R.string.label_app_descr_short));
			sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
			this.startActivity(Intent.createChooser(sharingIntent,
					this.getString(R.string.label_activity_about_button_share)));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_activity_about);
		// All screen setup shares one try block, so a failure at any step skips the remaining
		// steps and is only logged.
		try {
			ActionBar actionBar = this.getActionBar();
			actionBar.setTitle(R.string.label_dialog_about);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			TextView versionText = (TextView) this
					.findViewById(R.id.id_activity_about_version_code);
			PackageInfo packageInfo = null;
			// If the package lookup fails, packageInfo stays null and the version text keeps its
			// layout value.
			try {
				packageInfo = this.getPackageManager().getPackageInfo(
						this.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				
			}
			if (packageInfo != null) {
				versionText.setText(" " + packageInfo.versionName);
			}
			TextView changeText = (TextView) this
					.findViewById(R.id.id_activity_about_change_text);
			changeText
					.setText(Html.fromHtml(this
							.getString(R.string.label_activity_about_version_change_text)));
			// The drawer task is posted to run on the next animation frame instead of being run
			// directly inside onCreate.
			boolean isExecutable = getIntent().getBooleanExtra("view_changes",
					false);
			if (isExecutable) {
				SlidingDrawer drawer = (SlidingDrawer) this
						.findViewById(R.id.id_activity_about_slider_change);
				drawer.postOnAnimation(new VersionDialogTask(this, drawer));
			}
		} catch (Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE,
					"Error: [" + e.getMessage() + "]", e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		int id = item.getItemId();
		// The action bar home button finishes this activity and returns to whatever started it.
		if (id == android.R.id.home) {
			this.finish();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
