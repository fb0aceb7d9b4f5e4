/*
 * Lists the events shared into the channel of the host ChannelActivity, paged like the other list
 * screens. A swipe, the first delayed load or a matching EventBus event reloads page 1, a footer
 * tap loads the next page, and request errors step mPage back. ButterKnife binds views in
 * onCreateView, and onViewCreated then runs initViews and initEvents, which depend on those
 * fields. Praise taps change the item straight away, adding the current user to its user list or
 * removing them, and the server call's error handler undoes that change. The empty view is a
 * ViewStub that is inflated the first time the list is empty.
 */
package com.dalvinix.pair.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.http.RequestManager;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.pair.Channel;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.model.bean.ChannelPotluckEntity;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.model.bus.MomentEvent;
import com.dalvinix.pair.request.api.ChannelRequest;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.activity.ChannelActivity;
import com.dalvinix.pair.ui.activity.ChooseChannelActivity;
import com.dalvinix.pair.ui.activity.EventInfoActivity;
import com.dalvinix.pair.ui.activity.PotluckInfoActivity;
import com.dalvinix.pair.ui.adapter.ChannelPotluckAdapter;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.pullrefresh.VerticalSwipeRefreshLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道聚会列表Fragment
 */
public class ChannelPotluckListFragment extends BaseFragment implements ChannelPotluckAdapter.ShareListener{

	@InjectView(R.id.id_stickynavlayout_listview) PullListView listView;
	@InjectView(R.id.refresh_layout) VerticalSwipeRefreshLayout refreshLayout;
	private View mEmptyView;
	private ViewStub mEmptyViewStub;
	/**
	 * The same list is handed to the adapter through setData. A page-1 reload clears and refills
	 * this list.
	 */
	private List<ChannelPotluckEntity.DataEntity> mPotluckList = new ArrayList<ChannelPotluckEntity.DataEntity>();
	private ChannelPotluckAdapter mAdapter;
	/**
	 * A 1-based page counter, advanced before a footer load and rolled back when the request
	 * errors.
	 */
	private int mPage = 1;
    private User mCurrUser;
	private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			mPage = 1;
			getPotlucks();
		}
	};

	private void getPotlucks() {
		// Loads only when hosted by ChannelActivity, which supplies the channel id. In any other
		// host the method returns without sending a request or ending the load.
		if(getActivity() instanceof ChannelActivity){
			String channelId = ((ChannelActivity)getActivity()).getChannelId();
			// The page that was sent is captured, so the reply checks it even if mPage changes
			// before the reply arrives.
			final int page = mPage;
				ChannelRequest.getInstance().getChannelEvents(channelId, String.valueOf(mPage), new RequestManager.RequestListener<ChannelPotluckEntity>() {

					@Override
					public void onError(String error, String errorDetail, int tag) {
						if(mPage > 1){
							mPage--;
						}
						onOperateComplete(false);
					}

					@Override
					public void onSuccess(ChannelPotluckEntity res,
							String msg, int tag,
							Class<ChannelPotluckEntity> clazz) {
						// A reply with code 0 on page 1 clears the list and jumps to the top;
						// items are appended only for code 0.
						if(res.getCode() == 0){
							if(page == 1){
								mPotluckList.clear();
								smoothScrollToTop();
							}
							mPotluckList.addAll(res.getData());
						}
						// The adapter is refreshed and the load ended even for a nonzero code,
						// which leaves the list as it was.
						mAdapter.setData(mPotluckList);
						onOperateComplete(res.isHasMore());
					}
				});
		}
	}

	private void onOperateComplete(boolean hasMore) {
		// Guarded because replies can arrive after onDestroyView has nulled the injected views.
		try {
			listView.onOperateComplete(hasMore);
			refreshLayout.setRefreshing(false);
			showEmpty();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showEmpty() {
		// The stub is inflated only once, since a ViewStub cannot inflate twice. After that only
		// the visibility changes.
		if(mAdapter.isEmpty()){
			if(mEmptyView == null){
				mEmptyView = mEmptyViewStub.inflate();
			}
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			if(mEmptyView != null){
				mEmptyView.setVisibility(View.GONE);
			}
		}
	}

	private void smoothScrollToTop() {
		if(listView != null){
			listView.setSelection(0);
		}
	}

	@Override
	protected void initEvents() {
		refreshLayout.setOnRefreshListener(onRefreshListener);
		mAdapter = new ChannelPotluckAdapter(mContext);
		mAdapter.setData(mPotluckList);
		listView.setAdapter(mAdapter);
		listView.setMode(PullListView.Mode.ONLY_FOOTER);
		// Adds a footer spacer of 40 dp, converted to pixels for this screen.
		listView.addFootDivideView(ToolUtils.dpToPx(mContext, 40));
		mAdapter.setShareListener(this);

		// The first load starts after 300 ms through onSwipe, which shows the spinner, loads page
		// 1 and jumps to the top.
		refreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				onSwipe();
			}
		}, 300);
		
		listView.setOnBottomClickListener(new PullListView.OnBottomClickListener() {
			@Override
			public void onBottomClick(PullListView pullListView) {
				mPage++;
				getPotlucks();
			}
		});
		// Registered here and unregistered in onDestroyView, so events are handled only while the
		// view exists.
		EventBus.getDefault().register(this);
        mCurrUser = AppCache.instance().getCurUser();

	}

	
	protected void initViews(View contentView) {
		mEmptyViewStub = (ViewStub)contentView.findViewById(R.id.empty);
		// Cleared so that a recreated view inflates its own stub instead of reusing a view from
		// the old hierarchy.
		mEmptyView = null;
		
	}

	@Override
	public void itemClick(View view, ChannelPotluckEntity.DataEntity data) {
		try {
			// A "potluck" source opens the potluck screen with the shared event as JSON. Any other
			// source opens the event screen with its source and id. Exceptions, such as a null
			// shared event, are caught, and the tap then only prints a stack trace.
			if("potluck".equals(data.getShareEvent().getSource())){
				Bundle b = new Bundle();
				b.putString("potluck",
						Utils.json(data.getShareEvent()));
				SysApplication.startActivity(mContext,
						PotluckInfoActivity.class, b);
			} else {
				Intent intent = new Intent(mContext,
						EventInfoActivity.class);
				intent.putExtra("event_source", data.getShareEvent().getSource());
				intent.putExtra("event_id",data.getShareEvent()
										.getSourceId());
				SysApplication.startActivity(mContext, intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(
				R.layout.fragment_potluck_list_layout, container, false);
		// Injection must happen here, because onViewCreated runs next and uses the injected
		// fields.
		ButterKnife.inject(this, contentView);
		
		return contentView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initViews(view);
		initEvents();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.reset(this);
		EventBus.getDefault().unregister(this);
	}

	public void scrollToTop() {
		if(listView != null){
			listView.scrollToTop();
		}
	}

	@Override
	public void share(int index) {
		Bundle b = new Bundle();
		// Opens the channel chooser with the tapped item's potluck id and the source "potluck".
		b.putString("sourceId", mAdapter.getItem(index).getShareEvent().getPotluckId());
		b.putString("source", "potluck");
		SysApplication.startActivity(mContext, ChooseChannelActivity.class, b);
	}

	@Override
	public void doPraise(final View view, final ChannelPotluckEntity.DataEntity data, final int index) {
		// Both casts are unchecked, so doPraise needs a ChannelActivity host. Only the admin uid
		// lookup is guarded.
		String channelId = ((ChannelActivity) getActivity()).getChannelId();
		try {
			Channel channel = ((ChannelActivity) getActivity()).getChannel();
			mAdapter.setChannelAdminUid(channel.getUid());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The flag flips and the view updates right away, before the server answers.
		data.setHasShared(!data.hasShared());
		view.setSelected(data.hasShared());
		Animation praiseAnim = AnimationUtils.loadAnimation(mContext , R.anim.praise_anim);
		view.findViewById(R.id.praise).startAnimation(praiseAnim);
		// When adding, the current user is appended and the share request sent. If it errors, the
		// flag flips back and the user is removed again.
		if (data.hasShared()) {
			List<User> users = data.getUsers();
			users.add(mCurrUser);
			data.setUsers(users);
			mAdapter.notifyDataSetChanged();
			ChannelRequest.getInstance().shareEventToChannel(
					channelId,
					data.getShareEvent().getSource(),
					data.getShareEvent().getSourceId(),
					new RequestManager.RequestListener() {

						@Override
						public void onError(String error,
								String errorDetail, int tag) {
							data.setHasShared(!data.hasShared());
							data.getUsers().remove(mCurrUser);
							mAdapter.notifyDataSetChanged();
						}
					});
		} else {
            try {
                List<User> users = data.getUsers();
                // The index steps back after each removal, so consecutive duplicates of this
                // user are all removed.
                for (int i=0;i<users.size();i++){
                    if(users.get(i).getUid().equals(mCurrUser.getUid())){
                        users.remove(i--);
                    }
                }

                data.setUsers(users);
                // An item left with no users is dropped from the adapter's list at index. For
                // example, when the only sharer takes back their praise, the row disappears.
                if(users == null || users.isEmpty()){
                    mAdapter.getData().remove(index);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            mAdapter.notifyDataSetChanged();
			ChannelRequest.getInstance().deleteChannelShare(
					channelId,
					data.getShareEvent().getSource(),
					data.getShareEvent().getSourceId(),
					new RequestManager.RequestListener() {

						@Override
						public void onError(String error,
								String errorDetail, int tag) {
							data.setHasShared(!data.hasShared());
							data.getUsers().add(mCurrUser);
							// On error the item is put back if it had been dropped, at its old
							// index capped to the list size. For example, index 5 in a list that
							// now holds 3 items is inserted at 3.
							if(!mAdapter.getData().contains(data)){
								mAdapter.getData().add(Math.min(index, mAdapter.getData().size()), data);
							}
							mAdapter.notifyDataSetChanged();
						}
					});
		}
	}

	/**
	 * EventBus delivers this on the main thread. A follow-update event reloads the list from page
	 * 1.
	 */
	public void onEventMainThread(MessageEvent event){
		Logger.log(event.getEventType());
		if("android.intent.action.USER_FOLLOW_UPDATE_ACTION".equals(event.getEventType())){
			onSwipe();
		}
	}

	public void onEventMainThread(MomentEvent event){
		Logger.log(event.getEventType());
		// A moment-published event also reloads the list from page 1.
		if("android.intent.action.MOMENT_PUBLISH_SUCCESS_ACTION".equals(event.getEventType())){
			onSwipe();
		}
	}
	
	public void onSwipe(){
		// Guarded because it can run from the delayed post or from an event after reset has nulled
		// the views.
		try{
			refreshLayout.setRefreshing(true);
			onRefreshListener.onRefresh();
			smoothScrollToTop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
