/*
 * Shows a points dialog in one of three modes, chosen by the launch extras: a "score" JSON with
 * points still to claim, a "got" count already awarded, or a new-user hint. In score mode, tapping
 * the get button sends the daily check request, and its success calls showHint. In "got" mode
 * showHint runs at once, while the new-user button opens UserLevelActivity instead. showHint sets
 * mCancelable, which gates dismissal by back press or touch, and finishes the screen after one
 * second; finish always uses a fade-out transition.
 */
package com.dalvinix.pair.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.model.RequestResult;
import com.dalvinix.pair.model.bus.UserLevelEvent;
import com.dalvinix.pair.request.api.UserRequest;

import de.greenrobot.event.EventBus;

public class ObtainScoreActivity extends BaseActivity implements View.OnClickListener {

	private View mCoinView;
	private RequestResult.Score mScore;
	private TextView mTextView1;
	private TextView mTextView2;
	private TextView mTextView3;
	private TextView mGetView;
	private View mCircleView;
	private boolean mNewUserHint;
	private View mCenterLayout;
	private View mContentLayout;
    /**
     * Stays false until showHint runs, so back presses and touches are ignored while points are
     * being claimed.
     */
    private boolean mCancelable;

	private void dailyCheck() {
		UserRequest.getInstance().dailyCheck(new RequestMap(), new RequestManager.RequestListener<JSONData>() {
			@Override
			public void onRequest() {
			}

			@Override
			public void onSuccess(JSONData result, String message, int code, Class resultClass) {
				EventBus.getDefault().post(new UserLevelEvent("android.intent.action.USER_LEVEL_UPDATE_ACTION"));
				showHint();
			}

			@Override
			public void onError(String message, String result, int code) {
				// A failed check shows a toast and closes the screen without the hint.
				ToastUtils.showToast(mContext, "签到失败");
				finish();
			}
		});
	}

	private void showHint() {
        mCancelable = true;
		mCenterLayout.setVisibility(View.INVISIBLE);
		mTextView3.setVisibility(View.VISIBLE);
		mCoinView.setSelected(true);
		mCircleView.setSelected(true);
		// Posted on the content layout to finish the screen 1000 ms after the hint appears.
		mContentLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
				finish();
			}
		}, 1000);
	}

    @Override
    public void finish() {
        super.finish();
        // Pairs with the alpha_in transition set in onCreate. It applies on every finish path,
        // including the early one in initViews.
        overridePendingTransition(R.anim.stay, R.anim.alpha_out);
    }

	@Override
	protected void initEvents() {
		mGetView.setOnClickListener(this);
		mCircleView.setOnClickListener(this);
		mContentLayout.setOnClickListener(this);
	}

	@Override
	protected void initViews() {
		mScore = Utils.parse(getIntent().getStringExtra("score"), RequestResult.Score.class);
		int got = getIntent().getIntExtra("got", -1);
		mNewUserHint = getIntent().getBooleanExtra("newuser_hint", false);
		mTextView1 = (TextView) findViewById(R.id.textView1);
		mTextView2 = (TextView) findViewById(R.id.textView2);
		mTextView3 = (TextView) findViewById(R.id.textView3);
		mGetView = (TextView) findViewById(R.id.getView);
		mCoinView = findViewById(R.id.coinView);
		mCircleView = findViewById(R.id.circleView);
		mCenterLayout = findViewById(R.id.centerLayout);
		mContentLayout = findViewById(R.id.contentLayout);
		final int score;
		// Finishes when there is nothing to show: no score, no positive count and no hint. This
		// happens before any event is posted.
		if (mScore == null && got <= 0 && !mNewUserHint) {
			finish();
			return;
		} else {
		    // Posted at once when there is nothing left to claim; score mode posts after the check succeeds.
		    if (mScore == null)
		        EventBus.getDefault().post(new UserLevelEvent("android.intent.action.USER_LEVEL_UPDATE_ACTION"));
			SpannableString text;
			if (mScore != null) {
				score = mScore.getScore();
				text = new SpannableString("今日可领" + mScore.getScore() + "积分");
				// The span starts after the four-character prefix and ends before the
				// two-character suffix, so only the number is enlarged and coloured. A score of 15
				// gives text of length 8 and a span from 4 to 6.
				text.setSpan(new AbsoluteSizeSpan(26, true), 4, text.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				text.setSpan(new ForegroundColorSpan(Color.parseColor("#fdc93f")), 4, text.length() - 2,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mTextView1.setText(text);
				mTextView2.setText(mScore.getMsg());
			} else {
				score = got;
				if (mNewUserHint) {
					mTextView1.setText("快速升级LV" + 4);
					mTextView2.setText("只有新用户才可获得此福利");
				}
			}
			text = new SpannableString("恭喜\n您已成功领取" + score + "积分");
			// The prefix is two characters, a newline and six more characters, so index 9 is where
			// the score digits begin.
			text.setSpan(new AbsoluteSizeSpan(21, true), 9, text.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.setSpan(new ForegroundColorSpan(Color.parseColor("#fdc93f")), 9, text.length() - 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mTextView3.setText(text);
			// Only "got" mode reveals the result at once. Score mode waits for the check, and
			// new-user mode never calls showHint here.
			if (mScore == null && !mNewUserHint) {
				showHint();
			}
		}
	}
    
    @Override
    public void onBackPressed() {
        if (mCancelable)
            super.onBackPressed();
    }

	@Override
	public void onClick(View v) {
		if (v == mGetView) {
			if (mNewUserHint) {
				SysApplication.startActivity(mContext, UserLevelActivity.class, true);
			} else {
				dailyCheck();
				// Disabled so that repeat taps send no duplicate check requests. After a failure
				// the screen finishes anyway.
				mGetView.setEnabled(false);
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.alpha_in, R.anim.stay);
		setContentView(R.layout.activity_sign_in_layout);
		initViews();
		initEvents();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
        // Touches reaching the activity close it only once the hint is showing.
        if (mCancelable)
		    finish();
		return super.onTouchEvent(event);
	}
}
