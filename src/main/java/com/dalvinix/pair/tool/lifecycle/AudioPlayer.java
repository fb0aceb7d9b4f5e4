/*
 * Plays one chat voice clip at a time through a single shared MediaPlayer, downloading a remote
 * clip to a local cache file first. play() picks its action from the state field: idle starts a
 * local file or a download, paused resumes, and playing pauses. Download results and readiness
 * arrive through the internal handler. The caller's listener Handler gets codes 1 playing, 2
 * paused, 3 idle, 4 preparing and 6 failed. Playback also starts ProximityAudioSwitcher, which can
 * reset this player and restart it when the audio route changes, and stop() returns everything to
 * idle.
 */
package com.dalvinix.pair.tool.lifecycle;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.request.RequestQueueHolder;
import com.dalvinix.pair.tool.proximity.ProximityAudioSwitcher;
import com.dalvinix.pair.util.AppPaths;
import com.dalvinix.pair.util.FileUtils;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.util.ToastUtils;

import java.io.File;

public class AudioPlayer {

	static AudioPlayer instance;
	private MediaPlayer mediaPlayer = new MediaPlayer();
	private int state; // 1 播放中, 2 暂停, 3 空闲, 4 准备中
	private String currentSource;

	private boolean playWhenReady;

	private int duration;

	private int progress;

	private Handler listener;
	/**
	 * While posted, runs every 80 ms, adding 80 ms of progress only in state 1 and re-notifying
	 * state 1; after 10 runs while playing, progress is 800. pause() and stop() remove it.
	 */
	private Runnable progressTicker = new Runnable() {
		@Override
		public void run() {
			if (state == 1) {
				progress += 80;
			}
			setState(1);
			handler.postDelayed(this, 80);
		}
	};

	/**
	 * Message 5 means the local file is ready to play, and 6 means the download failed, so
	 * playback is torn down before the listener and the user are told.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				setState(1);
				break;
			}

			case 5: {
				Logger.debug("TAG", "handler "+state+" "+localPath);
				// When set, the bundled prompt sound plays first and startPlaying() follows from
				// its completion callback.
				if (playWhenReady) {
					playPrompt();
				} else {
					startPlaying();
				}
				break;
			}
			case 6: {
				stop();
				if (listener != null) {
					listener.sendEmptyMessage(6);
				}
				ToastUtils.showToast(SysApplication.getInstance(), "文件读取失败");

				break;
			}
			}
		}
	};

	private AudioPlayer() {

	}

	public static AudioPlayer getInstance() {
		if (instance == null) {
			instance = new AudioPlayer();
		}
		return instance;
	}

	private void setState(int state) {
		this.state = state;
		notifyState(state, duration, progress);
	}

	public void notifyState(int state, int duration, int progress) {

	}

	/**
	 * Local file to play; for remote sources it is derived from the URL in play(), and stop()
	 * clears it.
	 */
	private String localPath;

	/**
	 * Acts only on a non-empty URL and needs localPath already set by play(); an existing local
	 * file skips the network and goes straight to message 5.
	 */
	private void download(String url) {

		if (!TextUtils.isEmpty(url)) {
			final File file = new File(localPath);
			if (!file.exists()) {// 文件本地不存在，需要下载 首先开启下载线程，下载完成就播放

				if (listener != null) {
					listener.sendEmptyMessage(4);
				}

				// The destination file is created before enqueuing; onDownloadFailed deletes it so
				// a later play() does not find it through file.exists() and skip the download.
				FileUtils.createFile(file);
				setState(4);
				DownloadRequest downloadRequest = new DownloadRequest(
						Uri.parse(url)).setDestinationURI(Uri.parse(localPath)).setPriority(
						DownloadRequest.Priority.HIGH).setDownloadListener(new DownloadStatusListener() {

					@Override
					public void onDownloadFailed(int id, int errorCode,
										 String errorMessage) {
						if (handler != null) {
							handler.sendEmptyMessage(6);
							FileUtils.deleteFile(file);
						} // 下载失败
					}

					@Override
					public void onDownloadComplete(int id) {
						if (handler != null) {
							handler.sendEmptyMessage(5);
						} // 下载成功
					}

					@Override
					public void onProgress(int id, long totalBytes, long downloadedBytes,
										   int progressPercent) {

					}
				});
				try {
					RequestQueueHolder.getInstance().getDownloadManager()
							.add(downloadRequest);
				} catch (Exception e) {

					e.printStackTrace();
				}
			} else {
				localPath = file.getAbsolutePath();
				handler.sendEmptyMessage(5);
			}
		}
	}

	/**
	 * Returns the state right after dispatch: 3 for a local file, because message 5 is handled
	 * later; 4 for a started download; 2 or 1 for a toggle.
	 */
	public int play(String path, boolean local, Handler listener) {
		// A new or first source stops the current clip, which also moves the initial state 0 to
		// idle 3 so the branch below can start it; the same source falls through to the
		// pause/resume toggle.
		if (!isSameSource(path)) {
			stop();
			currentSource = path;
		}
		this.listener = listener;

		if (state == 3) {// 空闲状态
			if (local) {// 本地路径直接播放
				localPath = path;
				handler.sendEmptyMessage(5);
			} else {
				// Maps the remote URL to its cache path by swapping the file host plus the group
				// or users folder for the local chat files directory; the same URL always maps to
				// the same file, which download() uses as its cache check.
				localPath = path.replace(Logger.getFileHost("http://storage.example/") + (path.contains("group") ? "chatfiles/group/" : "chatfiles/users/"), AppPaths.CHAT_FILES_DIR);
				download(path);
			}

		} else if (state == 2) {// 暂停状态，继续播放
			resume(true);

		} else if (state == 1) {// 暂停
			pause(true);

		}
		return state;
	}

	public void setListener(Handler listener) {
		this.listener = listener;
	}

	/**
	 * With callback false the state stays unchanged and notifyState is not called, but the
	 * listener still gets 2.
	 */
	public void pause(boolean callback) {
		if (mediaPlayer != null) {
			if (listener != null) {
				listener.sendEmptyMessage(2);
			}
			mediaPlayer.pause();
			ProximityAudioSwitcher.getInstance().stop();
			if (callback) {
				setState(2);
			}
			handler.removeCallbacks(progressTicker);
		}

	}

	public boolean isSameSource(String path) {
		return !TextUtils.isEmpty(path) && !TextUtils.isEmpty(currentSource)
				&& path.equals(currentSource);
	}

	/**
	 * setDataSource only works on a player in the idle state, which stop() and reset() leave it
	 * in; any failure here ends in idle state 3 with listener code 3.
	 */
	public void startPlaying() {

		progress = 0;
		String targetPath = localPath;
		try {
			if (targetPath != null) {
				mediaPlayer.setDataSource(localPath);
				mediaPlayer.prepare();
				try {
					// Proximity routing failures are swallowed so playback still starts.
					ProximityAudioSwitcher.getInstance().start();
				} catch (Exception e) {

					e.printStackTrace();
				}
				mediaPlayer.start();
				if (listener != null) {
					listener.sendEmptyMessage(1);
				}

				// Duration is read after prepare, so notifyState reports the clip length in ms
				// next to progress.
				duration = mediaPlayer.getDuration();
				handler.post(progressTicker);

				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {

						// Teardown waits 500 ms after completion, then stops the ticker and
						// returns to idle through stop().
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								handler.removeCallbacks(progressTicker);
								stop();

							}
						}, 500);

					}
				});
			}
		} catch (Exception exception) {

			if (listener != null) {
				listener.sendEmptyMessage(3);
			}
			ToastUtils.showToast("播放文件错误");
			currentSource = null;
			setState(3);

			exception.printStackTrace();
		}
	}

	/**
	 * Restarts the ticker and the player from the paused position; progress keeps counting from
	 * its paused value.
	 */
	public void resume(boolean callback) {
		if (mediaPlayer != null) {

			if (callback) {
				setState(1);
			}
			if (listener != null) {
				listener.sendEmptyMessage(1);
			}
			handler.post(progressTicker);
			mediaPlayer.start();
			ProximityAudioSwitcher.getInstance().start();

		}
	}

	/**
	 * Uses a separate MediaPlayer for the bundled prompt, released on completion before the real
	 * clip starts.
	 */
	public void playPrompt() {

		MediaPlayer mp = MediaPlayer.create(SysApplication.getInstance(),
				R.raw.auto_play);
		try {
			mp.start();
		} catch (IllegalStateException e) {

			e.printStackTrace();
		} catch (Exception e) {

		}
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer player) {

				player.stop();
				player.reset();
				player.release();
				startPlaying();

			}

		});

	}

	/**
	 * Used by ProximityAudioSwitcher to return the player to idle before startPlaying() sets the
	 * data source again.
	 */
	public void reset() {
		mediaPlayer.reset();
	}

	/**
	 * Works from any player state: stop() is only called while playing, and reset() returns the
	 * player to idle for the next setDataSource.
	 */
	public void stop() {

		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.reset();
			// Drops the completion listener; startPlaying() sets a new one each time.
			mediaPlayer.setOnCompletionListener(null);
		}
		localPath = null;
		currentSource = null;
		if (handler != null) {
			handler.removeCallbacks(progressTicker);
		}
		progress = 0;
		setState(3);
		if (listener != null) {
			listener.sendEmptyMessage(3);
		}
		// Also restores normal audio mode and unregisters the proximity sensor.
		ProximityAudioSwitcher.getInstance().stop();

	}

}
