/*
 * Lets the user collect up to five text labels, shown as toggle chips in a flow layout in front of
 * a trailing text field, and hands them back as one comma-joined string. Labels arrive as a
 * comma-separated "content" extra, and more are added by typing and pressing Enter, by tapping the
 * input area, or by tapping a suggestion that is fetched as the user types. mInputList and the
 * chip children of inputFlow are kept in the same order, so list index i matches child index i. A
 * checked chip is marked for deletion, and the OK menu item returns the joined labels and closes.
 */
package com.dalvinix.pair.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.http.RequestManager;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.dalvinix.core.model.pair.Tag;
import com.dalvinix.core.model.pair.TagList;
import com.dalvinix.pair.R;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.model.enums.TagType;
import com.dalvinix.pair.request.api.TagRequest;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.InfoItemView.FlowLayout;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.widget.UnspecifiedLayout;

import java.util.ArrayList;

/**
 * Implements TextWatcher so that its own onTextChanged starts a suggestion search on every edit.
 */
public class ChannelLabelEditActivity extends BaseActivity implements TextWatcher {

    @InjectView(R.id.actionBar)
    Toolbar toolbar;
    @InjectView(R.id.input_flow)
    FlowLayout inputFlow;
    @InjectView(R.id.input_layout)
    UnspecifiedLayout inputLayout;
    @InjectView(R.id.list_view)
    PullListView listView;
    @InjectView(R.id.progress)
    ProgressWheel progress;
    /**
     * Text field of the inflated input view; after initEvents it is always the last child of
     * inputFlow.
     */
    private EditText mEditText;
    /**
     * addLabel checks this limit against mInputList, but initLabel adds every label from the
     * incoming extra without checking it.
     */
    private final int MAX_LABEL_SIZE = 5;
    /**
     * Label texts in chip order; every change must be mirrored on the chip views in inputFlow.
     */
    private ArrayList<String> mInputList = new ArrayList<>();
    private LabelAdapter mLabelAdapter;
    /**
     * Backing list of LabelAdapter; it is cleared after a typed label is added or Delete is
     * handled on an empty field, so old suggestions disappear.
     */
    private ArrayList<Tag> mTagList = new ArrayList<>();
    /**
     * Set when addLabel unchecks a chip, so that call only clears the selection and adds nothing;
     * it is reset right away.
     */
    private boolean mLogAddCancelCheck = false;

    /**
     * The navigation icon goes to onBackPressed, so leaving this way returns no result unless OK
     * already set one.
     */
    @Override
    protected void initActionBar() {
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setTitle("选择标签");
    }

    @Override
    protected void initViews() {

    }

    /**
     * Order matters: initLabel adds the preset chips before the input view is added, so the text
     * field ends up last and later inserts at getChildCount() - 1 land just before it.
     */
    @Override
    protected void initEvents() {
        initLabel();
        mLabelAdapter = new LabelAdapter();
        listView.setAdapter(mLabelAdapter);
        View inputView = LayoutInflater.from(mContext).inflate(R.layout.layout_channel_label_item, null);
        mEditText = (EditText) inputView.findViewById(R.id.label);
        inputFlow.addView(inputView);
        mEditText.addTextChangedListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String tag = mLabelAdapter.getItem(position).getTag();
                // addLabel's label path does no duplicate check, so suggestions are filtered here.
                if (!mInputList.contains(tag))
                    addLabel(tag);
            }
        });
    }

    /**
     * 新建标签
     */
    private void addLabel() {
        addLabel(null);
    }

    /**
     * With an empty label it takes the text field's content; otherwise it adds the given text as
     * is.
     */
    private void addLabel(String label) {
        // The limit is checked first, so at five labels not even a pending chip selection is
        // cleared.
        if (mInputList.size() >= MAX_LABEL_SIZE) {
            ToastUtils.showToast(mContext, "最多添加5个标签");
            return;
        }
        // If any chip is checked, this call only unchecks it and returns; e.g. one checked chip
        // plus Enter restores the chip and leaves the typed text in the field.
        if (inputFlow.getChildCount() > 1)
            for (int i = 0; i < inputFlow.getChildCount(); i++) {
                if (inputFlow.getChildAt(i) instanceof ToggleButton && ((ToggleButton) inputFlow.getChildAt(i)).isChecked()) {
                    clearCheckedState((ToggleButton) inputFlow.getChildAt(i));
                    mLogAddCancelCheck = true;
                }
            }
        if (mLogAddCancelCheck) {
            mLogAddCancelCheck = false;
            return;
        }
        if (ToolUtils.isEmpty(label)) {
            if (mEditText == null || ToolUtils.isEmpty(mEditText.getText()))
                return;
            // An exact duplicate of an existing label only clears the field.
            for (int i = 0; i < mInputList.size(); i++) {
                if (mEditText.getText().toString().equals(mInputList.get(i))) {
                    mEditText.setText("");
                    return;
                }
            }
            mInputList.add(mEditText.getText().toString());
            // Inserting before the last child, the text field, keeps the chip order equal to
            // mInputList.
            inputFlow.addView(generateLabel(mEditText.getText().toString()), inputFlow.getChildCount() - 1);
            mEditText.setText("");
            mTagList.clear();
            mLabelAdapter.notifyDataSetChanged();
        } else {
            // On this suggestion path the suggestion list is left as it is.
            mInputList.add(label);
            inputFlow.addView(generateLabel(label), inputFlow.getChildCount() - 1);
        }
    }

    /**
     * 删除标签
     */
    private void delLabel(ToggleButton button) {
        // Removes only the view; callers must also remove the matching entry from mInputList.
        inputFlow.removeView(button);
    }

    @OnClick({R.id.input_layout})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.input_layout:
                addLabel();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_label_edit);
        // Injection must run before the init calls, which all use the injected views.
        ButterKnife.inject(this);
        initViews();
        initActionBar();
        initEvents();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 is the one onOptionsItemSelected matches.
        menu.add(Menu.NONE, 0, 1, getResources().getString(R.string.ok))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                if (mInputList.isEmpty()) {
                    ToastUtils.showToast("请添加标签");
                } else {
                    // Example: ["a","b"] builds "a,b,", and the substring drops the final comma to
                    // give "a,b"; the isEmpty guard keeps the length at least one.
                    StringBuffer stringBuffer = new StringBuffer();
                    for (int i = 0; i < mInputList.size(); i++) {
                        stringBuffer.append(mInputList.get(i) + ",");
                    }
                    Intent intent = new Intent();
                    intent.putExtra("content", stringBuffer.substring(0, stringBuffer.length() - 1));
                    setResult(Activity.RESULT_OK, intent);
                    // setResult runs before onBackPressed so the result is set before the activity
                    // finishes.
                    onBackPressed();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 初始化所有标签
     */
    private void initLabel() {
        // split keeps inner empty pieces, so "a,,b" yields a chip with empty text; any exception
        // is printed and the rest is skipped.
        try {
            String scheme = getIntent().getStringExtra("content");
            if (!ToolUtils.isEmpty(scheme)) {
                String[] list = scheme.split(",");
                for (int i = 0; i < list.length; i++) {
                    mInputList.add(list[i]);
                }
            }
            for (int i = 0; i < mInputList.size(); i++) {
                // addView without an index appends; this runs before the text field is added, so
                // the chips come first.
                inputFlow.addView(generateLabel(mInputList.get(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成标签
     *
     * @param label 标签
     * @return Button控件
     */
    private TextView generateLabel(String label) {
        int padding_v = ToolUtils.dpToPx(mContext, 4);
        int padding_h = ToolUtils.dpToPx(mContext, 12);
        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ToolUtils.dpToPx(mContext, 28));
        lp.rightMargin = ToolUtils.dpToPx(mContext, 8);
        lp.topMargin = padding_v;
        lp.bottomMargin = padding_v;
        ToggleButton button = new ToggleButton(mContext);
        button.setBackgroundResource(R.drawable.btn_channel_label_focused);
        button.setTextColor(Color.parseColor("#f77462"));
        // ToggleButton shows textOn or textOff after a state change, so both are set to the label
        // to keep it unchanged.
        button.setTextOff(label);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        button.setText(label);
        button.setTextOn(label);
        button.setSingleLine();
        button.setChecked(false);
        button.setPadding(padding_h, padding_v, padding_h, padding_v);
        button.setLayoutParams(lp);
        button.setOnCheckedChangeListener(onCheckedChangeListener);
        return button;
    }

    /**
     * ACTION_DOWN of Back, Delete and Enter is consumed, so those keys act only on the other
     * actions and the text field never gets them; Delete is therefore done by hand here.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int code = event.getKeyCode();
            return code == KeyEvent.KEYCODE_BACK || code == KeyEvent.KEYCODE_DEL
                    || code == KeyEvent.KEYCODE_ENTER || super.dispatchKeyEvent(event);
        } else {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    onBackPressed();
                    break;
                case KeyEvent.KEYCODE_DEL:
                    // On an empty field, the first Delete checks the last chip and the second
                    // removes it.
                    if (ToolUtils.isEmpty(mEditText.getText())) {
                        // Using the child index i on mInputList works because the chips come
                        // before the text field in the same order as the list.
                        for (int i = 0; i < inputFlow.getChildCount(); i++) {
                            if (inputFlow.getChildAt(i) instanceof ToggleButton && ((ToggleButton) inputFlow.getChildAt(i)).isChecked()) {
                                delLabel((ToggleButton) inputFlow.getChildAt(i));
                                mInputList.remove(i);
                                return true;
                            }
                        }
                        try {
                            // More than one child means at least one chip, and the second-to-last
                            // child is the last chip; setChecked fires the listener, which tags it
                            // "delete".
                            if (inputFlow.getChildCount() > 1) {
                                View view = inputFlow.getChildAt(inputFlow.getChildCount() - 2);
                                if (view instanceof ToggleButton)
                                    ((ToggleButton) view).setChecked(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            mTagList.clear();
                            mLabelAdapter.notifyDataSetChanged();
                            return true;
                        }
                    } else {
                        // Deletes the selected text, or else the character before the cursor; at
                        // position 0 nothing happens.
                        int index = Math.min(mEditText.getSelectionStart(), mEditText.getSelectionEnd());
                        int end = Math.max(mEditText.getSelectionStart(), mEditText.getSelectionEnd());
                        Editable editable = mEditText.getText();
                        if (index >= 0 && end > index)
                            editable.delete(index, end);
                        else if (index > 0)
                            editable.delete(index - 1, index);
                    }
                    break;
                case KeyEvent.KEYCODE_ENTER:
                    if (!ToolUtils.isEmpty(mEditText.getText())) {
                        addLabel();
                    }
                    // Enter is consumed even on an empty field, so no newline is typed.
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The "delete" tag marks a checked chip; when such a chip changes state again, for example by
     * a tap that unchecks it, the chip is removed, along with the last list entry whose text
     * matches once the "×" is stripped.
     */
    public CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            String text = buttonView.getText().toString();
            if (buttonView.getTag() != null && buttonView.getTag().equals("delete")) {
                inputFlow.removeView(buttonView);
                try {
                    // lastIndexOf returns -1 when nothing matches, and remove then throws; the
                    // catch prints that.
                    mInputList.remove(mInputList.lastIndexOf(buttonView.getText().toString().replace("×", "")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!isChecked) {
                buttonView.setBackgroundResource(R.drawable.btn_channel_label_focused);
                buttonView.setTextColor(Color.parseColor("#f77462"));
                buttonView.setText(text);
                buttonView.setTag(null);
            } else {
                buttonView.setBackgroundResource(R.drawable.btn_channel_label_pressed);
                buttonView.setTextColor(getResources().getColor(R.color.white));
                // Adding "×" to the on and off text shows the delete mark; clearCheckedState and
                // the removal path strip it again.
                buttonView.setTag("delete");
                ((ToggleButton) buttonView).setTextOff(text + "×");
                ((ToggleButton) buttonView).setTextOn(text + "×");
            }
        }
    };

    /**
     * Restores a chip's unchecked look without removing it.
     */
    public void clearCheckedState(ToggleButton buttonView) {
        String text = "";
        try {
            text = buttonView.getText().toString().replace("×", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        buttonView.setBackgroundResource(R.drawable.btn_channel_label_focused);
        buttonView.setTextColor(Color.parseColor("#f77462"));
        // The listener is detached so that setChecked(false) does not run it, and it is attached
        // again afterwards.
        buttonView.setOnCheckedChangeListener(null);
        buttonView.setText(text);
        buttonView.setTextOff(text);
        buttonView.setTextOn(text);
        buttonView.setTag(null);
        buttonView.setChecked(false);
        buttonView.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // One search request goes out for every non-empty change, with the CHANNEL type and an
        // empty channel id.
        if (!ToolUtils.isEmpty(s))
            findTags(s.toString(), TagType.CHANNEL.getType(), "");
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 标签搜索
     */
    private void findTags(final String content, String type, String channelId) {
        TagRequest.getInstance().searchTags(content, type, channelId, new RequestManager.RequestListener<TagList>() {
            @Override
            public void onRequest() {
                // The spinner shows only when no suggestions are listed, so later searches refresh
                // the list without it.
                if (mTagList.isEmpty())
                    progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(TagList data, String requestUrlKey, int statusCode, Class clz) {
                progress.setVisibility(View.GONE);
                // Only code 0 for the text still in the field replaces the suggestions; anything
                // else leaves the old list and just hides the spinner.
                if (data.getCode().intValue() == 0 && content.equals(mEditText.getText().toString())) {
                    mTagList.clear();
                    mTagList.addAll(data.getData());
                    mLabelAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String errorMessage, String requestUrlKey, int statusCode) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reads mTagList directly, so every change to that list needs notifyDataSetChanged.
     */
    public class LabelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mTagList.size();
        }

        @Override
        public Tag getItem(int position) {
            return mTagList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the holder stored in the view's tag, so the title is found only
            // once per row.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_channel_label_layout, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.title.setText(mTagList.get(position).getTag());
            return view;
        }
    }

    /**
     * Holds the row's title view, bound by injection in the constructor.
     */
    public class ViewHolder {
        @InjectView(R.id.title)
        TextView title;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

}
