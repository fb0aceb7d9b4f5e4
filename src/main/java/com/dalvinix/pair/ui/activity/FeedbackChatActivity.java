/*
 * Shows user feedback messages in a chat screen by filling in the hooks of AChatActivity. Messages
 * come from MessageDBOperator, filtered to the FEEDBACK content type, and are paged with the limit
 * and offset that the base class gives. No new message is created, no pair data is reported, and
 * no message is treated as part of the current chat. The input layout is hidden after the base
 * onCreate.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dalvinix.core.model.im.ChatMessage;
import com.dalvinix.core.model.im.MessageContentType;
import com.dalvinix.core.model.im.XMessage;
import com.dalvinix.pair.R;
import com.dalvinix.pair.db.MessageDBOperator;

import java.util.List;

public class FeedbackChatActivity extends AChatActivity {
    @Override
    protected ChatMessage createNewMessage(MessageContentType type) {
        return null;
    }

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    protected boolean hasPairData() {
        return false;
    }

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
        actionBar.setTitle("用户反馈");

    }

    @Override
    protected void initEmptyView() {

    }

    @Override
    protected boolean isCurChat(ChatMessage msg) {
        return false;
    }

    @Override
    protected List<XMessage> queryMessage(int limit, int offset) {
        // limit and offset are passed through unchanged, so paging through older messages is left
        // to the caller.
        List<XMessage> messages = MessageDBOperator.getInstance().getMsgByContentType(MessageContentType.FEEDBACK, limit, offset);
        return messages;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit animation is set after the base back handling, so it applies to this activity
        // closing.
        overridePendingTransition(R.anim.out_to_left, R.anim.out_from_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The input layout is hidden after the base class has set up the screen, so feedback can
        // be read here but not typed.
        mChatInputLayout.setVisibility(View.GONE);
    }
}
