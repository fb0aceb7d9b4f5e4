/*
 * Plays short bundled sound resources one at a time through a lazily created singleton, optionally
 * holding transient music-stream audio focus for the length of the sound. Each play() discards the
 * previous player, and stop() or completion resets it and gives the focus back.
 */
package com.dalvinix.pair.tool.lifecycle;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

public class SoundPlayer {

	private MediaPlayer mediaPlayer = new MediaPlayer();

	private String currentSource;

	public static SoundPlayer instance;

	private Handler handler;

	private AudioManager audioManager;

	public static SoundPlayer getInstance(Context context) {
		if (instance == null) {
			instance = new SoundPlayer(context);
		}
		return instance;
	}

	private SoundPlayer(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	private boolean requestFocus() {
		int result = audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;

	}

	private void abandonFocus() {
		if (audioManager != null) {
			audioManager.abandonAudioFocus(null); // Reset audio focus.
		}
	}

	/**
	 * The optional handler gets message 2 and is then dropped, so it is notified at most once.
	 */
	public void stop() {

		if (mediaPlayer != null) {
			// Called on a player never started, stop() may throw IllegalStateException, which is caught.
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			mediaPlayer.reset();
			currentSource = null;
			if (handler != null) {
				handler.sendEmptyMessage(2);
				handler = null;
			}
		}
		abandonFocus();

	}

	/**
	 * id is a raw resource id; MediaPlayer.create returns an already prepared player, so start()
	 * can follow directly.
	 */
	public void play(Context context, int id, final boolean withFocus) {

		if (withFocus) {
			requestFocus();
		}
		// Each call replaces the player with a new one; the previous player is released here.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = MediaPlayer.create(context, id);

		try {
			mediaPlayer.start();
		} catch (IllegalStateException e) {

			e.printStackTrace();
		} catch (Exception e) {

		}

		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer player) {

				mediaPlayer.stop();

				mediaPlayer.reset();
				if (withFocus) {
					abandonFocus();
				}

			}

		});

	}

	/**
	 * While the player is playing, sends message 1 to the handler every 100 ms and stops
	 * rescheduling itself once playback ends.
	 */
	Runnable progressUpdater = new Runnable() {
		public void run() {

			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				handler.sendEmptyMessage(1);
				handler.postDelayed(progressUpdater, 100);
			}
		}
	};

}
