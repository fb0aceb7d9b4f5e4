/*
 * Lets the user edit a name that arrives in the "name" extra and return it. The Save menu item, id
 * 1, trims the text, rejects an empty result or the value "0" with a toast, and then in setData
 * refuses to go on without a network connection. Otherwise it returns the trimmed name in the
 * "name" extra with RESULT_OK and finishes. onCreate sets the content view first, then calls
 * initViews and initActionBar, and calls initEvents last, which fills the field using the view
 * that initViews found.
 */
package com.dalvinix.pair.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.dalvinix.pair.R;
import com.dalvinix.pair.util.NetworkUtil;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.util.ToastUtils;

/**
 * 更新用户名
 *
 *
 */
public class EditUserNameActivity extends BaseActivity {

    private EditText mEditView;
    private String   mName;

    @Override
    protected void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.icon_menu_left_back);
        toolbar.setTitle(R.string.user_name);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initEvents() {

        String username = getIntent().getStringExtra("name");
        mEditView.setText(username);
    }

    @Override
    protected void initViews() {

        mEditView = (EditText) findViewById(R.id.edit_text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_name);

        initViews();
        initActionBar();
        initEvents();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the value onOptionsItemSelected checks to run the save.
        menu.add(0, 1, 1, R.string.save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == 1) {
            mName = mEditView.getText().toString().trim();
            // Trimming first means input of only spaces counts as empty.
            if (ToolUtils.isEmpty(mName) || mName.equals("0")) {
                ToastUtils.show(mContext, "您输入的昵称不合法！");

            } else {

                setData();
            }
        }
        // The superclass still sees every item, including the save item after it has been handled.
        return super.onOptionsItemSelected(item);
    }

    public void setData() {

        // Only checks that a network is available; the name is handed back to the caller instead
        // of being sent from here.
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            ToastUtils.show(mContext, getString(R.string.network_exception));
            return;
        } else {

            Intent it = new Intent();
            it.putExtra("name", mName);
            setResult(Activity.RESULT_OK, it);
            finish();
        }
    }
}
