/*
 * A hint bubble with text and an indicator, placed by left margins beside a bound view. show
 * stores the margins and the bound view, and update applies them once onLayout has captured the
 * first nonzero width.
 */
package com.dalvinix.pair.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinix.pair.R;

public class GroupHintView extends RelativeLayout {
	
	private int leftMargin;
	/**
	 * Starts at -1 so update changes nothing until show supplies a positive point.
	 */
	private int location = -1;
	private int width;
	private TextView textView;
	private View indicatorView;
	private View bindView;
	
	public GroupHintView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public GroupHintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public GroupHintView(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context){
		LayoutInflater.from(context).inflate(R.layout.hint_text_layout, this);
		textView = (TextView) findViewById(R.id.text_view);
		textView.setClickable(true);
		indicatorView = findViewById(R.id.indicator);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if(width == 0 && r > l){
			this.width = r-l;
			update();
		}
	}
	
	private void update(){
		if(width > 0 && location > 0){
			RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams)textView.getLayoutParams();
			titleLayoutParams.leftMargin = leftMargin;
			textView.setLayoutParams(titleLayoutParams);
			
			RelativeLayout.LayoutParams pointLayoutParams = (RelativeLayout.LayoutParams)indicatorView.getLayoutParams();
			// Centers the indicator on the point: point 200 and a 20 px wide indicator give a
			// margin of 190; before the indicator is laid out its width is 0 and the margin is the
			// point itself.
			pointLayoutParams.leftMargin = location - indicatorView.getWidth()/2;
			indicatorView.setLayoutParams(pointLayoutParams);
		}
	}
	
	public void show(View bindView, int rightBottom, int pointLocation, String text){
		this.leftMargin = rightBottom;
		this.location = pointLocation;
		this.bindView = bindView;
		textView.setText(text);
		setVisibility(View.VISIBLE);
		update();
	}
	
	public boolean isBind(View view){
		return bindView != null && bindView == view;
	}
	
	public void hide(){
		// Clearing the bound view makes isBind false for every view until the next show; INVISIBLE
		// keeps the hint's layout space.
		bindView = null;
		setVisibility(View.INVISIBLE);
	}
	
}
