/*
 * Copies stored messages with MessageCopyTask each time the activity resumes, showing progress
 * while blocking the back key, then opens MainActivity. Progress is posted to a handler as the
 * message code: values 1 to 100 update the percentage text, and 100 also schedules code 101 after
 * 1000. Code -1 shows completion, -2 shows failure, and both also schedule 101. Code 101 starts
 * MainActivity with a fade transition.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.db.MessageCopyTask;

public class DBUpgradeActivity extends BaseActivity {

    TextView mTextView;
    private Toolbar mToolbar;

    /**
     * Progress callbacks reach the text view only through this handler, which keeps the view
     * updates on the handler's thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            if (msg.what == 101) {
                Intent intent = new Intent(mContext, MainActivity.class);
                SysApplication.startActivity(mContext, intent, true);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else if (msg.what > 0) {
                mTextView.setText("正在升级数据库（" + msg.what + "/100）");
                // Only an exact 100 triggers the move on; a jump past it is not caught here.
                if (msg.what == 100) {
                    mHandler.sendEmptyMessageDelayed(101, 1000);
                }
            } else if (msg.what == -1) {
                mTextView.setText("正在升级数据库（100/100）");
                mHandler.sendEmptyMessageDelayed(101, 1000);
            } else if (msg.what == -2) {
                mTextView.setText("数据库升级失败");
                mHandler.sendEmptyMessageDelayed(101, 1000);
            }

        }

        ;
    };

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initViews() {
        mTextView = (TextView) findViewById(R.id.db_upgrade_txt);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("数据库升级");
        setSupportActionBar(mToolbar);
    }

    @Override
    public void onBackPressed() {
        //不让按返回键返回
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_db_upgrade);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        MessageCopyTask.doCopy(new MessageCopyTask.OnCopyListener() {

            @Override
            public void onProgress(int progress) {

                if (progress >= 0) {
                    mHandler.sendEmptyMessage(progress);

                } else {
                    // Negative codes, meaning finished or failed, are delayed 500 before the
                    // handler sees them.
                    mHandler.sendEmptyMessageDelayed(progress, 500);
                }

            }
        });
    }

}
