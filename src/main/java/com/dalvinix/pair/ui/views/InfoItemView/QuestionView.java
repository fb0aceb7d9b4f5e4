/*
 * A single question-and-answer row inflated from list_question_item, with an arrow and a divider.
 * question and answer set the two texts and return this, so a row can be set up in one chain that
 * ends with build, which also returns this.
 */
package com.dalvinix.pair.ui.views.InfoItemView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinix.pair.R;

/**
 * 描述:一个问题View
 */

public class QuestionView extends RelativeLayout {


    private Context mContext;
    private TextView mQuestionView;
    private TextView mAnswerView;
    private ImageView mArrow;
    private View mDivider;

    public QuestionView(Context context) {
        this(context, null);
    }

    public QuestionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuestionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.mContext = context;

        init();
    }

    private void init() {

        // Inflated into this view, so the lookups below find the layout's children.
        LayoutInflater.from(mContext).inflate(R.layout.list_question_item, this);
        mQuestionView = (TextView) findViewById(R.id.question);
        mAnswerView = (TextView) findViewById(R.id.answer);
        mArrow = (ImageView) findViewById(R.id.arrow);
        mDivider = findViewById(R.id.divider);

    }


    public QuestionView answer(String answer) {

        mAnswerView.setText(answer);
        return this;
    }

    public QuestionView build() {
        return this;
    }

    public void fullDivider() {

        // Gives the divider full width and one pixel of height, aligned to the bottom of its
        // parent.
        RelativeLayout.LayoutParams slp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 1);
        slp.addRule(ALIGN_PARENT_BOTTOM);
        mDivider.setLayoutParams(slp);
    }
    public QuestionView question(String question) {
        mQuestionView.setText(question);
        return this;

    }

    public void setArrowVisibility(boolean visibility) {

        // true shows the arrow; false removes it from the layout entirely rather than only hiding
        // it.
        mArrow.setVisibility(visibility == true ? VISIBLE : GONE);
    }

}
