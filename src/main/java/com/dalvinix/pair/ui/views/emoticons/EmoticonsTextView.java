package com.dalvinix.pair.ui.views.emoticons;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalvinix.pair.tool.EmotionManager;

import java.util.Map;

/**
 * TextView that shows each emotion name in its text (as listed by EmotionManager) as the
 * emotion's image, one text line high.
 */
public class EmoticonsTextView extends TextView {

	public EmoticonsTextView(Context context) {
		super(context);
	}

	public EmoticonsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmoticonsTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(replaceEmotions(getContext(), text, getLineHeight()), type);
	}

	/**
	 * Puts an image span over every emotion name found in text; text without emotions comes back
	 * as it is.
	 */
	static CharSequence replaceEmotions(Context context, CharSequence text, int size) {
		if (TextUtils.isEmpty(text)) {
			return text;
		}
		SpannableStringBuilder builder = null;
		String plain = text.toString();
		for (Map.Entry<String, Integer> emotion : EmotionManager.getInstance().getEmotionIdMap().entrySet()) {
			String name = emotion.getKey();
			if (TextUtils.isEmpty(name) || emotion.getValue() == 0) {
				continue;
			}
			for (int start = plain.indexOf(name); start >= 0; start = plain.indexOf(name, start + name.length())) {
				Drawable drawable = ContextCompat.getDrawable(context, emotion.getValue());
				if (drawable == null) {
					break;
				}
				drawable.setBounds(0, 0, size, size);
				if (builder == null) {
					builder = new SpannableStringBuilder(text);
				}
				builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start, start + name.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return builder == null ? text : builder;
	}
}
