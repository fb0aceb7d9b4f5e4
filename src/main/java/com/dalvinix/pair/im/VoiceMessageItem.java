/*
 * Chat-list row that draws one voice message as a sized bubble and drives its playback state. bind
 * must run before the row is shown: it records the message, picks the audio source, computes width
 * bounds and then calls setupViews to wire the inflated children. Playback goes through the shared
 * AudioPlayer singleton, which reports back to this row's handler; the handler switches between
 * loading, playing and idle looks. A click starts playback and marks the message played in memory
 * and in the database.
 */
package com.dalvinix.pair.im;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinix.core.model.im.ChatVoiceMessage;
import com.dalvinix.pair.R;
import com.dalvinix.pair.db.MessageDBOperator;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.tool.lifecycle.AudioPlayer;
import com.dalvinix.pair.util.NetworkUtil;

import java.io.File;

public class VoiceMessageItem extends RelativeLayout implements View.OnClickListener {
	private Context context;
	private RelativeLayout voiceLayout;
	private LinearLayout leftVoiceLayout;
	private LinearLayout rightVoiceLayout;
	private ProgressBar leftLoadProgress;
	private ProgressBar rightLoadProgress;
	private ImageView leftVoiceImage;
	private ImageView rightVoiceImage;
	private TextView leftVoiceLength;
	private TextView rightVoiceLength;
	private ImageView unplayedFlag;
	private AnimationDrawable animation;
	private ChatVoiceMessage voiceMessage;
	/**
	 * True for messages drawn on the right; it decides which image, progress bar, length label and
	 * background are used.
	 */
	private boolean isRightSide;
	private String voicePath;
	/**
	 * Only set for right-side messages; left-side playback ignores it.
	 */
	private boolean hasLocalFile;
	private int maxWidth;
	private int minWidth;
	/**
	 * Extra width in pixels that grows with duration; it only applies to clips of five seconds or
	 * more.
	 */
	private float widthStep;

	/**
	 * Width in pixels, clamped between minWidth and maxWidth (80dp and 190dp). Working in dp, a
	 * 3-second clip gets 80 + 3 = 83, and 5 to 10 seconds gets 80 + 5 plus widthStep. Anything
	 * over 10 seconds uses 10 instead of 5, and the clamp caps long clips.
	 */
	private int calculateWidth(int duration) {
		int width = 0;
		if (duration < 5) {
			width += minWidth + ToolUtils.dpToPx(context, duration);
		} else if (duration >= 5 && duration <= 10) {
			width += minWidth + ToolUtils.dpToPx(context, 5) + widthStep;
		} else if (duration > 10) {
			width += minWidth + ToolUtils.dpToPx(context, 10) + widthStep;
		}
		width = Math.max(width, minWidth);
		width = Math.min(width, maxWidth);
		return width;
	}

	private void setupViews() {
		voiceLayout = (RelativeLayout) findViewById(R.id.message_voice_layout);
		leftLoadProgress = (ProgressBar) findViewById(R.id.left_load_progressBar);
		rightLoadProgress = (ProgressBar) findViewById(R.id.right_load_progressBar);
		rightVoiceImage = (ImageView) findViewById(R.id.message_etv_right_msg_voice);
		leftVoiceImage = (ImageView) findViewById(R.id.message_etv_left_msg_voice);
		leftVoiceLength = (TextView) findViewById(R.id.message_left_voice_length);
		rightVoiceLength = (TextView) findViewById(R.id.message_right_voice_length);
		unplayedFlag = (ImageView) findViewById(R.id.none_play_flag);
		leftVoiceLayout = (LinearLayout) findViewById(R.id.message_left_voice_layout);
		rightVoiceLayout = (LinearLayout) findViewById(R.id.message_right_voice_layout);
		// The unplayed flag mirrors the played state stored on the message.
		if (voiceMessage.isPlayed()) {
			unplayedFlag.setVisibility(View.GONE);
		} else {
			unplayedFlag.setVisibility(View.VISIBLE);
		}
		// Right-side rows show the length label in the left layout, and left-side rows in the
		// right layout.
		if (isRightSide) {
			leftVoiceImage.setVisibility(View.GONE);
			rightVoiceImage.setVisibility(View.VISIBLE);
			leftVoiceLayout.setVisibility(View.VISIBLE);
			rightVoiceLayout.setVisibility(View.GONE);
			leftVoiceLength.setText(String.valueOf(voiceMessage.getDuration()) + "\"");
			voiceLayout.setBackgroundResource(R.drawable.btn_message_item_right);
		} else {
			voiceLayout.setBackgroundResource(R.drawable.btn_message_item_left);
			leftVoiceImage.setVisibility(View.VISIBLE);
			rightVoiceImage.setVisibility(View.GONE);
			leftVoiceLayout.setVisibility(View.GONE);
			rightVoiceLayout.setVisibility(View.VISIBLE);
			rightVoiceLength.setText(String.valueOf(voiceMessage.getDuration()) + "\"");
		}
		voiceLayout.getLayoutParams().width = calculateWidth((int) voiceMessage.getDuration());
		setOnClickListener(this);
		// If the player is already on this row's source, the handler is re-registered and the
		// playing animation is shown. Otherwise message 3 resets the row to the idle frame.
		if (AudioPlayer.getInstance().isSameSource(voicePath)) {
			AudioPlayer.getInstance().setListener(handler);
			handler.sendEmptyMessage(1);
		} else {
			handler.sendEmptyMessage(3);
		}
	}

	// Player callbacks: 1 = playing, 3 = stopped, 4 = loading, 6 = paused
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Case 6 only hides the progress bar and leaves any running animation as it is.
			case 4:
				setLoading(true);
				break;
			case 1:
				setLoading(false);
				startAnimation();
				break;
			case 6:
				setLoading(false);
				break;
			case 3:
				setLoading(false);
				stopAnimation();
				break;
			}
		}
	};

	/**
	 * While loading, both voice images are hidden so only the progress bar on this row's side
	 * shows. Ending the load restores the side's image through refreshVoiceImage.
	 */
	private void setLoading(boolean loading) {
		if (loading) {
			if (isRightSide) {
				leftLoadProgress.setVisibility(View.GONE);
				rightLoadProgress.setVisibility(View.VISIBLE);
			} else {
				leftLoadProgress.setVisibility(View.VISIBLE);
				rightLoadProgress.setVisibility(View.GONE);
			}
			rightVoiceImage.setVisibility(View.GONE);
			leftVoiceImage.setVisibility(View.GONE);
		} else {
			leftLoadProgress.setVisibility(View.GONE);
			rightLoadProgress.setVisibility(View.GONE);
			refreshVoiceImage();
		}
	}

	private void startAnimation() {
		// The drawable is loaded only once per play; stopAnimation clears it so the next start
		// picks it up again for the current side.
		if (animation == null) {
			if (isRightSide) {
				animation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.voice_right_play);
				refreshVoiceImage();
				rightVoiceImage.setBackgroundDrawable(animation);
			} else {
				animation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.voice_left_play);
				refreshVoiceImage();
				leftVoiceImage.setBackgroundDrawable(animation);
			}
		}
		animation.start();
	}

	private void refreshVoiceImage() {
		if (isRightSide) {
			rightVoiceImage.setVisibility(View.VISIBLE);
			leftVoiceImage.setVisibility(View.GONE);
		} else {
			rightVoiceImage.setVisibility(View.GONE);
			leftVoiceImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * After stopping, the image is set back to a fixed still frame of the play animation.
	 */
	private void stopAnimation() {
		if (animation != null) {
			animation.stop();
			animation = null;
		}
		if (isRightSide) {
			rightVoiceImage.setBackgroundResource(R.drawable.message_right_play_anim_03);
		} else {
			leftVoiceImage.setBackgroundResource(R.drawable.message_left_play_anim_03);
		}
	}

	public VoiceMessageItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}

	public VoiceMessageItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// Inflates the row's children into this view; setupViews looks them up by id later.
		LayoutInflater.from(context).inflate(R.layout.im_message_voice, this);
	}

	public void bind(boolean isRightSide, ChatVoiceMessage voiceMessage) {
		this.voiceMessage = voiceMessage;
		this.isRightSide = isRightSide;
		String url = ToolUtils.getChatVoiceUrl(this.voiceMessage);
		if (this.isRightSide) {
			// For the sender's own messages a local recording is played if it still exists;
			// otherwise, and for received messages, the remote URL is used.
			hasLocalFile = new File(this.voiceMessage.getLocalPath()).exists();
			voicePath = hasLocalFile ? this.voiceMessage.getLocalPath() : url;
		} else {
			voicePath = url;
		}
		minWidth = ToolUtils.dpToPx(context, 80);
		maxWidth = ToolUtils.dpToPx(context, 190);
		// Scaled by NetworkUtil.getScale, so the step depends on both duration and that factor.
		widthStep = ToolUtils.dpToPx(context, (int) this.voiceMessage.getDuration()) * NetworkUtil.getScale(context);
		setupViews();
	}

	@Override
	public void onClick(View v) {
		// The local-file flag is forced to false for left-side rows, since hasLocalFile is only
		// computed for the right side.
		AudioPlayer.getInstance().play(voicePath, isRightSide ? hasLocalFile : false, handler);
		voiceMessage.setPlayed(true);
		// The message model is always marked played. The flag is hidden only when the database
		// update reports success.
		if (MessageDBOperator.getInstance().updateVoicePlayed(voiceMessage.getId())) {
			unplayedFlag.setVisibility(View.GONE);
		}
	}

}
