/*
 * Records microphone audio to an AMR narrowband file and measures how long the recording ran.
 * startRecording() needs mounted external storage and granted transient audio focus.
 * stopRecording() ends the recording, gives the focus back and returns the duration. Only one
 * MediaRecorder is held at a time.
 */
package com.dalvinix.pair.tool.lifecycle;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;

import com.dalvinix.pair.R;
import com.dalvinix.pair.util.Logger;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder {

	private final static String TAG = VoiceRecorder.class.getSimpleName();
	private MediaRecorder recorder = null;
	private long startTime;
	
	private double amplitude = 0; // 记录振幅的大小
	private int maxAmplitude = 600; // 最大振幅值
	
	private AudioManager audioManager;
	private int amplitudeAdjust;// 振幅调整值

	public VoiceRecorder(Context context) {
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		amplitudeAdjust = context.getResources().getDimensionPixelOffset(
				R.dimen.voice_amplitude_adjust_value);
	}

	/**
	 * Returns the active recorder, or null when not recording or after a failed start.
	 */
	public MediaRecorder getRecorder() {
		return recorder != null ? recorder : null;
	}


	/**
	 * Does nothing when storage is not mounted or focus is refused; a missing parent directory is
	 * created first.
	 */
	public void startRecording(String filePath) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File file = new File(filePath);
			if(!file.getParentFile().exists()){
				file.getParentFile().mkdirs();
			}
			if (setMusicMute(true)) {
		        // An older recorder is released before a new one replaces it, so two recorders
		        // never hold the microphone.
		        if (recorder != null) {
		    		try {
		    			recorder.release();
		    			recorder = null;
		    		} catch (Exception ex) {
		    			ex.printStackTrace();
		    		}
		    	}
		    	
				recorder = new MediaRecorder();

				try {
					// MediaRecorder needs this order: source, then output format, then encoder and
					// output file, then prepare() and start().
					recorder
							.setAudioSource(MediaRecorder.AudioSource.MIC);
					recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
					recorder
							.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					recorder.setOutputFile(filePath);

					recorder.prepare();

					recorder.start();
					// startTime is taken only after start() succeeds, so the returned duration
					// leaves out setup time.
					startTime = SystemClock.elapsedRealtime();
					amplitude = 0;
				} catch (IllegalStateException e) {
					Logger.debug(TAG, e.getMessage());
					// Any failure leaves recorder null, so a later stopRecording() returns 0.
					recorder.release();
					recorder = null;
				} catch (IOException e) {
					Logger.debug(TAG, e.getMessage());
					recorder.release();
					recorder = null;
				} catch (RuntimeException e) {
					Logger.debug(TAG, e.getMessage());
					recorder.release();
					recorder = null;
				}
			}
		}
	}
	
    /**
     * true requests transient focus on the music stream, which other players are expected to yield
     * to, and false abandons it; the return value tells whether the request was granted.
     */
    public boolean setMusicMute(boolean bMute)
    {
        boolean result;
		if (bMute)
		{
            result = audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
		else
		{
            result = audioManager.abandonAudioFocus(null) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
        Logger.info("pauseMusic bMute = " + bMute + " result = " + result);
        return result;
    }
	
	/**
	 * Returns elapsed milliseconds since start, or 0 when no recorder exists or stopping fails; focus is abandoned
	 * in every case.
	 */
	public long stopRecording() {
		long time = 0;
		if (recorder != null) {
			// Example: a recording started at elapsed 10000 ms and stopped at 13500 ms gives 3500.
			time = SystemClock.elapsedRealtime() - startTime;
			startTime = 0;
			try {
				// MediaRecorder.stop() throws when no valid audio was captured, for instance right
				// after start; the catch then reports 0.
				recorder.stop();
				startTime = SystemClock.elapsedRealtime();
				recorder.release();
				recorder = null;
			} catch (Exception ex) {
				ex.printStackTrace();
				recorder.release();
				recorder = null;
				time = 0;
			}
		}
    	setMusicMute(false);
    	return time;
	}

}
