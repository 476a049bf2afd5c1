/*
 * Saves and restores the widget settings through the Android backup service using Java object
 * serialization. onBackup serializes the settings object into memory and writes it as a single
 * entity, but only while ServiceRegistry is initialized and not locked. onRestore walks every
 * entity, deserializes the one whose key matches the package name, writes it to a temporary file,
 * skips all other entities, and finally hands over to BackupAgentHelper.onRestore.
 */
package evdedor.android.fasttoggles;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.settings.WidgetSettingsDop;
import evdedor.android.fasttoggles.utils.AppConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.logging.Level;

/**
 * Backs up WidgetSettingsDop as one serialized entity keyed by the package name, which a reinstall
 * or a new device keeps. On restore, that entity is written to FAST_SERVICES.tmp.
 */
public class BackupAgent extends BackupAgentHelper {
	@Override
	public void onBackup(final ParcelFileDescriptor oldState,
			final BackupDataOutput data, final ParcelFileDescriptor newState)
			throws IOException {
		// The object is serialized into memory first so that the entity header can state the exact
		// byte length before any data is written.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		ObjectOutputStream objStream = new ObjectOutputStream(baos);

		try {

			// While the registry is uninitialized or locked, this backup pass writes no entity at
			// all.
			if (ServiceRegistry.isInitialized() == true) {
				if (ServiceRegistry.isLocked() == false) {

					objStream.writeObject(ServiceRegistry.getSettings()
							.getInstanceWidgetSettingsDop());

					byte[] buffer = baos.toByteArray();
					int length = buffer.length;
					// The header length must equal the number of bytes written, e.g. a 512-byte
					// buffer gets a 512-byte header followed by the same 512 bytes.
					data.writeEntityHeader(this.getPackageName(), length);
					data.writeEntityData(buffer, length);
				}
			}

		} catch (final Exception e) {
			// Logging is wrapped in its own try so that a failure while logging cannot escape
			// onBackup.
			try {
				ServiceRegistry.getLogger().log(Level.WARNING,
						"Warning: [" + e.getMessage() + "]", e);
			} catch (Exception e2) {
			}
		} finally {
			try {
				objStream.close();
			} catch (Exception e) {
			}
			try {
				baos.close();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onRestore(final BackupDataInput data, final int appVersionCode,
			final ParcelFileDescriptor newState) throws IOException {
		String key = null;
		int dataSize = 0;
		byte[] dataBuf = null;
		ObjectInputStream objectInputStream = null;
		ObjectOutputStream outputStream = null;
		ByteArrayInputStream bais = null;
		DataInputStream di = null;
		ByteArrayInputStream baInStream = null;
		FileOutputStream fileOutputStream = null;
		String path;

		try {
			// Each entity is either read in full or skipped with skipEntityData before the next
			// header is read.
			while (data.readNextHeader()) {
				key = data.getKey();
				dataSize = data.getDataSize();

				if (this.getPackageName().equals(key)) {
					try {

						dataBuf = new byte[dataSize];
						data.readEntityData(dataBuf, 0, dataSize);
						baInStream = new ByteArrayInputStream(dataBuf);
						di = new DataInputStream(baInStream);

						// available() on a byte-array stream returns the remaining byte count, so
						// objectData becomes a full copy of dataBuf.
						byte[] objectData = new byte[di.available()];

						di.readFully(objectData);

						bais = new ByteArrayInputStream(objectData);
						objectInputStream = new ObjectInputStream(bais);

						// An entity holding another type fails the cast; the exception is printed
						// and nothing is written.
						WidgetSettingsDop defaultSettings = (WidgetSettingsDop) objectInputStream
								.readObject();

						// The app files directory is used first; the FAST_SERVICES folder on
						// external storage is used only if that lookup throws, and an empty path
						// skips the write.
						try {
							path = this.getApplicationContext().getFilesDir()
									.getAbsolutePath();
						} catch (Exception e2) {
							try {
								path = Environment.getExternalStorageDirectory()
										.getAbsolutePath()
										+ AppConstants.fileSeparator
										+ "FAST_SERVICES";
							} catch (Exception e1) {
								e1.printStackTrace();
								path = "";
							}
						}
						if("".equals(path) == false){
							final File outputFile = new File(path
									+ AppConstants.fileSeparator
									+ "FAST_SERVICES.tmp");
							// Deleting an old tmp file means the write always starts from a fresh
							// file.
							if (outputFile.exists()) {
								outputFile.delete();
							}
							fileOutputStream = new FileOutputStream(outputFile);
							outputStream = new ObjectOutputStream(fileOutputStream);
							outputStream.writeObject(defaultSettings);
						}
						
					} catch (final Exception e) {
						e.printStackTrace();
					} finally {
						if (outputStream != null) {
							try {
								outputStream.close();
							} catch (final Exception e) {
							}
						}
						if (fileOutputStream != null) {
							try {
								fileOutputStream.close();
							} catch (final Exception e) {
							}
						}
						if (objectInputStream != null) {
							try {
								objectInputStream.close();
							} catch (Exception e) {
							}
						}
						if (bais != null) {
							try {
								bais.close();
							} catch (Exception e) {
							}
						}
						if (di != null) {
							try {
								di.close();
							} catch (Exception e) {
							}
						}
						if (baInStream != null) {
							try {
								baInStream.close();
							} catch (final Exception e) {
							}
						}

					}
				} else {
					data.skipEntityData();
				}
			}
		} catch (final Exception e) {
			// unreadable backup data is ignored
		} finally {
			// Running in finally means the helper restore is called whether the loop above
			// finished or threw.
			super.onRestore(data, appVersionCode, newState);
		}
	}
}
