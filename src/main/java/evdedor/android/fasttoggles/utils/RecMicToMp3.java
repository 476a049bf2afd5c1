package evdedor.android.fasttoggles.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Process;

import evdedor.android.fasttoggles.core.ServiceRegistry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ShortBuffer;
import java.security.InvalidParameterException;
import java.util.logging.Level;

/**
 * Extract audio from mic, encode to MP3 and write to file
 */
public class RecMicToMp3 implements Runnable {
	static {
		// Must load before any static native method below is called; a load failure throws during
		// class initialization.
		System.loadLibrary("mp3lame");
	}

	private String outputPath;
	private int sampleRate, audioSource;
	private volatile boolean recording;
	private boolean stereo;
	private int quality;
	/**
	 * Status codes sent: 100 started, 101 finished, 102 buffer size query failed, 103 output file
	 * not found, 104 recorder setup failed, 105 read error, 106 encode or flush error, 107 write
	 * error, 108 close error, 109 unexpected exception.
	 */
	private Handler mHandler;

	private Thread recordingThread;

	public RecMicToMp3(final String outputPath, final int sampleRate, final boolean stereo, final int quality, final int audioSource) {
		//assume sampleRate is the same in and out
		if (sampleRate <= 0) {
			throw new InvalidParameterException("Invalid sample rate specified.");
		}
		this.outputPath = outputPath;
		this.sampleRate = sampleRate;
		this.stereo = false;
		this.quality = quality;
		recording = false;
		this.audioSource = audioSource;
	}

	/**
	 * Push a reference to the UI thread so we can send back notifications
	 * @param aHandler handler receiving the status messages
	 */
	public final void setHandler(final Handler aHandler) {
		mHandler = aHandler;
	}

	/**
	 * Return the recording state as true or false
	 * @return true while recording
	 */
	public final boolean isRecording() {
		return recording;
	}

	/**
	 * run method that will extract pcm, mp3 encode and write to file
	 */
	public void run() {
		ShortBuffer buffer;
		short[] bufferArray;

		try {
			int minBufferSize;
			// Stays false during setup, so isRecording is true only once capture has actually
			// started.
			recording = false;
			Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
			// A negative result means the audio format is not supported or the query failed.
			minBufferSize = AudioRecord.getMinBufferSize(sampleRate, (stereo ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO), AudioFormat.ENCODING_PCM_16BIT);
			if (minBufferSize < 0){
				if (mHandler != null) {
					mHandler.sendEmptyMessage(102);
				}
				return;
			}
			// Sized in shorts, e.g. 44100 Hz mono gives 441000 shorts; each read fills only the
			// first minBufferSize entries.
			buffer = ShortBuffer.allocate((sampleRate * 2) * (stereo ? 2 : 1) * 5);

			bufferArray = buffer.array();
			FileOutputStream os;

			int read, encoded, bytesWritten;
			try {
				os = new FileOutputStream(new File(outputPath));
			} catch (final FileNotFoundException ex) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(103);
				}
				return;
			}
			// Worst case MP3 output plus a 7200 byte margin, e.g. 441000 shorts gives 7200 +
			// 882000 × 1.25 = 1109700 bytes.
			final byte[] mp3buffer = new byte[((int)(7200 + (bufferArray.length * 2 * 1.25)))];
			// Encoder set up for one channel at the same input and output rate and 32 kbps; every
			// exit path after this point calls close().
			init(sampleRate, 1, sampleRate, 32, quality);
			//Init MP3 engine
			AudioRecord audioRecord;
			try {
				audioRecord = new AudioRecord(audioSource, sampleRate, (stereo ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO), AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 2);
				audioRecord.startRecording();
				//Instantiate AudioRecord
			} catch (final Exception ex) {
				ServiceRegistry.getLogger().log(Level.SEVERE,	"Error: [" + ex.getMessage() + "], ", ex);
				if(mHandler != null) {
					mHandler.sendEmptyMessage(104);
				}
				recording = false;
				try {
					os.close();
				} catch (final IOException e) {
				}
				close();
				return;
			}
			try {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(100);
				}

				// Set only after message 100 is sent; stop() clears it and the loop exits at its
				// next check.
				recording = true;

				//Loop until something outside of this thread stops it.
				//Write to file.  Stop when recording == false;
				try {
					while(recording) {
						read = audioRecord.read(bufferArray, 0, minBufferSize);
						if(read < 0) {
							if(mHandler != null) {
								mHandler.sendEmptyMessage(105);
							}
							break;
						} else if(read == 0) {
							//nothing read, also why bother to encode if nothing changed
							continue;
						} else {
							// The same array is passed as left and right channel, matching the
							// one-channel init.
							encoded = encode(bufferArray, bufferArray, read, mp3buffer);
							if(encoded < 0) {
								if(mHandler != null) {
									mHandler.sendEmptyMessage(106);
								}
								break;
							} else if(encoded == 0) {
								//nothing to write
								continue;
							} else {
								try {
									os.write(mp3buffer, 0, encoded);
								} catch (final IOException ex) {
									if(mHandler != null) {
										mHandler.sendEmptyMessage(107);
									}
									break;
								}
							}
						}
					}
					// Reached even after an error break, so frames still held inside the encoder
					// are written out before the file is closed.
					bytesWritten = flush(mp3buffer);
					if(bytesWritten < 0) {
						if(mHandler != null) {
							mHandler.sendEmptyMessage(106);
						}
					}
					if (bytesWritten > 0) {
						try {
							os.write(mp3buffer, 0, bytesWritten);
						} catch (final IOException ex) {
							if(mHandler != null) {
								mHandler.sendEmptyMessage(107);
							}
						}
					}
					try {
						os.close();
					} catch (final IOException ex) {
						if(mHandler != null) {
							mHandler.sendEmptyMessage(108);
						}
					}
				} finally {
					// The recorder is stopped and released whatever the loop outcome, before the
					// encoder is closed.
					audioRecord.stop();
					audioRecord.release();
				}
			} catch (final Exception ex) {
				ServiceRegistry.getLogger().log(Level.SEVERE,	"Error: [" + ex.getMessage() + "]", ex);
			} finally {
				// After this, 101 is still sent even when the loop ended on an error code.
				close();
				recording = false;
			}
			if (mHandler != null) {
				mHandler.sendEmptyMessage(101);
			}
		} catch (final Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE,	"Error: [" + e.getMessage() + "]", e);
			recording = false;
			if (mHandler != null) {
				mHandler.sendEmptyMessage(109);
			}
		}
	}

	/**
	 * Will create and start a thread to run this
	 */
	public final void start() {
		// Ignored while recording; call stop() and let the worker finish before starting again.
		if (recording) {
			return;
		}
		// Also ignored while a worker still sets up or finishes: it shares the static encoder.
		if (recordingThread != null && recordingThread.isAlive()) {
			return;
		}
		recordingThread = null;
		recordingThread = new Thread(this);
		recordingThread.start();
	}

	/**
	 * Will tell the loop to end.
	 * The proper way to stop this component
	 */
	public final void stop() {
		// Only clears the flag; the worker finishes its current read, flushes and closes on its
		// own thread, then sends 101.
		recording = false;
	}

	//JNI methods of the mp3lame library
	public static native void init(int inSampleRate, int outNumChannels, int outSampleRate, int outBitrate, int quality);
	/**
	 * Returns the number of MP3 bytes placed in mp3buf, 0 when no frame is ready, and a negative
	 * value on error, as run() handles it.
	 */
	public static native int encode(short[] buffer_l, short[] buffer_r, int samples, byte[] mp3buf);
	public static native int flush(byte[] mp3buf);
	public static native void close();

}
