/*
 * A single-field editor screen. onCreate sets the content view in initViews and then builds the
 * toolbar and fills the field; this order matters because the later steps look up views from the
 * layout. The save item is handled in onOptionsItemSelected, which validates the text and returns
 * it trimmed.
 */
package com.dalvinix.pair.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.dalvinix.pair.R;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.util.ToastUtils;

/**
 * 编辑一项文字信息(昵称、自定义标签、问题回答): 标题取自 "title", 原内容取自 "content",
 * 保存时以 "content" 返回给调用者(RESULT_OK); 空内容不返回.
 */
public class EditTagInfoActivity extends BaseActivity {

    private EditText mEditView;

    @Override
    protected void initActionBar() {
        Toolbar actionBar = (Toolbar) findViewById(R.id.actionBar);
        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        actionBar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        actionBar.setTitle(getIntent().getStringExtra("title"));
        setSupportActionBar(actionBar);
    }

    @Override
    protected void initEvents() {
        String content = getIntent().getStringExtra("content");
        if (content != null) {
            mEditView.setText(content);
            // The cursor is placed after the prefilled text; with no "content" extra the field
            // starts empty.
            mEditView.setSelection(content.length());
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_edit_tag_info);
        mEditView = (EditText) findViewById(R.id.edit_text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initActionBar();
        initEvents();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than home is handled as save.
        if (item != null && item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Leading and trailing spaces are trimmed, so input made only of spaces counts as empty.
        String content = mEditView.getText().toString().trim();
        // 空内容(含 "0")不保存
        if (ToolUtils.isEmpty(content)) {
            ToastUtils.showToast(mContext, "内容不能为空");
            return true;
        }
        Intent result = new Intent();
        result.putExtra("content", content);
        // The result is set only here, after the content check; leaving by back returns no
        // content.
        setResult(Activity.RESULT_OK, result);
        finish();
        return true;
    }
}
