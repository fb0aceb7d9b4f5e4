package com.dalvinix.pair.ui.views.emoticons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that shows emotion names set into it (e.g. by EmoteInputView) as the emotion images;
 * the text itself keeps the names.
 */
public class EmoticonsEditText extends EditText {

	public EmoticonsEditText(Context context) {
		super(context);
	}

	public EmoticonsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmoticonsEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(EmoticonsTextView.replaceEmotions(getContext(), text, getLineHeight()), type);
	}
}
