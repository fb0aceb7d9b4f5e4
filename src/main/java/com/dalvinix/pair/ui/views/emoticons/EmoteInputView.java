/*
 * Inflates an emotion bar layout into a two-page ViewPager of seven-column emote grids with a
 * circle indicator, and turns grid taps into edits of an attached EmoticonsEditText. The
 * indicator's page listener keeps currentPage up to date, and onItemClick combines it with the
 * tapped position to get a global emote index. Position 20 on either page acts as a delete key.
 * Any other cell looks up a name in EmotionManager and inserts it at the cursor. Taps do nothing
 * until setEditText has supplied a target field.
 */
package com.dalvinix.pair.ui.views.emoticons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.dalvinix.pair.R;
import com.dalvinix.pair.tool.EmotionManager;
import com.dalvinix.pair.ui.adapter.EmoteAdapter;
import com.dalvinix.pair.ui.adapter.ViewPagerAdapter;
import com.dalvinix.pair.ui.views.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class EmoteInputView extends LinearLayout implements
		AdapterView.OnItemClickListener {
	private ViewPager mFaceViewPager;
	private Context mContext;
	/**
	 * Target of every edit; it stays null until setEditText is called, and taps are ignored while
	 * it is null.
	 */
	private EmoticonsEditText mEEtView;
	/**
	 * Starts at 0 to match setCurrentItem in initFacePage; onItemClick multiplies it by 20 to
	 * offset positions on later pages.
	 */
	private int currentPage = 0;

	public EmoteInputView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}


	public EmoteInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	/**
	 * Consuming ACTION_MOVE keeps a grid from scrolling on a drag, while down and up events still
	 * reach it so item clicks fire.
	 */
	private OnTouchListener forbidenScroll() {
		return new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

	private int getDimension(int id) {
		return (int) getResources().getDimension(id);
	}

	private GridView getGridView(int i) {

		GridView gv;
		gv = new GridView(mContext);
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(0);
		gv.setPadding(getDimension(R.dimen.emotion_gridview_padding_left),
				getDimension(R.dimen.emotion_gridview_padding_top),
				getDimension(R.dimen.emotion_gridview_padding_left), 0);
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(1);
		gv.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		gv.setGravity(Gravity.CENTER);
		// Each grid gets its own adapter built from its page index, so page 0 and page 1 show
		// different emote sets.
		gv.setAdapter(new EmoteAdapter(mContext, i));
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(this);
		return gv;
	}

	private void initFacePage() {
		final List<View> views = new ArrayList<View>();
		int count = 2;
		for (int i = 0; i < count; i++) {
			views.add(getGridView(i));
		}
		ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(views);
		mFaceViewPager.setAdapter(pagerAdapter);
		mFaceViewPager.setCurrentItem(currentPage);
		CirclePageIndicator indicator = (CirclePageIndicator) this.findViewById(R.id.indicator);
		indicator.setViewPager(mFaceViewPager);
		pagerAdapter.notifyDataSetChanged();
		
		// This listener is the only place currentPage changes, so the index math in onItemClick
		// depends on it.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				currentPage = arg0;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	public void init() {
		// Inflating with this as root attaches the layout first, so the face_pager and indicator
		// lookups that follow can find their views.
		View layout = inflate(getContext(), R.layout.im_common_emotionbar, this);
		mFaceViewPager = (ViewPager) layout.findViewById(R.id.face_pager);
		initFacePage();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// For example, position 5 on page 1 gives index 1 * 20 + 5 = 25.
		int index = currentPage * 20 + position;

		if ((currentPage == 0 && index == 20) || index == 40) {
			// 删除文字或表情
			if (mEEtView != null) {
				int selectionStart = mEEtView.getSelectionStart();// 获取光标所在位置
				// The text is sliced as is, so indices line up with the cursor; any
				// out-of-range substring lands in the catch below.
				String str = mEEtView.getText().toString();
				if (!TextUtils.isEmpty(str)) {
					try {
						String body = str
								.substring(0, selectionStart);
						String tail = str.substring(selectionStart,
								str.length());
						// With the cursor at 0 this throws StringIndexOutOfBoundsException, which
						// is caught below, so delete at the start of the text changes nothing.
						String substring = str.substring(
								selectionStart - 1, selectionStart);
						int i1 = body.lastIndexOf("[");
						String s = body.substring(0, body.length() - 1);
						int i2 = s.lastIndexOf("]");
						// Deletes a whole bracketed tag when the character before the cursor is
						// "]" and the last "[" comes after any earlier "]". For "ab[smile]" with
						// the cursor at 9, i1 is 2 and i2 is -1, so the text becomes "ab" and the
						// cursor moves to 2.
						if ("]".equals(substring)
								&& i1 > i2
								&& i1 != -1) {
							mEEtView.setText(body.substring(0, i1)
									+ tail);
							Editable spannable = mEEtView.getText();
							if (spannable instanceof Spannable) {
								Selection.setSelection(
										(Spannable) spannable, i1);
							}
						} else {
							// Otherwise only the single character before the cursor is removed,
							// and the cursor steps back by one.
							mEEtView.setText(body.substring(0,
									selectionStart - 1)
									+ tail);
							Editable spannable = mEEtView.getText();
							if (spannable instanceof Spannable) {
								Selection.setSelection(
										(Spannable) spannable,
										selectionStart - 1);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		} else {
			String name = EmotionManager.getInstance().getEmotionNames().get(index);
			if (mEEtView != null && !TextUtils.isEmpty(name)) {
				int selectionStart = mEEtView.getSelectionStart();
				Editable insert = mEEtView.getText().insert(selectionStart,
						name);
				mEEtView.setText(insert);
				Editable spannable = mEEtView.getText();
				if (spannable instanceof Spannable) {
					// The cursor lands just after the inserted name: with the cursor at 3 and a
					// 7-character name, it moves to 10.
					Selection.setSelection(
							(Spannable) spannable,
							name.length() + selectionStart);
				}
			}

		}
	}

	public void setEditText(EmoticonsEditText etView) {
		this.mEEtView = etView;
	}

}
