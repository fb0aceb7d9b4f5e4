/*
 * Lists the pairings between the current user and the user whose id arrives as the "userId" extra,
 * loaded from stored paired messages. initViews builds a list header with both avatars, fills
 * mPairedMessages and binds it to PairAdapter. onEventMainThread reloads the same list whenever a
 * pairing is updated or quit. Tapping a row opens PairInfoActivity for weekend pairs or
 * EventSimpleInfoActivity for event pairs.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvinix.core.model.common.Pair;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.im.SystemPairedMessage;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.db.MessageDBOperator;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.ui.adapter.PairAdapter;
import com.dalvinix.pair.ui.views.avatar.UserHeadView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PairListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	// 用户
	private User mUser;

	// 标题
	private Toolbar mToolbar;

	// 用户信息
	private UserHeadView mLeftHeadView;
	private UserHeadView mRightHeadView;

	// 空提示信息
	private TextView mEmptyView;

	// 邂逅列表
	private List<SystemPairedMessage> mPairedMessages = new ArrayList<SystemPairedMessage>();
	private ListView mListView;
	/**
	 * The adapter is built on mPairedMessages, so refreshes clear and refill that same list and
	 * then notify the adapter instead of replacing it.
	 */
	private PairAdapter mPairAdapter;

	/**
	 * 初始化事件
	 */
	@Override
	protected void initEvents() {
		mListView.setOnItemClickListener(this);
		// This registration is matched by the unregister in onDestroy.
		EventBus.getDefault().register(this);
	}

	/**
	 * 初始化视图
	 */
	@Override
	protected void initViews() {
		// 标题
		mToolbar = (Toolbar) findViewById(R.id.actionBar);
		mToolbar.setTitle("相约活动");
		mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		super.setSupportActionBar(mToolbar);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 用户id
		String userId = getIntent().getStringExtra("userId");
		// 用户
		mUser = AppCache.instance().getUserById(userId);

		// 用户信息
		View headView = LayoutInflater.from(mContext).inflate(R.layout.pair_head_layout,
				null);
		// The header is inflated without a parent, so its views are found through headView rather
		// than the activity.
		mLeftHeadView = (UserHeadView) headView.findViewById(R.id.leftUser);
		mRightHeadView = (UserHeadView) headView.findViewById(R.id.rightUser);

		// 空提示
		mEmptyView = (TextView) findViewById(R.id.empty);
		// 邂逅列表
		mListView = (ListView) findViewById(R.id.list);
		// The header takes position 0, which shifts every row by one in onItemClick.
		mListView.addHeaderView(headView);
		mPairedMessages.addAll(MessageDBOperator.getInstance().getPairedMessages(userId));
		mPairAdapter = new PairAdapter(mContext, mPairedMessages);
		mListView.setAdapter(mPairAdapter);
		// The empty hint appears only when no pairings are stored; the header with both avatars
		// still shows.
		mEmptyView.setVisibility(mPairedMessages.size() == 0 ? View.VISIBLE : View.GONE);
		mLeftHeadView.show(AppCache.instance().getCurUser());
		mRightHeadView.show(mUser);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pair_list_layout);
		initViews();
		initEvents();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * 通知事件
	 */
	public void onEventMainThread(MessageEvent messageEvent) {
		// 刷新
		if ("android.intent.action.UPDATE_EVENT_PAIRED_ACTION".equals(messageEvent.getEventType())
				|| "android.intent.action.QUIT_EVENT_PAIRED_BY_MYSELF_ACTION".equals(messageEvent.getEventType())
				|| "android.intent.action.UPDATE_WEEKEND_PAIRED_ACTION".equals(messageEvent.getEventType())
				|| "android.intent.action.QUIT_WEEKEND_PAIRED_BY_MYSELF_ACTION".equals(messageEvent.getEventType())) {
			// Updates and self-quits for both event and weekend pairings trigger the reload, which
			// uses the uid of mUser looked up in initViews.
			mPairedMessages.clear();
			mPairedMessages.addAll(MessageDBOperator.getInstance().getPairedMessages(mUser.getUid()));
			mEmptyView.setVisibility(mPairedMessages.size() == 0 ? View.VISIBLE : View.GONE);
			mPairAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the header and is ignored; for example, position 3 maps to adapter item 2.
		if (position > 0) {
		    Pair pair = mPairAdapter.getItem(position - 1);

		    // A null event marks a weekend pairing, which is passed whole as JSON; event pairings
		    // pass only their event.
		    if (pair.getEvent() == null) { // 邂逅
		        startActivity(new Intent(mContext, PairInfoActivity.class).putExtra("pair", Utils.json(pair)));
		    } else { // 相约
		        // 跳转到活动简单详情
		        startActivity(new Intent(mContext, EventSimpleInfoActivity.class).putExtra("event", Utils.json(pair.getEvent())));
		    }
		}
	}
}
