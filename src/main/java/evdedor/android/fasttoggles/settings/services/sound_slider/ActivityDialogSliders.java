/*
 * Shows four sliders for the system, alarm, music and voice call volume streams in a dialog-like
 * activity that closes itself. Each slider takes its range and position from the matching stream.
 * The new level is written back only when the user lets go of a slider. A background thread
 * started in onStart polls the shared lastActivityTime and finishes the activity once the sliders
 * have been idle long enough. Any touch that reaches the activity itself closes it at once.
 */
package evdedor.android.fasttoggles.settings.services.sound_slider;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.SeekBar;

import evdedor.android.fasttoggles.R;

public class ActivityDialogSliders extends Activity implements SeekBar.OnSeekBarChangeListener, Runnable{
	
	/**
	 * Written on the UI thread and read by the close thread, hence volatile. It must be set before
	 * that thread starts, because unboxing null in run would throw.
	 */
	private volatile Long lastActivityTime;
	private Thread closeThread;
	private AudioManager am;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_fragment_settings_sound_slider);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		// Сервис на котором будем изменять громкость
		am = (AudioManager)getSystemService(AUDIO_SERVICE);
		if(am != null){
			SeekBar sk1=(SeekBar) findViewById(R.id.skBar1);
			// The max is the stream's own maximum, so progress equals the volume index with no
			// scaling.
			sk1.setMax(am.getStreamMaxVolume(AudioManager.STREAM_SYSTEM));
			sk1.setProgress(am.getStreamVolume(AudioManager.STREAM_SYSTEM));
			sk1.setOnSeekBarChangeListener(this);
			
			SeekBar sk2=(SeekBar) findViewById(R.id.skBar2);
			sk2.setMax(am.getStreamMaxVolume(AudioManager.STREAM_ALARM));
			sk2.setProgress(am.getStreamVolume(AudioManager.STREAM_ALARM));
			sk2.setOnSeekBarChangeListener(this);
			
			SeekBar sk3=(SeekBar) findViewById(R.id.skBar3);
			sk3.setMax(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			sk3.setProgress(am.getStreamVolume(AudioManager.STREAM_MUSIC));
			sk3.setOnSeekBarChangeListener(this);
			
			SeekBar sk4=(SeekBar) findViewById(R.id.skBar4);
			sk4.setMax(am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
			sk4.setProgress(am.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
			sk4.setOnSeekBarChangeListener(this);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Pushes the auto-close deadline back on every slider movement, not just on release.
		lastActivityTime = System.currentTimeMillis();
	}

	@Override
	protected void onStart() {
		// Any earlier close thread is interrupted so only one timer runs; see run for what an
		// interrupt does.
		if (closeThread != null)
            if(closeThread.isAlive())
                closeThread.interrupt();
		lastActivityTime = System.currentTimeMillis();
		closeThread=new Thread(this);
		closeThread.start();
		super.onStart();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
			
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (am != null) {
			switch (seekBar.getId()) {
			case R.id.skBar1:
					// Flags 0 changes the level without showing the system volume panel or playing
					// a sound.
					am.setStreamVolume(AudioManager.STREAM_SYSTEM, seekBar.getProgress(), 0);
					break;
			case R.id.skBar2:
					am.setStreamVolume(AudioManager.STREAM_ALARM, seekBar.getProgress(), 0);
					break;
			case R.id.skBar3:
					am.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), 0);
					break;
			case R.id.skBar4:
					am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, seekBar.getProgress(), 0);
					break;
			}			
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no slider consumed dismiss the dialog, including outside touches delivered
		// because of FLAG_WATCH_OUTSIDE_TOUCH.
		finish();
		return super.onTouchEvent(event);
	}

	@Override
	public void run() {
		try{
			// Waits a 2 s grace period, then polls every 500 ms until 1.5 s have passed since the
			// last change. For example, a change at 1.8 s leaves gaps of 0.2, 0.7, 1.2 and 1.7 s
			// at the 2, 2.5, 3 and 3.5 s checks, so the dialog closes at 3.5 s.
			Thread.sleep(2000);
			while(System.currentTimeMillis() - lastActivityTime < 1500){
				Thread.sleep(500);
			}
		}catch(Exception ex){
			// An interrupt comes from onStart, whose new thread takes over: the dialog stays open.
			return;
		}
		finish();
	}

}
