/*
 * Lists follow messages read once from the local message database and opens the sender's profile
 * when a row is tapped. initViews reads the messages and attaches an adapter that works directly
 * on the activity's mMessages list. initEvents sets the click handler on that list, so it must run
 * after initViews.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.core.model.im.SystemFansMessage;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.R;
import com.dalvinix.pair.db.MessageDBOperator;
import com.dalvinix.pair.tool.ToolUtils;

import java.util.List;

public class FansMessageActivity extends BaseActivity
{
	private ListView mFriendListView;
	private List<SystemFansMessage> mMessages;
	private MessageAdapter mMessageAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initViews();
		initEvents();
		initActionBar();
	}
	
	@Override
	protected void initViews()
	{
		setContentView(R.layout.activity_fans_message_layout);
		mFriendListView = (ListView)findViewById(R.id.friend_list);
		// Read once here; no other code in this activity reassigns the list.
		mMessages = MessageDBOperator.getInstance().getFansMessages();
		mMessageAdapter = new MessageAdapter(mContext);
		mFriendListView.setAdapter(mMessageAdapter);
	}
	
	@Override
	protected void initEvents()
	{
		mFriendListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The sender goes to UserInfoActivity as JSON in the "user" extra.
				SystemFansMessage message = mMessageAdapter.getItem(position);
				Intent userInfo = new Intent(mContext, UserInfoActivity.class);
				userInfo.putExtra("user", Utils.json(message.getFromUser()));
				startActivity(userInfo);
			}
		});
	}
	
	@Override
	protected void initActionBar()
	{
		Toolbar mToolbar = (Toolbar)findViewById(R.id.actionBar);
		mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		mToolbar.setTitle("新人关注");
		mToolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
	}
	
	/**
	 * Reads the outer activity's mMessages rather than holding its own copy; a null list counts as
	 * zero rows.
	 */
	public class MessageAdapter extends BaseAdapter
	{
		private Context context;
		
		public MessageAdapter(Context context)
		{
			super();
			this.context = context;
		}
		
		@Override
		public int getCount()
		{
			return mMessages == null ? 0 : mMessages.size();
		}
		
		@Override
		public SystemFansMessage getItem(int position)
		{
			// Positions past the end return null instead of throwing.
			return position >= mMessages.size() ? null : mMessages.get(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// A recycled row reuses the holder stored in its tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.item_fans_layout, null);
				holder = new ViewHolder();
				holder.head = (SimpleDraweeView)convertView.findViewById(R.id.avatar);
				holder.name = (TextView)convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			SystemFansMessage message = getItem(position);
			// The avatar URL is built from the sender's uid and avatar value.
			holder.head.setImageURI(Uri.parse(ToolUtils.getAvatarUrl(message.getFromUser().getUid(), message.getFromUser().getAvatar())));
			holder.name.setText(message.getFromUser().getName());
			return convertView;
		}
		
		private class ViewHolder
		{
			private SimpleDraweeView head;
			private TextView name;
		}
	}
	
}
