/*
 * Shows one row with an icon and either a hint text or a wrap-around set of tag chips. The owner
 * sets the icon, hint, content and chip background through setters. Nothing is drawn until
 * setEditMode or showContextView renders the current state, so those setters must be called first.
 * Each render clears the FlowLayout and rebuilds the chips from the content array.
 */
package com.dalvinix.pair.ui.views.InfoItemView;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinix.pair.R;
import com.dalvinix.pair.tool.ToolUtils;

/**
 * 描述:带 标签云的元素
 */

public class LabelView extends LinearLayout{

    private Context context;

    private ImageView mTitleView;
    private TextView   mContentText;
    private ImageView mArrow;
    private View mDivider;
    private FlowLayout mFlowLayout;

    private boolean clickMode;
    private String[]  content;
    private String hintText;
    private boolean editMode;
    /**
     * Background resource for each chip; if it is never set it stays 0, which Android treats as no
     * background.
     */
    private int  itemBgDrawble;

    public LabelView(Context context) {

        this(context,null);

    }
    public LabelView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public LabelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        setOrientation(HORIZONTAL);

        init();
    }

    private void init() {

        // Inflates label_item as children of this view, so the findViewById lookups below search
        // that inflated content.
        LayoutInflater.from(context).inflate(R.layout.label_item, this);

        mTitleView = (ImageView) findViewById(R.id.title);
        mContentText = (TextView)findViewById(R.id.hint_Text);
        mArrow = (ImageView) findViewById(R.id.arrow);
        mDivider = findViewById(R.id.divider);
        mFlowLayout = (FlowLayout) findViewById(R.id.flow);

        setBackgroundResource(R.drawable.item_common_bg);
    }

    /**
     * Replaces the divider's layout params with a full-width, one-pixel line pinned to the bottom
     * of its parent.
     */
    public void fullDivider() {

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 1);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mDivider.setLayoutParams(layoutParams);
    }

    public void setArrowVisibity(final boolean isShow) {
        mArrow.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void setClickableMode(boolean mode){
        this.clickMode=mode;
    }

    public void setContent(String[] content) {

        this.content=content;

    }

    /**
     * Also re-renders the row, so the content and hint must already be set for them to appear.
     */
    public void setEditMode(boolean editMode){
        this.editMode=editMode;
        showContextView();
    }

    public void setHint(String str){
        this.hintText =str;
    }

    public void setItemBgDrawble(int itemBgDrawble) {
        this.itemBgDrawble = itemBgDrawble;
    }

    public void setTitle(int resId){
        mTitleView.setBackgroundResource(resId);
    }

    public void showContextView(){

        mFlowLayout.removeAllViews();
        mContentText.setText(hintText);

        // The hint is shown instead of chips when there is no content or when its first entry is
        // empty; later entries are not checked, so {"a", ""} still yields two chips, the second
        // one blank.
        if(content==null||content.length==0||TextUtils.isEmpty(content[0])){


            mContentText.setVisibility(View.VISIBLE);
            mFlowLayout.setVisibility(View.GONE);

        }else{

            mFlowLayout.setVisibility(View.VISIBLE);
            mContentText.setVisibility(View.GONE);


            int padding=ToolUtils.dpToPx(getContext(),8);
            // Chip ids are this base plus the entry index, e.g. the third entry gets 101012.
            int tabIndex=101010;


            // One params object, with 6 dp top and 5 dp right margins, is shared by every chip in
            // this pass.
            FlowLayout.LayoutParams params=new FlowLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.topMargin= ToolUtils.dpToPx(context,6);
            params.rightMargin= ToolUtils.dpToPx(context,5);

            for(int i=0;i<content.length;i++){

                TextView text=new TextView(getContext());

                text.setId(tabIndex + i);
                text.setBackgroundResource(itemBgDrawble);
                Color color=new Color();
                text.setTextColor(color.parseColor("#FFFFFF"));

                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                text.setText(content[i]);

                // Chips stay on one line and are at most 10 ems wide, so long tags do not wrap.
                text.setMaxEms(10);
                text.setSingleLine();

                text.setPadding(padding, padding, padding, padding);

                text.setLayoutParams(params);

                mFlowLayout.addView(text);

            }
        }
    }
}
