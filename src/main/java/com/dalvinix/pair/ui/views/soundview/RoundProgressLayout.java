/*
 * Shows an avatar with a round progress ring and a play button, and plays one audio clip at a time
 * across all instances. The MediaPlayer, the handler, activeLayout and the progress counter are
 * static and shared, so starting one layout first calls stopPlaying, which returns the previously
 * active layout to its initial look. Clicks move a layout through the initial, downloading,
 * playing and paused states. Playback and handler ticks report to the view only through
 * activeLayout.
 */
package com.dalvinix.pair.ui.views.soundview;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.common.AppConfig;
import com.dalvinix.pair.common.FileDownloader;
import com.dalvinix.pair.common.ImageLoader;
import com.dalvinix.pair.common.ToastUtil;
import com.dalvinix.pair.tool.PlaybackListener;
import com.dalvinix.pair.tool.PlayerListenerManager;
import com.dalvinix.pair.tool.StringHelper;
import com.dalvinix.pair.tool.audio.AudioFocusManager;
import com.dalvinix.pair.ui.views.avatar.ShapeImageView;

import java.io.File;

public class RoundProgressLayout extends RelativeLayout implements
		View.OnClickListener {

	private ShapeImageView avatarView;
	private ProgressBar loadingBar;
	private ImageView playButton;
	RoundProgressBar progressBar;
	boolean playWhenReady;
	private String audioUrl;
	private String imageUrl;
	private Context context;
	/**
	 * Per-instance state that onClick reads to choose start, pause or resume. The downloading
	 * state matches none of those branches, so clicks do nothing while a download runs.
	 */
	int status = STATUS_INITIAL;
	static final int STATUS_INITIAL = 0;
	static final int STATUS_DOWNLOADING = 1;
	static final int STATUS_PLAYING = 2;
	static final int STATUS_PAUSED = 3;
	static final int MSG_DISPATCH_PROGRESS = 1;
	static final int MSG_COMPLETE = 2;
	/**
	 * Elapsed time is counted from handler ticks, not read from the player's position.
	 */
	static int playedMillis;
	static String currentPath;
	private static MediaPlayer mediaPlayer;
	static RoundProgressLayout activeLayout;
	static Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_DISPATCH_PROGRESS:
				// Each tick adds 50 ms and posts itself again 50 ms later. After 20 ticks the ring
				// shows 1000, measured against a max that updateStatus sets to the clip duration.
				playedMillis += 50;
				dispatchProgress(playedMillis);
				progressHandler.sendEmptyMessageDelayed(MSG_DISPATCH_PROGRESS,
						50);
				break;
			case MSG_COMPLETE:
				stopPlaying();
				break;
			// Message 0 comes from the completion listener. It fills the ring to its max, then
			// posts MSG_COMPLETE 200 ms later to stop and reset.
			case 0:
				if (activeLayout != null) {
					dispatchProgress(activeLayout.progressBar.getMax());
				}
				progressHandler.sendEmptyMessageDelayed(MSG_COMPLETE, 200);
				break;
			}
		}
	};

	/*
	 * 被中断时暂停播放
	 */
	private static PlaybackListener playbackListener = new PlaybackListener() {

		@Override
		public void onInterrupted() {
			pausePlaying();
		}
	};

	private static void startPlaying(RoundProgressLayout layout, String audioUrl) {
		// A null layout or URL does nothing.
		if (layout == null || audioUrl == null) {
			return;
		}
		// Stopping first clears activeLayout and currentPath, so the new layout must be assigned
		// only afterwards.
		stopPlaying();
		activeLayout = layout;// 当前播放对象
		// The remote prefix is swapped for the local chat file directory to get the cache path. A
		// URL without that prefix is used unchanged as the path.
		currentPath = audioUrl.replace("http://oss.example/chatfiles/forums/", AppConfig.CHAT_FILE_DIR);
		final File file = new File(currentPath);
		if (file.exists()) {
			// When playWhenReady is set, the beep plays first and its completion listener starts
			// the clip.
			if (activeLayout.playWhenReady) {
				playBeep();
			} else {
				startMediaPlayer();
			}
		} else {
			setStatus(STATUS_DOWNLOADING);
			// The download runs on a new thread, and the callback receives currentPath as it is at
			// this moment.
			final DownloadCallback callback = new DownloadCallback(currentPath);
			new Thread(new Runnable() {
				@Override
				public void run() {
					FileDownloader.download(audioUrl, file.getAbsolutePath(),
							callback);
				}
			}).start();
		}
	}

	public static void pausePlaying() {
		// Does nothing unless the player is actually playing. Removing the tick messages freezes
		// playedMillis, so a later resume keeps counting from that point.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			AudioFocusManager.getInstance().abandonAudioFocus();
			PlayerListenerManager.getInstance().removeListener(playbackListener);
			mediaPlayer.pause();
			progressHandler.removeMessages(MSG_DISPATCH_PROGRESS);
			setStatus(STATUS_PAUSED);
		}
	}

	private void updateStatus(int status) {
		this.status = status;
		if (status == STATUS_INITIAL) {
			progressBar.setProgress(0);
			progressBar.setVisibility(View.INVISIBLE);
			loadingBar.setVisibility(View.GONE);
			playButton.setSelected(false);
			playButton.setVisibility(View.VISIBLE);
		} else if (status == STATUS_DOWNLOADING) {
			playButton.setSelected(false);
			playButton.setVisibility(View.GONE);
			progressBar.setVisibility(View.INVISIBLE);
			loadingBar.setVisibility(View.VISIBLE);
		} else if (status == STATUS_PLAYING) {
			loadingBar.setVisibility(View.GONE);
			playButton.setSelected(true);
			playButton.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			// The duration is read here, so the playing state must be set only after the player is
			// prepared.
			progressBar.setMax(mediaPlayer.getDuration());
		} else if (status == STATUS_PAUSED){
			playButton.setSelected(false);
			playButton.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	private void updateProgress(int progress) {
		progressBar.setProgress(progress);
	}

	static void dispatchProgress(int progress) {
		if (activeLayout != null) {
			activeLayout.updateProgress(progress);
		}
	}

	final void showPlayError() {
		ToastUtil.show(context, "播放失败");
	}

	/*
	 * 播放提示音
	 */
	static void playBeep() {
		// The beep uses its own player and releases it on completion before the shared player
		// starts the clip. Exceptions are only printed.
		MediaPlayer cMediaPlayer = MediaPlayer.create(
				SysApplication.getInstance(), R.raw.beep);
		try {
			cMediaPlayer.start();
			cMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.stop();
					mp.reset();
					mp.release();
					startMediaPlayer();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void startMediaPlayer() {
		// The shared player is created once and reused. stopPlaying leaves it reset, which lets
		// setDataSource be called again.
		if (mediaPlayer == null){
			mediaPlayer = new MediaPlayer();
		}
		try {
			playedMillis = 0;
			mediaPlayer.setDataSource(currentPath);
			mediaPlayer.prepare();
			AudioFocusManager.getInstance().requestAudioFocus();
			PlayerListenerManager.getInstance().addListener(playbackListener);
			mediaPlayer.start();
			// Status is set after prepare and start so updateStatus can read the duration.
			setStatus(STATUS_PLAYING);
			progressHandler.sendEmptyMessageDelayed(MSG_DISPATCH_PROGRESS, 50);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Ticks stop before message 0 fills the ring, so no later tick changes the
					// final value.
					progressHandler.removeMessages(MSG_DISPATCH_PROGRESS);
					progressHandler.sendEmptyMessage(0);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the player is reset, the active layout shows a toast and returns to
			// its initial look, and the shared path and layout are cleared.
			mediaPlayer.reset();
			if (activeLayout != null) {
				activeLayout.showPlayError();
			}
			setStatus(STATUS_INITIAL);
			activeLayout = null;
			currentPath = null;
		}
	}

	private static void resumePlaying() {
		// Focus and the interruption listener are taken again because pausePlaying gave them up.
		if (mediaPlayer != null) {
			AudioFocusManager.getInstance().requestAudioFocus();
			PlayerListenerManager.getInstance().addListener(playbackListener);
			mediaPlayer.start();
			setStatus(STATUS_PLAYING);
			progressHandler.sendEmptyMessageDelayed(MSG_DISPATCH_PROGRESS, 50);
		}
	}

	static void stopPlaying() {
		if (mediaPlayer != null) {
			// All three message kinds are removed, so no pending tick or completion acts on the
			// next clip.
			progressHandler.removeMessages(MSG_DISPATCH_PROGRESS);
			progressHandler.removeMessages(0);
			progressHandler.removeMessages(MSG_COMPLETE);
			AudioFocusManager.getInstance().abandonAudioFocus();
			PlayerListenerManager.getInstance().removeListener(playbackListener);
			mediaPlayer.stop();
			mediaPlayer.reset();
		}
		// Counter and state are reset even when no player exists yet. The old layout gets its
		// initial look before activeLayout is cleared.
		playedMillis = 0;
		setStatus(STATUS_INITIAL);
		activeLayout = null;
		currentPath = null;
	}

	static void setStatus(int status) {
		// Status changes reach only the active layout. With none active, the call does nothing.
		if (activeLayout != null) {
			activeLayout.updateStatus(status);
		}
	}

	public void releaseIfActive() {
		if (this == activeLayout) {
			stopPlaying();
		}
	}

	public void setAudio(final String audioPostAt, String audioPath, boolean simple) {
		// Only stores values; audioUrl is used on the next click from the initial state.
		playWhenReady = simple;
		audioUrl = StringHelper.buildUrl(audioPostAt, audioPath);
	}

	public void setAvatar(String avatarUrl, boolean playBtnVisible) {
		avatarView.setRoundStyle(Float.MAX_VALUE, 1, false);
		// The avatar is reloaded only when its URL differs from the last one loaded, so rebinding
		// with the same avatar triggers no new load.
		if (TextUtils.isEmpty(imageUrl) || !imageUrl.equals(avatarUrl)){
			ImageLoader.loadAvatar(avatarView, avatarUrl);
			imageUrl = avatarUrl;
		}
		playButton.setVisibility(playBtnVisible ? View.VISIBLE : View.INVISIBLE);
	}

	public void pauseIfActive() {
		if (this == activeLayout) {
			pausePlaying();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the play button is handled. What it does depends on this layout's own status.
		if (v == playButton){
			if (status == STATUS_INITIAL){
				startPlaying(this, audioUrl);
			} else if (status == STATUS_PLAYING){
				pausePlaying();
			} else if (status == STATUS_PAUSED){
				resumePlaying();
			}
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Detaching an inactive layout leaves the current playback running.
		if (this == activeLayout) {
			stopPlaying();
		}
	}

	public RoundProgressLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_voice_progress, this, true);
		progressBar = (RoundProgressBar)findViewById(R.id.progressBar);
		// Brought to the front so the ring draws above the avatar from the inflated layout.
		progressBar.bringToFront();
		avatarView = (ShapeImageView)findViewById(R.id.shapeImageView);
		playButton = (ImageView) findViewById(R.id.playButton);
		loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
		playButton.setOnClickListener(this);
	}

	public RoundProgressLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressLayout(Context context) {
		this(context, null);
	}

	
	/**
	 * Writes the ring directly. If this layout is active, the next tick overwrites the value.
	 */
	public void setProgress(int progress){
		progressBar.setProgress(progress);
	}

	public void setWidth(float roundWidth) {
		progressBar.setRoundWidth(roundWidth);
	}

}
