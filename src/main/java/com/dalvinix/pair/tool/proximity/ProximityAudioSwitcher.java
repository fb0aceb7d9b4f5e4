/*
 * Switches playback between loudspeaker and earpiece from proximity sensor readings, as a
 * singleton that AudioPlayer starts on playback and stops on pause and stop. start() registers the
 * sensor listener, sets the threshold and takes transient audio focus. Each change of the near
 * flag resets AudioPlayer, changes the audio mode and speakerphone on a background task, then
 * restarts the clip from its beginning. stop() unregisters the listener and returns to normal mode
 * with the speaker off.
 */
package com.dalvinix.pair.tool.proximity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.AsyncTask;

import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.tool.lifecycle.AudioPlayer;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.util.ToastUtils;

public class ProximityAudioSwitcher implements AudioSwitcher {
	private AudioManager audioManager;
	private SensorManager sensorManager;
	private Sensor proximitySensor;
	/**
	 * Set by start(); while true it makes a reading route audio even if near equals wasNear.
	 */
	private boolean initial = true;
	private boolean near, wasNear;
	private float threshold;

	private static ProximityAudioSwitcher instance;

	public static ProximityAudioSwitcher getInstance() {
		if (instance == null) {
			instance = new ProximityAudioSwitcher();
		}

		return instance;
	}

	/**
	 * Sets the audio mode and the speakerphone state.
	 */
	private synchronized void routeAudio(int mode, boolean speakerOn) {
		// Synchronized so two overlapping tasks cannot interleave the mode and speakerphone calls.
		audioManager.setMode(mode);
		audioManager.setSpeakerphoneOn(speakerOn);
	}

	public SensorEventListener sensorListener = new SensorEventListener() {

		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		public void onSensorChanged(SensorEvent event) {
			float val = event.values[0];

			// Readings at or above the threshold count as near: with threshold 5, a reading of 5
			// is near and 0 is not. A wired headset blocks all switching.
			near = val > 0.0f && val >= threshold;
			if (!audioManager.isWiredHeadsetOn()
					&& (near != wasNear || initial)) {
				wasNear = near;

				// Near routes to the loudspeaker in normal mode; the toast is skipped for the
				// first reading after start().
				if (near) {
					new AsyncTask<Void, Void, Boolean>() {

						@Override
						protected Boolean doInBackground(Void... params) {
							routeAudio(AudioManager.MODE_NORMAL, true);
							return null;
						}

						protected void onPostExecute(Boolean result) {
							super.onPostExecute(result);
							Logger.debug("onPostExecute  外放模式 ");
							// startPlaying() resets progress to 0 after the reset in onPreExecute,
							// so the clip replays from the beginning on the new route.
							AudioPlayer.getInstance().startPlaying();

							if (!initial) {
								ToastUtils.showToast(SysApplication.getInstance(), "外放模式");
							}
							initial = false;

						}

						protected void onPreExecute() {
							super.onPreExecute();
							AudioPlayer.getInstance().reset();

						}

					}.execute();

				} else {
					// Otherwise routes to the earpiece in call mode with speakerphone off; this
					// branch does not clear initial.
					new AsyncTask<Void, Void, Boolean>() {

						@Override
						protected Boolean doInBackground(Void... params) {
							routeAudio(AudioManager.MODE_IN_CALL, false);
							return null;
						}

						protected void onPostExecute(Boolean result) {
							super.onPostExecute(result);
							AudioPlayer.getInstance().startPlaying();
							ToastUtils.showToast(SysApplication.getInstance(), "听筒模式");
							Logger.debug("onPostExecute  听筒模式");
						}

						protected void onPreExecute() {
							super.onPreExecute();
							AudioPlayer.getInstance().reset();
						}

					}.execute();
				}
				Logger.debug("TAG", "onSensorChanged  " + val + "   "
						+ audioManager.getMode() + "   " + near + "  "
						+ initial + "  "
						+ audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

			}
		}
	};

	@Override
	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorListener);
		}

		if (audioManager != null) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(false);
			audioManager.abandonAudioFocus(null); // Reset audio focus.
		}
	}

	@Override
	public void start() {
		audioManager = (AudioManager) SysApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);

		sensorManager = (SensorManager) SysApplication.getInstance()
				.getSystemService(Context.SENSOR_SERVICE);
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		sensorManager.registerListener(sensorListener, proximitySensor,
				SensorManager.SENSOR_DELAY_NORMAL);

		initial = true;

		// Threshold is the sensor's maximum range, capped at 5.
		if (proximitySensor != null) {
			threshold = Math.min(proximitySensor.getMaximumRange(), 5.0f);
		}

		// stop() abandons this focus again.
		audioManager
				.requestAudioFocus(
						null,
						android.media.AudioManager.STREAM_MUSIC,
						android.media.AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

	}
}
