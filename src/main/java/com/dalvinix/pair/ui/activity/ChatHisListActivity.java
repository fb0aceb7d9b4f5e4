/*
 * Shows chat history as a vertical RecyclerView list filled from
 * MessageDBOperator.getHisChatMsgInfos. Tapping an entry takes the other party of its last
 * message, serializes it to JSON and opens ChatActivity with it under "from", the extra
 * ChatActivity parses. A MESSAGE_UPDATE_ACTION event on EventBus reloads and redraws the list, and
 * the badge menu item marks CHAT messages read. onCreate builds views before events because
 * initEvents needs mRecyclerView.
 */
package com.dalvinix.pair.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dalvinix.core.model.im.MessageType;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.db.MessageDBOperator;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.ui.adapter.ChatHisListAdapter;
import com.dalvinix.pair.ui.views.ActionItemBadge;

import de.greenrobot.event.EventBus;

public class ChatHisListActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private ChatHisListAdapter mAdapter;

    @Override
    protected void initActionBar() {
    }

    @Override
    protected void initEvents() {
        mAdapter = new ChatHisListAdapter(mContext);
        mAdapter.setData(MessageDBOperator.getInstance().getHisChatMsgInfos());
        mRecyclerView.setAdapter(mAdapter);
        // The partner is found from the current user's uid in the last message of the tapped
        // position; if looking it up or serializing it throws, the tap does nothing.
        mAdapter.setOnItemClickListener(new ChatHisListAdapter.HeadClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                try {
                    bundle.putString("from",
                            Utils.json(mAdapter.getData().get(position).getLastMessage().getOtherUser(AppCache.instance().getCurUser().getUid())));
                    SysApplication.startActivity(mContext, ChatActivity.class, bundle);
                } catch (Exception e) {
                }
            }
        });
        // Registration comes after mAdapter is assigned, since the event handler uses the adapter.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.chat_his_list_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycle_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * Order matters: initViews sets the layout and mRecyclerView before initEvents attaches the
     * adapter to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        initViews();
        initEvents();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds a single badge item labelled 已读, shown in the action bar at all times.
        ActionItemBadge.Add add = new ActionItemBadge.Add();
        add.act(this).menu(menu).title("").itemDetails(0, 1, 1).showAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                .build(ActionItemBadge.BadgeStyle.LARGE, "已读");
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(MessageEvent messageEvent) {
        if ("android.intent.action.MESSAGE_UPDATE_ACTION".equals(messageEvent.getEventType())) {
            // The list from getHisChatMsgInfos is queried again before the adapter is redrawn.
            mAdapter.setData(MessageDBOperator.getInstance().getHisChatMsgInfos());
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item id 1 has MessageDBOperator mark CHAT messages read through readAllMsg; every item,
        // including this one, is then passed to super.
        if (item.getItemId() == 1) {
            MessageDBOperator.getInstance().readAllMsg(MessageType.CHAT);
        }
        return super.onOptionsItemSelected(item);
    }

}
