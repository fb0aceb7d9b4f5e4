/*
 * Lists event reminders. initViews sets the layout, finds the list and its empty label, and clears
 * old pair-state messages from the database. initEvents binds an empty list, wires item clicks to
 * open EventMatchActivity, subscribes to EventBus, clears the cached message hint and, 500 ms
 * later, posts a message-update event. Three event types rebind the list while the activity is
 * registered, and onDestroy unsubscribes it.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.db.MessageDBOperator;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.ui.adapter.EventAdapter;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.util.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ForumHintListActivity extends BaseActivity {

    private EventAdapter mEventAdapter;
    private PullListView mEventListView;
    private TextView mEmpty;

    @Override
    protected void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.actionBar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setTitle("活动提醒");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    @Override
    protected void initEvents() {
        // initActionBar, which sets the support action bar, runs after this method in onCreate, so
        // the null check covers the case where none is set yet.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
        }
        mEventAdapter = new EventAdapter(this, 1);
        mEventListView.setMode(PullListView.Mode.NORMAL);
        mEventListView.setAdapter(mEventAdapter);
        mEventAdapter.bindData(new ArrayList<>());


        // Checked only once, right after the empty bind; later rebinds in onEventMainThread do not
        // update the label.
        mEmpty.setVisibility(mEventAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);

        mEventListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, EventMatchActivity.class);
                // The clicked event is passed as JSON under "event", along with showEvent set to
                // true.
                intent.putExtra("event", Utils.json(mEventAdapter.getItem(position)));
                intent.putExtra("showEvent", true);
                SysApplication.startActivity(mContext, intent);
            }
        });
        // Registers before the delayed post below, and stays registered until onDestroy.
        EventBus.getDefault().register(this);
        AppCache.instance().setMessageItemClickHint(false);
        // Posts a message-update event after 500 ms. onEventMainThread here only logs that type
        // and does not rebind.
        mEventListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new MessageEvent("android.intent.action.MESSAGE_UPDATE_ACTION"));

            }
        }, 500);
    }

    @Override
    protected void initViews() {
        // The content view is set here rather than in onCreate, so initViews must run before
        // initEvents and initActionBar, which both look up views.
        setContentView(R.layout.activity_forum_hint_lsit);

        mEventListView = (PullListView) findViewById(R.id.event_list);
        mEmpty = (TextView) findViewById(android.R.id.empty);
        // A database failure is printed and swallowed, so screen setup continues.
        try {
            MessageDBOperator.getInstance().clearOldPairStateMessage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initEvents();
        initActionBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * EventBus delivers these on the main thread. Only the pairing, apply and state-message update
     * types rebind the adapter; every other type is just logged.
     */
    public void onEventMainThread(MessageEvent event) {
        Logger.log("SelfForumListActivity  MessageEvent  " + event.getEventType() + "  " + event.getInfo());
        if ("android.intent.action.EVENT_PAIRING_ACTION".equals(event.getEventType()) || "android.intent.action.EVENT_APPLY_ACTION".equals(event.getEventType()) || "android.intent.action.EVENT_STATE_MSG_UPDATE_ACTION".equals(event.getEventType())) {
            mEventAdapter.bindData(new ArrayList<>());
        }
    }
}
