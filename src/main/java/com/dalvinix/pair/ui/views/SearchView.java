/*
 * A search box built from an inflated layout holding a search icon, a text field and a close icon
 * that clears the field. Callers reach the text field through getInputView and can replace either
 * icon's background. When set non-editable, the layout intercepts every touch, so taps no longer
 * reach the text field and arrive at this view's own touch handling instead.
 */
package com.dalvinix.pair.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalvinix.pair.R;

public class SearchView extends LinearLayout {

    private View mCloseIcon;
    private View mSearchIcon;
    private EditText mInputView;
    private boolean mEditable = true;

    public SearchView(Context context) {
        super(context);
        init();
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_search_layout, this);
        mCloseIcon = findViewById(R.id.closeView);
        mSearchIcon = findViewById(R.id.searchView);
        mInputView = (EditText) findViewById(R.id.inputView);
        initEvents();
    }

    private void initEvents() {
        mCloseIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the text is cleared; focus is left as it is.
                mInputView.setText("");
            }
        });
    }

    public EditText getInputView() {
        return mInputView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes the whole gesture away from the children, the EditText included.
        if (mEditable) {
            return super.onInterceptTouchEvent(ev);
        }
        return true;
    }

    public void setCloseIcon(int iconId) {
        mCloseIcon.setBackgroundResource(iconId);
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
    }

    public void setSearchIcon(int iconId) {
        mSearchIcon.setBackgroundResource(iconId);
    }

}
