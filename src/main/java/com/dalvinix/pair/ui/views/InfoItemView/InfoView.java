/*
 * A single labelled profile row: a title, an InterceptEditText for the content, an optional arrow
 * and a bottom divider, inflated from info_item into this RelativeLayout. InfoViewBuilder gathers
 * settings, and its builder(context) creates the row, sets its id and calls create to apply them.
 * The edit-mode and disabled flags decide whether the content can be focused by touch and whether
 * the arrow shows. The editMode, hint and text fields read from XML attributes are stored, but
 * create applies only the builder's values.
 */
package com.dalvinix.pair.ui.views.InfoItemView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinix.pair.R;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.InterceptEditText;

public class InfoView extends RelativeLayout {

    private Context mContext;
    public boolean disabled;
    public boolean editMode;
    public String hint;
    public String text; //文本框文本
    public String title;
    private TextView mTitleView;
    private InterceptEditText mContentEdit;
    private ImageView mArrow;
    private View mDivider;

    public InfoView(Context context) {
        this(context, null);
    }

    public InfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InfoItem, defStyle, 0);
        // Indices 1 to 3 of the InfoItem styleable hold edit mode, hint and text, and edit mode
        // defaults to true.
        editMode = a.getBoolean(1, true);
        hint = a.getString(2);
        text = a.getString(3);
        a.recycle();
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflating with this view as root attaches the row's children straight to it, so the
        // findViewById calls below find them.
        inflater.inflate(R.layout.info_item, this);
        mTitleView = (TextView) findViewById(R.id.title);
        mContentEdit = (InterceptEditText) findViewById(R.id.contentEdit);
        mArrow = (ImageView) findViewById(R.id.arrow);
        mDivider = findViewById(R.id.divider);
        setBackgroundResource(R.drawable.item_common_bg);
    }

    public void create(InfoViewBuilder builder) {
        mContentEdit.setHint(builder.hint);
        // Content is set only when non-empty, so an empty value leaves the hint visible.
        if (!ToolUtils.isEmpty(builder.content))
            mContentEdit.setText(builder.content);
        if (builder.editMode) {
            // In edit mode a disabled row passes true to setIntercepEvent and can't gain focus by
            // touch, so its text is changed through the row's click listener; the arrow follows
            // the builder.
            mContentEdit.setIntercepEvent(builder.disabled);
            mContentEdit.setFocusableInTouchMode(builder.disabled ? false : true);
            mArrow.setVisibility(builder.arrow ? View.VISIBLE : View.GONE);
        } else {
            // Read-only rows are never touch-focusable and never show the arrow, whatever the
            // builder says.
            mContentEdit.setFocusableInTouchMode(false);
            mContentEdit.setIntercepEvent(true);
            mArrow.setVisibility(View.GONE);
        }
        if (builder.hideDivider)
            mDivider.setVisibility(View.GONE);
        mTitleView.setText(builder.title);
    }

    public void fullDivider() {
        // The divider is replaced by one that is full width, 1 pixel high and pinned to the bottom
        // of the row.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        params.addRule(ALIGN_PARENT_BOTTOM);
        mDivider.setLayoutParams(params);
    }

    public String getText() {
        // Reads the live text of the edit field, so it returns what the user has typed, not the
        // content first passed in.
        return mContentEdit.getText().toString();
    }

    public void setText(String text) {
        mContentEdit.setText(text);
    }

    public static class InfoViewBuilder {
        private String hint;
        private int id;
        private boolean editMode;
        private boolean disabled;
        private String title;
        private String content;
        private boolean arrow;
        private boolean hideDivider;

        public InfoViewBuilder arrow(boolean arrow) {
            this.arrow = arrow;
            return this;
        }

        /**
         * The id is set before create runs; if id() was never called the row gets id 0.
         */
        public InfoView builder(Context context) {
            InfoView view = new InfoView(context);
            view.setId(id);
            view.create(this);
            return view;
        }

        public InfoViewBuilder content(String content) {
            this.content = content;
            return this;
        }

        public InfoViewBuilder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public InfoViewBuilder editMode(boolean editMode) {
            this.editMode = editMode;
            return this;
        }

        /**
         * When set, create hides the divider.
         */
        public InfoViewBuilder hideDiv(boolean hideDiv) {
            this.hideDivider = hideDiv;
            return this;
        }

        public InfoViewBuilder hint(String hint) {
            this.hint = hint;
            return this;
        }

        public InfoViewBuilder id(int id) {
            this.id = id;
            return this;
        }

        public InfoViewBuilder title(String title) {
            this.title = title;
            return this;
        }
    }
}
