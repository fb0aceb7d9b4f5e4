/*
 * Edits a topic's introduction and returns it to the caller. The starting text comes from the
 * "content" extra. A text watcher keeps a label showing 200 minus the current length. The OK menu
 * item returns the text in the "content" extra with RESULT_OK, but only when the field is not
 * empty.
 */
package com.dalvinix.pair.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dalvinix.pair.R;
import com.dalvinix.pair.tool.ToolUtils;

public class ChannelDesEditActivity extends BaseActivity {

    @InjectView(R.id.actionBar)Toolbar toolbar;
    @InjectView(R.id.length)TextView lengthText;
    @InjectView(R.id.editText)EditText editText;

    /**
     * Text passed in by the caller; may be null, which the counter treats as zero length.
     */
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_des_edit);
        ButterKnife.inject(this);
        initViews();
        initActionBar();
        initEvents();
    }

    @Override
    protected void initViews() {
        content = getIntent().getStringExtra("content");
        editText.setText(content);
        // The counter is set directly here because the watcher is attached only later, in
        // initEvents. For example, a 150-character intro shows 50, and an empty or null intro
        // shows 200.
        lengthText.setText(getString(R.string.channel_intro_input_hint) + (ToolUtils.isEmpty(content) ? "200字" : 200 - content.length() + "字"));
    }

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
        toolbar.setTitle("主题简介");
    }

    @Override
    protected void initEvents() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed after every edit from the full length; for example, 37 characters
                // shows 163.
                int len = s.length();
                String text = String.format(getString(R.string.channel_intro_input_hint) +
                        "%d字", 200 - len);
                lengthText.setText(text);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 is the value onOptionsItemSelected checks for.
        menu.add(0, 0, 1, getResources().getString(R.string.ok)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 0) {
            // With an empty field nothing happens: the screen stays open and no result is set.
            if (!ToolUtils.isEmpty(editText.getText())) {
                Intent intent = new Intent();
                intent.putExtra("content", editText.getText().toString());
                setResult(Activity.RESULT_OK, intent);
                onBackPressed();
            }
        }
        // Every item falls through to the superclass, including OK after it has been handled.
        return super.onOptionsItemSelected(item);
    }
}
