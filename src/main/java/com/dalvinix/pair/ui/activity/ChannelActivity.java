/*
 * Shows one channel: a two-page swipeable header with a follow button and description, two tabbed
 * content lists, filter buttons for region or order, and a bar that tracks publishing a moment
 * with one image. The channel comes from the intent or the local store, is drawn at once, and is
 * then reloaded by updateChannel, which stores the result back. Publishing runs in steps: the
 * image is uploaded, setRequestMapUpImage puts the result into mRequestMap, and publish sends the
 * form. Each publish state change is broadcast over EventBus and redrawn by setupUploadView.
 * AppCache holds a pending publish so a later visit to the same channel can show it again.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.pair.Channel;
import com.dalvinix.core.model.pair.ChannelList;
import com.dalvinix.core.model.pair.MomentList;
import com.dalvinix.core.model.pair.Tag;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.library.dragtoplayout.DragTopLayout;
import com.dalvinix.library.image.choose.MultiImageSelectorActivity;
import com.dalvinix.library.parallaxscroll.ScrollUtils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.model.MomentPublishProperty;
import com.dalvinix.pair.model.MomentType;
import com.dalvinix.pair.model.UpLoadImage;
import com.dalvinix.pair.model.bus.ChannelEvent;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.model.bus.MomentEvent;
import com.dalvinix.pair.model.enums.MomentFilter;
import com.dalvinix.pair.request.api.ChannelRequest;
import com.dalvinix.pair.request.api.MomentRequest;
import com.dalvinix.pair.request.async.FileUploadManager;
import com.dalvinix.pair.request.async.ProcessUploadListener;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.fragment.ChannelPotluckListFragment;
import com.dalvinix.pair.ui.fragment.MomentListFragment;
import com.dalvinix.pair.ui.views.CirclePageIndicator;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;
import com.dalvinix.pair.ui.views.emoticons.EmoticonsTextView;
import com.dalvinix.pair.ui.views.widget.materialswipeprogressbar.CircleProgressBar;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Fields marked with InjectView are filled by ButterKnife.inject in onCreate and are null before
 * that call. Views of the inflated header pages and of the filter dialog are looked up by hand and
 * kept in the plain fields.
 */
public class ChannelActivity extends BaseActivity {

	/**
	 * Message code the handler checks 60 seconds after an in-progress publish is restored from the
	 * cache. If nothing changed the state by then, the publish falls back to the failed state.
	 */
	public static final int CHECK_PUBLISH_STATE = 19;
	/**
	 * Request code for picking a new channel background image; onActivityResult passes the chosen
	 * file to setChannelBackground.
	 */
	public static final int REQUEST_CHANNEL_BACKGROUND = 18;
	@InjectView(R.id.actionBar)
	Toolbar toolbar;
	@InjectView(R.id.toolbar_title)
	TextView toolbarTitle;
	@InjectView(R.id.channel_mask1)
	ImageView channelMask1;
	@InjectView(R.id.channel_mask2)
	ImageView channelMask2;
	@InjectView(R.id.channel_blur)
	SimpleDraweeView channelBlur;
	@InjectView(R.id.progress)
	CircleProgressBar upImageProgress;
	@InjectView(R.id.tabs)
	TabLayout tabs;
	@InjectView(R.id.id_stickynavlayout_viewpager)
	ViewPager viewPager;
    @InjectView(R.id.dragContentView)
    LinearLayout dragContentView;
    @InjectView(R.id.publish_moment)
    LinearLayout publishMoment;
	@InjectView(R.id.publish_notice)
	LinearLayout publishNotice;
	@InjectView(R.id.drag_layout)
	DragTopLayout dragLayout;
	@InjectView(R.id.upload_image)
	SimpleDraweeView uploadImage;
	@InjectView(R.id.upload_state)
	TextView uploadState;
	@InjectView(R.id.retry)
	ImageView retry;
	@InjectView(R.id.delete)
	ImageView delete;
	@InjectView(R.id.fail_layout)
	LinearLayout failLayout;
	@InjectView(R.id.numberbar)
	ProgressBar numberbar;
	@InjectView(R.id.upload_layout)
	LinearLayout uploadLayout;
	/**
	 * mChannel and mChannelId are kept in step. The id is taken from the channel when one is
	 * parsed, and from the channelId extra otherwise.
	 */
	private Channel mChannel;
	private String mChannelId;
	/**
	 * Form fields of the moment being published. It is null when nothing is pending, and the
	 * delete buttons and the 135441 state set it back to null.
	 */
	private RequestMap mRequestMap;
	/**
	 * Tags JSON kept across attempts. setRequestMapUpImage removes the tags key from mRequestMap,
	 * so a retry reads the tags from here instead.
	 */
	private String mPendingTags;
	/**
	 * Holds the state, upload path and progress of the current publish. In setupUploadView, 200977
	 * shows the progress bar, 69905 shows the retry button and 135441 hides the bar.
	 */
	private MomentPublishProperty mMomentPublishProperty = new MomentPublishProperty();
	private View channelHead1;
	private View channelHead2;
	@InjectView(R.id.head_view_page)
	ViewPager headViewPage;
	/**
	 * Header pages in display order: channelHead2 (title, follow button, counts) at position 0 and
	 * channelHead1 (description) at position 1. HeadAdapter serves views straight from this list.
	 */
	private ArrayList<View> mPageHeadViews = new ArrayList<View>();
	private LinearLayout channelFollow;

	private TextView followText;
	private TextView followHotText;
	private TextView channelDes;
	private TextView channelTitle;
	/**
	 * Tag set on the publish request, so that the delete button can cancel that request through
	 * the request queue.
	 */
	private static final int PUBLISH_ACTION_TAG = 17;
	@InjectView(R.id.editorHintLayout)
	View editorHintLayout;
	@InjectView(R.id.editorHintView)
	TextView editorHintView;
	/**
	 * Title text sizes in pixels. Their ratio drives how much onSlidingProperty scales the header
	 * title.
	 */
	private float floatTitleSize;
	private float floatTitleSizeLarge;
	private int floatTitleLeftMargin;
	private TextView mFilterText1;
	private TextView mFilterText2;
	private TextView mFilterText3;
	@InjectView(R.id.hide_menu)
	View hideMenuView;
	@InjectView(R.id.filter_layout)
	LinearLayout mFilterLayout;
	private int topViewHeightOffset;
	/**
	 * Set when the intent carries an upload path; initViews then starts the image upload.
	 */
	private boolean mNeedUpload;
	private View mAllView;
	private View mLocalCityView;
	private View mOtherView;
	private View mNewHotView;
	private View mHotLevelView;
	private View mDistanceView;
	/**
	 * Clicks inside the filter dialog pass true, so choosing the other-city item opens the city
	 * chooser. bindChooseState passes false when it only restores the selection.
	 */
	private View.OnClickListener onDialogItemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setItemClickState(true, v);
		}
	};

	/**
	 * Bound to the thread that creates the activity. Only CHECK_PUBLISH_STATE is handled: if the
	 * publish is still at 200977 when the delayed message arrives, it is set to 69905 and redrawn
	 * with the retry button.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case CHECK_PUBLISH_STATE:
					if (mMomentPublishProperty != null
							&& 200977 == mMomentPublishProperty
							.getState()) {
						mMomentPublishProperty
								.setState(69905);
						setupUploadView();
					}
					break;
			}
		};
	};
	/**
	 * Used when the channel offers region filters: the three buttons mean all, current city and
	 * custom. Each branch selects its button, unselects the other two and passes a fresh
	 * ChooseFilter holding only city fields. The custom button instead opens the filter dialog,
	 * which posts the change event itself on confirm.
	 */
	private View.OnClickListener onRegionFilterListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Channel.ChooseFilter chooseFilter = new Channel.ChooseFilter();
			switch (view.getId()) {
				case R.id.filter1:
					view.setSelected(true);
					mFilterText2.setSelected(false);
					mFilterText3.setSelected(false);
					// A null city code means no region limit; bindChooseState reads an empty code
					// as the all item.
					chooseFilter.setCityCode(null);
					chooseFilter.setCityName(null);
					mChannel.setChooseFilter(chooseFilter);
					EventBus.getDefault().post(
							new ChannelEvent("android.intent.action.CHANNEL_FILTER_CHANGE_ACTION"));
					break;
				case R.id.filter2:
					view.setSelected(true);
					mFilterText1.setSelected(false);
					mFilterText3.setSelected(false);
					chooseFilter.setCityCode(AppCache.instance().getCurCityInfo()
							.getCityCode());
					chooseFilter.setCityName(AppCache.instance().getCurCityInfo()
							.getName());
					mChannel.setChooseFilter(chooseFilter);
					ToastUtils.showToast(mContext, "当前城市："
							+ AppCache.instance().getCurCityInfo().getName());
					EventBus.getDefault().post(
							new ChannelEvent("android.intent.action.CHANNEL_FILTER_CHANGE_ACTION"));
					break;
				case R.id.filter3:
					showCustomDialog();
					break;
			}
		}
	};
	/**
	 * Used when the channel offers order filters: newest, heat and distance. Unlike the region
	 * listener, this one posts the change event after the switch for every click. That includes a
	 * distance click refused for lack of GPS, where the selection is left as it was.
	 */
	private View.OnClickListener onOrderFilterListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Channel.ChooseFilter chooseFilter = new Channel.ChooseFilter();
			switch (view.getId()) {
				case R.id.filter1:
					view.setSelected(true);
					mFilterText2.setSelected(false);
					mFilterText3.setSelected(false);
					chooseFilter.setOrder(MomentFilter.NEW.getType());
					mChannel.setChooseFilter(chooseFilter);
					break;
				case R.id.filter2:
					view.setSelected(true);
					mFilterText1.setSelected(false);
					mFilterText3.setSelected(false);
					chooseFilter.setOrder(MomentFilter.HEAT.getType());
					mChannel.setChooseFilter(chooseFilter);
					break;
				case R.id.filter3:
					// Distance ordering needs a GPS value, which is stored in the filter together
					// with the order.
					if (!ToolUtils.isEmpty(AppCache.instance().getGps())) {
						chooseFilter.setOrder(MomentFilter.DISTANCE.getType());
						chooseFilter.setGps(AppCache.instance().getGps());
						view.setSelected(true);
						mFilterText1.setSelected(false);
						mFilterText2.setSelected(false);
						mChannel.setChooseFilter(chooseFilter);
					} else {
						ToastUtils
								.showToast(
										mContext,
										"系统没能得到您当前的位置，无法使用距离排序（请检查系统相关设置）");
					}
					break;
			}
			EventBus.getDefault().post(
					new ChannelEvent("android.intent.action.CHANNEL_FILTER_CHANGE_ACTION"));
		}
	};
	/**
	 * Receives callbacks for the moment image upload started by upLoadPic. complete hands the
	 * upload result to setRequestMapUpImage and then calls publish. failure marks the publish
	 * failed, caches it and broadcasts the state. progress moves the bar.
	 */
	public ProcessUploadListener mUploadListener = new ProcessUploadListener<String>() {

		// Random offset of 0 to 9, subtracted from the shown percent. It is drawn on the first
		// progress call and drawn again while it is 0, so the bar stays slightly behind the real
		// upload until publish sets it to 100.
		int random;

		@Override
		public void complete(String info) {
			Logger.log("complete  ");
			setRequestMapUpImage(info);
			publish();
		}

		@Override
		public void failure(String info) {
			Logger.log("failure  ");
			mMomentPublishProperty.setState(69905);
			// The save and the broadcast run 100 ms later on a new Handler. The broadcast comes
			// back to onEventMainThread, which applies 69905 and redraws the bar with the retry
			// button.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					AppCache.instance().setPublishMomentProperty(
							Utils.json(mMomentPublishProperty));
					sendChangeState(69905);
				}
			}, 100);
		}

		@Override
		public void progress(String info, final int currentProgress,
							 final int countProgress) {
			if (random == 0) {
				random = new Random().nextInt(10);
			}
			Logger.log("progress  " + currentProgress + "   " + countProgress
					+ "  " + Thread.currentThread().getId());
			// The view update is posted to the UI thread, so progress can be reported from any
			// thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// This is integer math: 50 of 200 gives 25, and subtracting a random of 7
					// gives 18. Early values smaller than the random offset clamp to 0.
					int percent = Math.max(currentProgress * 100 / countProgress
							- random, 0);
					mMomentPublishProperty.setProgress(percent);
					numberbar.setProgress(percent);
				}
			});
		}
	};

	/**
	 * Marks the dialog items that match the channel's saved filter. A missing order is first set
	 * to newest. Distance is marked only when a GPS value was saved with it; a distance order
	 * without GPS matches no branch, so no order item is marked. For region, an empty city code
	 * marks all, the current city's code marks local, and any other code marks other. Without a
	 * saved filter, all and newest are marked. Every mark goes through setItemClickState with
	 * false, so no city chooser opens.
	 */
	private void bindChooseState() {
		if (mChannel != null && mChannel.getChooseFilter() != null) {
			if (mChannel.getChooseFilter().getOrder() == null
					|| ToolUtils.isEmpty(mChannel.getChooseFilter().getOrder())) {
				mChannel.getChooseFilter().setOrder(MomentFilter.NEW.getType());
			}
			if (mChannel.getChooseFilter().getOrder()
					.equals(MomentFilter.DISTANCE.getType())
					&& !ToolUtils.isEmpty(mChannel.getChooseFilter().getGps())) {
				setItemClickState(mDistanceView);
			} else if (mChannel.getChooseFilter().getOrder()
					.equals(MomentFilter.HEAT.getType())) {
				setItemClickState(mHotLevelView);
			} else if (mChannel.getChooseFilter().getOrder()
					.equals(MomentFilter.NEW.getType())) {
				setItemClickState(mNewHotView);
			}
			if (ToolUtils.isEmpty(mChannel.getChooseFilter().getCityCode())) {
				setItemClickState(mAllView);
			} else if (mChannel.getChooseFilter().getCityCode()
					.equals(AppCache.instance().getCurCityInfo().getCityCode())) {
				setItemClickState(mLocalCityView);
			} else {
				setItemClickState(mOtherView);
			}
		} else {
			setItemClickState(mAllView);
			setItemClickState(mNewHotView);
		}
	}

	/**
	 * Shows the three filter buttons and wires them. Channels with isMoreFilter get the all, same
	 * city and custom labels with onRegionFilterListener. Other channels get the newest, heat and
	 * nearby labels with onOrderFilterListener. The first button is selected if it was not
	 * already, so on first binding the first option looks active.
	 */
	private void bindFilterListener() {
		mFilterText1.setVisibility(View.VISIBLE);
		mFilterText2.setVisibility(View.VISIBLE);
		mFilterText3.setVisibility(View.VISIBLE);
		View.OnClickListener region;
		if (mChannel.isMoreFilter()) {
			mFilterText1.setText("全部");
			mFilterText2.setText("同城");
			mFilterText3.setText("自定义");
			region = onRegionFilterListener;
		} else {
			mFilterText1.setText("最新");
			mFilterText2.setText("热度");
			mFilterText3.setText("附近");
			region = onOrderFilterListener;
		}
		if (!mFilterText1.isSelected()) {
			mFilterText1.setSelected(true);
		}
		mFilterText1.setOnClickListener(region);
		mFilterText2.setOnClickListener(region);
		mFilterText3.setOnClickListener(region);
	}

	/**
	 * Pager adapter for the two content tabs. Page 0 is the moment list, which setupViewPager ties
	 * to the filter bar. The titles list is kept in the same order as the fragments, so
	 * getPageTitle(i) labels getItem(i). Both lists are initialised before the constructor body
	 * runs, even though they are declared below the methods.
	 */
	class Adapter extends FragmentPagerAdapter {
		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return fragmentTitles.get(position);
		}

		private List<Fragment> fragments = new ArrayList<Fragment>();
		private final List<String> fragmentTitles = new ArrayList<String>();

		public Adapter(FragmentManager fm) {
			super(fm);
			fragments.add(MomentListFragment
					.newInstance(MomentType.CHANNEL.getType()));
			fragments.add(new ChannelPotluckListFragment());
			fragmentTitles.add("吃货秀");
			fragmentTitles.add("社区活动");
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}
	}

	/**
	 * Follows the channel. The button shows as selected as soon as the request starts and goes
	 * back only on a non-zero code or an error. On success the role becomes non-empty, which
	 * refreshChannelInfo reads as following, and the editor hint is shown. The click handler
	 * disabled the button, and both onSuccess and onError enable it again.
	 */
	private void follow() {
		ChannelRequest.getInstance().followChannel(mChannelId,
				new RequestManager.RequestListener<JSONData>() {
					@Override
					public void onRequest() {
						channelFollow.setSelected(true);
					}

					@Override
					public void onSuccess(final JSONData data, String url,
										  int key, Class clazz) {
						channelFollow.setEnabled(true);
						if (data.getCode() == 0) {
							mChannel.setRole("number");
							followText.setText("取消关注");
							ToastUtils.showToast(mContext, "关注成功!");
							editorHintLayout.setVisibility(View.VISIBLE);
						} else {
							channelFollow.setSelected(false);
							ToastUtils.showToast(mContext, data.getMessage());
						}
					}

					@Override
					public void onError(String info, String url, int key) {
						channelFollow.setSelected(false);
						channelFollow.setEnabled(true);
						ToastUtils.showToast(mContext, "关注操作失败");
					}
				});
	}

	/**
	 * Returns the channel's own filter object, so changes to it act on the channel directly. Only
	 * when there is no channel or no filter is a new, detached one returned, and callers then
	 * store it with setChooseFilter.
	 */
	private Channel.ChooseFilter getChooseFilter() {
		if (mChannel != null && mChannel.getChooseFilter() != null) {
			return mChannel.getChooseFilter();
		} else {
			return new Channel.ChooseFilter();
		}
	}

	/**
	 * Restores a publish kept in AppCache only if four conditions hold: a channel id is known, the
	 * upload bar is not already showing, the cached entry is for this channel, and its image file
	 * still exists. The entry then becomes the current publish, its fields are copied into
	 * mRequestMap and the bar is drawn. An entry still at 200977 also gets a check 60 seconds
	 * later, which turns it to failed if nothing changed it.
	 */
	private void getMomentPublishState() {
		if (ToolUtils.isEmpty(mChannelId)) {
			return;
		}
        // A visible bar means this activity is already tracking a publish, and a cached copy must
        // not replace it.
        if (uploadLayout.getVisibility() != View.GONE) {
            return;
        }
		MomentPublishProperty state = AppCache.instance().getPublishMomentProperty();
		if (state != null) {
			if (mChannelId.equals(state.getChannelId())) {
				try {
					// A null upload path makes the File constructor throw, and the catch treats
					// that the same as a missing file.
					File file = new File(state.getUploadPath());
					if (!file.exists()) {
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				mMomentPublishProperty = state;
				if (mRequestMap == null) {
					mRequestMap = new RequestMap();
				}
				if (mMomentPublishProperty.getState() == 200977) {
					mHandler.sendEmptyMessageDelayed(CHECK_PUBLISH_STATE,
							60 * 1000);
				}
				mMomentPublishProperty.fillRequestMap(mRequestMap);
				setupUploadView();
			}
		}
	}

	/**
	 * Inflates both header pages and looks up their views. The follow, title, hot count and
	 * description fields are valid only after this runs, and refreshChannelInfo depends on them.
	 * The toolbar starts transparent; onSliding later tints it as the panel is dragged.
	 */
	private void initHeadViewPage() {
		mPageHeadViews.clear();
		toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
		channelHead2 = getLayoutInflater().inflate(R.layout.layout_channel_head_2,
				null);
		channelHead1 = getLayoutInflater().inflate(R.layout.layout_channel_head_1,
				null);
		mPageHeadViews.add(channelHead2);
		mPageHeadViews.add(channelHead1);
		channelDes = (TextView) channelHead1.findViewById(R.id.channel_des);
		channelFollow = (LinearLayout) channelHead2.findViewById(R.id.channel_follow);
		followText = (TextView) channelHead2.findViewById(R.id.follow_text);
		followHotText = (TextView) channelHead2.findViewById(R.id.channel_hot);
		channelTitle = (TextView) channelHead2.findViewById(R.id.title);
		HeadAdapter headAdapter = new HeadAdapter();
		headViewPage.setAdapter(headAdapter);
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setCentered(true);
		indicator.setViewPager(headViewPage);
		headViewPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {
				// The masks cross-fade with the swipe: moving from page 0 at offset 0.3 gives
				// mask2 alpha 0.3 and mask1 alpha 0.7. Resting on page 1 reports position 1 with
				// offset 0, which the else branch would turn into mask2 0 and mask1 1, so that
				// case is set explicitly.
				if (position == 1 && positionOffset == 0) {
					channelMask2.setAlpha(1f);
					channelMask1.setAlpha(0f);
				} else {
					channelMask2.setAlpha(positionOffset);
					channelMask1.setAlpha(1 - positionOffset);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// The button is disabled until the request answers, so a second tap cannot send another
		// request. Its selected state decides between unfollow and follow.
		channelFollow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				channelFollow.setEnabled(false);
				if (channelFollow.isSelected()) {
					unFollow();
				} else {
					follow();
				}
			}
		});
	}

	/**
	 * Reads the publish extras, then swaps in the locally stored channel if there is one. It then
	 * builds the header and tabs, and starts the image upload when the intent asked for it.
	 */
	private void initViews(Intent intent) {
        setupFromIntent(intent);
		if (mChannel == null && ToolUtils.isEmpty(mChannelId)) {
			finish();
		}
		// The stored copy, when present, replaces any channel parsed from the intent. It may be
		// null until updateChannel fills it in.
		Channel storedChannel = ObjectDBOperator.getInstance().getChannel(mChannelId);
		if (storedChannel != null) {
			mChannel = storedChannel;
		}
		mFilterText1 = (TextView) findViewById(R.id.filter1);
		mFilterText2 = (TextView) findViewById(R.id.filter2);
		mFilterText3 = (TextView) findViewById(R.id.filter3);
		initHeadViewPage();
		if (viewPager != null) {
			setupViewPager();
		}
		if (mNeedUpload) {
			upLoadPic(false);
		}
	}

	/**
	 * Prefers a full channel JSON in the channel extra and takes the id from it. Without one, only
	 * the channelId extra is read. A parse failure is printed and leaves both fields as they were.
	 */
	private void parserIntent() {
		try {
			mChannel = Utils.parse(getIntent().getStringExtra("channel"),
					Channel.class);
			if (mChannel == null) {
				mChannelId = getIntent().getStringExtra("channelId");
			} else {
				mChannelId = mChannel.getChannelId();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws the channel into the header, the editor hint and the toolbar menu. Channel 1000 hides
	 * the follow button; for other channels a non-empty role means followed. Admins of the
	 * channel, matched by the current user's uid, see the notice button and can tap the first
	 * header page to pick a new background. Any exception stops the remaining updates and is only
	 * printed.
	 */
	private void refreshChannelInfo() {
		Channel channel = mChannel;
		try {
			if (channel != null) {
				channelBlur.setImageURI(Uri.parse(mChannel.getBackground()));
				if(mChannel.getChannelId().equals("1000")) {
					channelFollow.setVisibility(View.INVISIBLE);
				}
				else {
					boolean isFollow = !ToolUtils.isEmpty(mChannel.getRole());
					channelFollow.setVisibility(View.VISIBLE);
					channelFollow.setSelected(isFollow);
					followText.setText(isFollow ? "取消关注" : "关注主题");
				}
				// The highlight starts at index 32, where the '#' before the subject sits in the
				// fixed text. It spans the subject plus both '#' marks, so a 4-character subject
				// colours indexes 32 to 38.
				SpannableString spanableInfo = new SpannableString("每个主题都是一份美食攻略,"
                        +"发布带有地理位置或淘宝链接的内容,获得#" + mChannel.getSubject() + "#小编勋章。");
				spanableInfo.setSpan(
						new ForegroundColorSpan(getResources().getColor(
								R.color.default_color)), 32,
						(32 + mChannel.getSubject().length() + 2),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				editorHintView.setText(spanableInfo);
				channelDes.setText("　　" + mChannel.getDes());
				followHotText.setText(String.format("人气: %s  内容: %s",
						mChannel.getFollower_count(), mChannel.getMomentCount()));
				channelTitle.setText(mChannel!= null? mChannel.getSubject():"主题");
				dragContentView.setVisibility(View.VISIBLE);
				if(mChannel.getAdminUids() != null && !mChannel.getAdminUids().isEmpty() 
						&& mChannel.getAdminUids().contains(AppCache.instance().getCurUser().getUid())) {
					channelHead2.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							DialogWrapper dialog = new DialogWrapper(mContext);
							dialog.title("提示").message("是否修改主题背景")
							.positiveText(getString(R.string.ok))
							.negativeText(getString(R.string.cancel))
									.callback(new DialogWrapper.ButtonCallback() {
									@Override
									public void onPositive() {
										Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);
										intent.putExtra("select_count_mode", 0);
										intent.putExtra("select_landscape", true);
										startActivityForResult(intent, REQUEST_CHANNEL_BACKGROUND);
									}
								}).show();
						}
					});
					publishNotice.setVisibility(View.VISIBLE);
				}
				else {
					publishNotice.setVisibility(View.GONE);
				}
				// The menu is cleared first, so each refresh leaves one set of items instead of
				// appending another.
				toolbar.getMenu().clear();
				if(mChannel.getAnnounce() != null) {
					toolbar.inflateMenu(R.menu.channel_info_notice_menu);
				}
				else {
					toolbar.inflateMenu(R.menu.channel_info_menu);
				}
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Broadcasts a publish state. This activity's own MomentEvent handler applies it on the main
	 * thread and redraws the bar.
	 */
	private void sendChangeState(int state) {
		MomentEvent momentEvent = new MomentEvent(
				"android.intent.action.MOMENT_PUBLISH_STATE_UPDATE_ACTION");
		momentEvent.setValues(state);
		EventBus.getDefault().post(momentEvent);
	}

	/**
	 * Shows the chosen local file at once, uploads it as type 5, and on success saves the returned
	 * value as the channel background through editChannel. On an upload failure or an edit error,
	 * the previous remote background is shown again and the progress ring is hidden.
	 */
	private void setChannelBackground(String item) {
		upImageProgress.setVisibility(View.VISIBLE);
		upImageProgress.setProgress(0);
		channelBlur.setImageURI(Uri.parse("file://" + item));
		try {
			FileUploadManager.getInstance()
					.listener(new ProcessUploadListener<String>() {

						@Override
						public void progress(String info, final int currentProgress,
											 final int countProgress) {
							// Integer percent: 300 of 1200 gives 25.
							upImageProgress.setProgress(currentProgress * 100 / countProgress);
						}

						@Override
						public void failure(String info) {
							channelBlur.setImageURI(Uri.parse(mChannel.getBackground()));
							upImageProgress.setVisibility(View.GONE);
							ToastUtils.showToast(mContext, "图片上传失败!");
						}

						@Override
						public void complete(String response) {
							RequestMap map = new RequestMap();
							map.put("background", response);
							map.put("channelId", mChannelId);
							ChannelRequest.getInstance().editChannel(map, new RequestManager.RequestListener<JSONData>() {

								@Override
								public void onRequest() {
								}

								@Override
								public void onSuccess(JSONData response, String url, int key, Class clazz) {
									upImageProgress.setVisibility(View.GONE);
								}

								@Override
								public void onError(String info, String url,
										int key) {
									upImageProgress.setVisibility(View.GONE);
									ToastUtils.showToast(mContext, info);
									if(channelBlur != null) {
										channelBlur.setImageURI(Uri.parse(mChannel.getBackground()));
									}
								}
							});
						}
					})
					.builder(
							new FileUploadManager.Builder().context(mContext)
									.path(item).uploadType(5)
									.channelId(mChannelId).build())
					.uploadBackground();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Marks an item without opening the city chooser.
	 */
	private void setItemClickState(View v) {
		setItemClickState(false, v);
	}

	/**
	 * Selects the item, unselects the others in its group and writes the change into the channel's
	 * filter. The region group is all, local and other; the order group is newest, heat and
	 * distance. The other-city item opens ChooseCityActivity only when replaceCategory is true,
	 * and its city is then set in onActivityResult under request 1417. Distance without a GPS
	 * value shows a toast and undoes the selection, leaving the order as it was.
	 */
	private void setItemClickState(boolean replaceCategory, View view) {
		view.setSelected(true);
		Channel.ChooseFilter chooseFilter = getChooseFilter();
		switch (view.getId()) {
			case R.id.all:
				chooseFilter.setCityCode(null);
				chooseFilter.setCityName(null);
				mLocalCityView.setSelected(false);
				mOtherView.setSelected(false);
				break;
			case R.id.local_city:
				chooseFilter.setCityCode(AppCache.instance().getCurCityInfo()
						.getCityCode());
				chooseFilter.setCityName(AppCache.instance().getCurCityInfo()
						.getName());
				mAllView.setSelected(false);
				mOtherView.setSelected(false);
				break;
			case R.id.other:
				if (replaceCategory) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("channel", true);
					SysApplication.startActivityForResult(mContext,
							ChooseCityActivity.class,
							1417, bundle, null);
				}
				mAllView.setSelected(false);
				mLocalCityView.setSelected(false);
				break;
			case R.id.newHot:
				chooseFilter.setOrder(MomentFilter.NEW.getType());
				mHotLevelView.setSelected(false);
				mDistanceView.setSelected(false);
				break;
			case R.id.hot_level:
				chooseFilter.setOrder(MomentFilter.HEAT.getType());
				mNewHotView.setSelected(false);
				mDistanceView.setSelected(false);
				break;
			case R.id.distance:
				if (!ToolUtils.isEmpty(AppCache.instance().getGps())) {
					chooseFilter.setOrder(MomentFilter.DISTANCE.getType());
					chooseFilter.setGps(AppCache.instance().getGps());
					mNewHotView.setSelected(false);
					mHotLevelView.setSelected(false);
				} else {
					ToastUtils.showToast(mContext, "系统没能得到您当前的位置，无法使用距离排序（请检查系统相关设置）");
					view.setSelected(false);
				}
				break;
		}
		mChannel.setChooseFilter(chooseFilter);
	}

	/**
	 * Turns an upload result into the images field: one UpLoadImage carrying tags parsed from the
	 * map. If a previous call already removed the tags key, the tags come from mPendingTags
	 * instead. The tags key is then dropped, so only the images entry carries them. Nothing
	 * happens when no form map is pending.
	 */
	private void setRequestMapUpImage(String uploadResult) {
		if (mRequestMap != null) {
			List<UpLoadImage> upLoadImageList = new ArrayList<UpLoadImage>();
			UpLoadImage upLoadImage = new UpLoadImage(uploadResult);
			if (mRequestMap.get("tags") != null) {
				mPendingTags = mRequestMap.get("tags");
			}
			List<Tag> tags = (List<Tag>) Utils.parse(mPendingTags,
					new TypeToken<ArrayList<Tag>>() {
					}.getType());
			upLoadImage.setTags(tags);
			upLoadImageList.add(upLoadImage);
			mRequestMap.put("images", Utils.json(upLoadImageList));
			mRequestMap.remove("tags");
		}
	}

	/**
	 * Reads the publish extras. A form map sets the publish state to 200977, and an upload path is
	 * stored and flags the upload. mPendingTags is reset so that tags from an earlier publish are
	 * not reused.
	 */
	private void setupFromIntent(Intent intent) {
		mRequestMap = intent.getParcelableExtra("map");
		mPendingTags = null;
		String uploadPath = intent.getStringExtra("uploadPath");
		if (mRequestMap != null) {
			mMomentPublishProperty
					.setState(200977);
		}
		if (!ToolUtils.isEmpty(uploadPath)) {
			mMomentPublishProperty.setUploadPath(uploadPath);
            mNeedUpload = true;
		}
	}

	/**
	 * Draws the upload bar for the current state. 200977 shows the image, the saved progress and
	 * the bar; its delete cancels the tagged request and drops the cached publish. 69905 shows
	 * retry, which uploads again, and a delete that only drops the cache. 135441 drops the pending
	 * map and the cache and hides the bar. Any other state leaves the views unchanged.
	 */
	private void setupUploadView() {
		switch (mMomentPublishProperty.getState()) {
			case 200977:
				uploadImage.setImageURI(Uri.parse("file://"
						+ mMomentPublishProperty.getUploadPath()));
				numberbar.setProgress(mMomentPublishProperty.getProgress());
				uploadState.setText("正在发布...");
                uploadState.setTextColor(getResources().getColor(R.color.color_99));
				uploadLayout.setVisibility(View.VISIBLE);
				retry.setVisibility(View.GONE);
				numberbar.setVisibility(View.VISIBLE);
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RequestManager.getInstance().getRequestQueue()
								.cancelAll(PUBLISH_ACTION_TAG);
						mRequestMap = null;
						AppCache.instance().setPublishMomentProperty(null);
						uploadLayout.setVisibility(View.GONE);
					}
				});
				break;
			case 69905:
				uploadImage.setImageURI(Uri.parse("file://"
						+ mMomentPublishProperty.getUploadPath()));
				uploadState.setText("发布失败");
				uploadState.setTextColor(getResources().getColor(R.color.color_7a));
				numberbar.setVisibility(View.GONE);
				retry.setVisibility(View.VISIBLE);
				uploadLayout.setVisibility(View.VISIBLE);
				delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mRequestMap = null;
						AppCache.instance().setPublishMomentProperty(null);
						uploadLayout.setVisibility(View.GONE);
					}
				});
				retry.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						upLoadPic(true);
					}
				});
				break;
			case 135441:
				mRequestMap = null;
				AppCache.instance().setPublishMomentProperty(null);
				uploadLayout.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * The filter bar is visible while position is 0, which includes dragging from page 0 toward
	 * page 1. It hides once position reaches 1.
	 */
	private void setupViewPager() {
		ChannelActivity.Adapter adapter = new ChannelActivity.Adapter(
				getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		tabs.setupWithViewPager(viewPager);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				mFilterLayout.setVisibility(position == 0 ? View.VISIBLE
						: View.GONE);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Builds the region and order dialog, shows it, then looks up its items, marks the saved
	 * choice and wires the clicks. The item fields keep pointing at the latest dialog, which
	 * setItemClickState and the 1417 result use. Confirming selects the custom button, shows the
	 * chosen city when one is known and posts the filter change. A null city code throws inside
	 * the try and is printed, and the event is still posted.
	 */
	private void showCustomDialog() {
		View view = getLayoutInflater().inflate(
				R.layout.layout_channel_category_dialog, null);
		DialogWrapper dialog = new DialogWrapper(mContext,
				R.style.ChannelDialogTheme);
		dialog.title("内容筛选")
				.setView(view)
				.positiveText(getString(R.string.ok))
				.negativeText(getString(R.string.cancel))
				.callback(new DialogWrapper.ButtonCallback() {

					@Override
					public void onPositive() {
						mFilterText3.setSelected(true);
						mFilterText1.setSelected(false);
						mFilterText2.setSelected(false);
						try {
							if (mChannel.getChooseFilter().getCityCode()
									.equals(AppCache.instance().getCurCityInfo()
											.getCityCode())) {
								ToastUtils.showToast(mContext, "当前城市："
										+ AppCache.instance().getCurCityInfo()
												.getName());
							} else {
								if (!ToolUtils.isEmpty(mChannel
										.getChooseFilter().getCityName()))
									ToastUtils.showToast(mContext, "当前城市："
											+ mChannel.getChooseFilter()
													.getCityName());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						EventBus.getDefault().post(
								new ChannelEvent(
										"android.intent.action.CHANNEL_FILTER_CHANGE_ACTION"));
					}
				}).show();
		mAllView = view.findViewById(R.id.all);
		mLocalCityView = view.findViewById(R.id.local_city);
		mOtherView = view.findViewById(R.id.other);
		mNewHotView = view.findViewById(R.id.newHot);
		mHotLevelView = view.findViewById(R.id.hot_level);
		mDistanceView = view.findViewById(R.id.distance);
		bindChooseState();
		mAllView.setOnClickListener(onDialogItemClick);
		mLocalCityView.setOnClickListener(onDialogItemClick);
		mOtherView.setOnClickListener(onDialogItemClick);
		mNewHotView.setOnClickListener(onDialogItemClick);
		mHotLevelView.setOnClickListener(onDialogItemClick);
		mDistanceView.setOnClickListener(onDialogItemClick);
	}

	/**
	 * Shows the announcement title in a focusable popup below hideMenuView. Tapping the popup
	 * closes it and opens the announcement screen with the channel JSON. Nothing is shown once the
	 * activity is finishing, since this method can be reached from a delayed post.
	 */
	private void showNoticePopupWindow() {
		if(!isFinishing()) {
	        View img = getLayoutInflater().inflate(R.layout.layout_channel_notice,
					null);

			final PopupWindow popupWindow = new PopupWindow(img,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setTouchable(true);
			// Returning false lets every touch reach the popup's normal handling.
			popupWindow.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
            EmoticonsTextView notice = ButterKnife.findById(img, R.id.notice);
            if(mChannel.getAnnounce() != null) {
				notice.setText(mChannel.getAnnounce().getTitle());
			}
			img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
					Bundle bundle = new Bundle();
					bundle.putString("channel", Utils.json(mChannel));
					SysApplication.startActivity(mContext, ChannelAnnounceActivity.class, bundle);
                }
            });
			popupWindow
					.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_transparent));
            popupWindow.setAnimationStyle(R.style.notice_popwin_anim_style);
			popupWindow.showAsDropDown(hideMenuView);
		}
	}

	/**
	 * Mirrors follow: the button looks unselected while the request runs. Success clears the role,
	 * and a non-zero code restores the selected state and shows the server message.
	 */
	private void unFollow() {
		ChannelRequest.getInstance().unfollowChannel(mChannelId,
				new RequestManager.RequestListener<JSONData>() {
					@Override
					public void onRequest() {
						channelFollow.setSelected(false);
					}

					@Override
					public void onSuccess(final JSONData data, String url,
							int key, Class clazz) {
						if (data.getCode() == 0) {
							mChannel.setRole(null);
							channelFollow.setSelected(false);
							followText.setText("关注主题");
							ToastUtils.showToast(mContext, "取消关注成功");
						} else {
							channelFollow.setSelected(true);
							ToastUtils.showToast(mContext, data.getMessage());
						}
						channelFollow.setEnabled(true);
					}

					@Override
					public void onError(String info, String url, int key) {
						// the channel is still followed, so restore the selected state
						channelFollow.setSelected(true);
						channelFollow.setEnabled(true);
						ToastUtils.showToast(mContext, info);
					}
				});
	}

	/**
	 * Starts the image upload for the current publish. A retry first broadcasts 200977, so the bar
	 * switches from retry back to progress. A first attempt relies on the state set by
	 * setupFromIntent. The image is uploaded as type 4, and progress is reported through
	 * mUploadListener.
	 */
	private void upLoadPic(boolean reUpload) {
		if (reUpload) {
			sendChangeState(200977);
		}
		setupUploadView();
		try {
			FileUploadManager
					.getInstance()
					.listener(mUploadListener)
					.builder(
							new FileUploadManager.Builder()
									.context(mContext)
									.path(mMomentPublishProperty
											.getUploadPath())
									.uploadType(4).build()).uploadBackground();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the channel from the server. On success with at least one entry, the first entry
	 * replaces the current channel and id. The header is then redrawn, a cached publish is
	 * restored and listeners get CHANNEL_UPDATE_ACTION. If the channel has an announcement, its
	 * popup is shown after 500 ms. Finally the filter buttons are rebound and the channel is
	 * stored for the next start.
	 */
	private void updateChannel() {
		ChannelRequest.getInstance().getChannel(this.mChannelId,
				new RequestManager.RequestListener<ChannelList>() {

					@Override
					public void onError(String info, String url, int arg2) {
						ToastUtils.showToast(mContext, info);
					}

					@Override
					public void onRequest() {
						super.onRequest();
					}

					@Override
					public void onSuccess(ChannelList response, String url,
										  int arg2, Class arg3) {
						// Code 0 with an empty list counts as a failure, as does any non-zero
						// code.
						if (response.getCode() == 0 && response.getData().size() > 0) {
							mChannel = response.first();
							mChannelId = mChannel.getChannelId();
							refreshChannelInfo();
							getMomentPublishState();
							if(mChannel.getAnnounce() != null) {
                                publishNotice.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showNoticePopupWindow();
                                    }
                                }, 500);
                            }
							channelTitle.setText(mChannel!= null? mChannel.getSubject():"主题");
							EventBus.getDefault()
									.post(new ChannelEvent(
											"android.intent.action.CHANNEL_UPDATE_ACTION"));
                            bindFilterListener();
                            ObjectDBOperator.getInstance().putChannel(mChannel);
						}
						else {
							ToastUtils.showToast(mContext, "获取主题信息失败");
						}
					}
				});
	}

	public Channel getChannel() {
		return mChannel;
	}

	public String getChannelId() {
		return mChannelId;
	}

	/**
	 * The back arrow acts like the back key. The menu items open channel info, the QR code screen,
	 * sharing or the notice popup; the first three do nothing without a loaded channel. Returning
	 * false leaves the click unconsumed.
	 */
	@Override
	protected void initActionBar() {
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if(menuItem.getItemId() == R.id.action_channel_info) {
					if(mChannel != null) {
	                    Bundle bundle = new Bundle();
	                    bundle.putString("channel", Utils.json(mChannel));
	                    SysApplication.startActivity(mContext, ChannelInfoActivity.class, bundle);
					}
                }
                else if(menuItem.getItemId() == R.id.action_qrcode) {
					if(mChannel != null) {
						Bundle bundle = new Bundle();
						bundle.putString("channelId", mChannel.getChannelId());
						SysApplication.startActivity(mContext, QRCodeActivity.class, bundle);
					}
				}
				else if(menuItem.getItemId() == R.id.action_share) {
                    if(mChannel != null) {
	                    Bundle bundle = new Bundle();
	                    bundle.putString("content", Utils.json(mChannel));
	        			bundle.putString("type", ShareActivity.ShareType.CHANNEL.name());
	        			Intent intent = new Intent(mContext, ShareActivity.class);
	        			intent.putExtras(bundle);
	        			startActivity(intent);
                    }
                }
                else if(menuItem.getItemId() == R.id.action_notice) {
                    showNoticePopupWindow();
                }
                return false;
            }
        });
	}

	/**
	 * Runs after initViews, and again from onNewIntent for a new channel. Converts the title
	 * sizes, attaches the drag listener after 300 ms, restores a cached publish, and draws what is
	 * known now before asking the server.
	 */
	@Override
	protected void initEvents() {
		SysApplication.getInstance().removeActivity(
				CreateChannelTagsActivity.class.getName());
		floatTitleSize = ToolUtils.dpToPx(mContext, 18);
		floatTitleSizeLarge = ToolUtils.dpToPx(mContext, 16);
		floatTitleLeftMargin = ToolUtils.dpToPx(mContext, 38);
		topViewHeightOffset = ToolUtils.dpToPx(mContext, 26);

		mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dragLayout
                        .listener(new DragTopLayout.SimplePanelListener() {

                            @Override
                            public void onSlidingProperty(float alpha,
                                                          float drag, float centerY,
                                                          float finalSize) {
                                try {
                                    // Because size is drag minus offenY, the test below is true
                                    // when centerY is under offenY (5/3 of finalSize), and ratio1
                                    // equals (offenY - centerY) / (offenY - finalSize). With
                                    // finalSize 60 and centerY 80: offenY is 100, ratio1 is 0.5
                                    // and the toolbar text alpha is 0.75. At centerY 100 or more,
                                    // the title moves back into the header.
                                    float offenY = 2 * finalSize / 3 + finalSize;
                                    float size = drag - offenY;
                                    channelTitle
                                            .setPivotX(channelTitle
                                                    .getLeft()
                                                    + channelTitle
                                                    .getPaddingLeft());
                                    // ratio is 18/16 = 1.125, so the scale runs from 1 at alpha 0
                                    // to 1.125 at alpha 1. The title shifts right by 38 dp at
                                    // alpha 0 and not at all at alpha 1.
                                    float ratio = floatTitleSize
                                            / floatTitleSizeLarge;
                                    channelTitle
                                            .setTranslationX(floatTitleLeftMargin * (1 - alpha));
                                    channelTitle.setScaleX(1 - ((1 - ratio) * alpha));
                                    channelTitle.setScaleY(1 - ((1 - ratio) * alpha));
                                    float ratio1 = (drag - centerY - size)
                                            / (drag - finalSize - size);
                                    if ((drag - centerY) > size) {
                                        toolbarTitle.setText(mChannel.getSubject());
                                        channelTitle.setVisibility(View.INVISIBLE);
                                    } else {
                                        toolbarTitle.setText("");
                                        channelTitle.setVisibility(View.VISIBLE);
                                    }
                                    // Only the toolbar's TextView children fade. With ratio1 at 0
                                    // they sit at alpha 0.25, and they reach full opacity at
                                    // ratio1 0.75.
                                    for (int i = 0; i < toolbar.getChildCount(); i++) {
                                        if (toolbar.getChildAt(i) instanceof TextView) {
                                            toolbar.getChildAt(i).setAlpha(
                                                    Math.min(1f, 0.25f + ratio1));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // ratio 0 gives a fully opaque default colour, and ratio 1 gives a
                            // transparent toolbar.
                            public void onSliding(float ratio) {
                                toolbar.setBackgroundColor(ScrollUtils
                                        .getColorWithAlpha(1 - ratio,
                                                getResources().getColor(
                                                        R.color.default_color)));
                            }
                        });
            }
        }, 300);
		editorHintLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editorHintLayout.setVisibility(View.GONE);
			}
		});
		// Drawing first shows the intent or stored channel at once; updateChannel redraws when the
		// server answers.
		refreshChannelInfo();
		updateChannel();
		getMomentPublishState();
	}

	@Override
	protected void initViews() {
		initViews(getIntent());
	}

	/**
	 * Three requests land here: 2 from the moment image picker, REQUEST_CHANNEL_BACKGROUND from
	 * the admin background picker, and 1417 from the city chooser. In both picker cases, only the
	 * first selected path is used.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				try {
					ArrayList<String> imageFileList = data
							.getStringArrayListExtra("select_result");
					if (imageFileList != null && !imageFileList.isEmpty()) {
						Intent intent = new Intent(mContext,
								ImageAccessoryActivity.class);
						intent.putExtra("path", imageFileList.get(0));
						intent.putExtra("channel", Utils.json(mChannel));
						SysApplication.startActivity(mContext, intent);
					} else {
						ToastUtils.showToast(mContext,
								getString(R.string.crop__pick_error));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		else if(requestCode == REQUEST_CHANNEL_BACKGROUND) {
			if (resultCode == RESULT_OK) {
				ArrayList<String> backgroundFile = data
						.getStringArrayListExtra("select_result");
				if (backgroundFile != null && !backgroundFile.isEmpty()) {
					setChannelBackground(backgroundFile.get(0));
				} else {
					ToastUtils.showToast(mContext,
							getString(R.string.crop__pick_error));
				}
			}
		}
		else if (requestCode == 1417) {
			try {
				if (resultCode == RESULT_OK) {
					String name = data.getStringExtra("content");
					String code = data.getStringExtra("city_code");
					Channel.ChooseFilter chooseFilter = getChooseFilter();
					// The nationwide result clears only the city code and leaves the dialog items
					// as they are. Any other city is stored with its name and marks the other
					// item.
					if (name.equals("nationwide")) {
						chooseFilter.setCityCode(null);
					} else {
						chooseFilter.setCityCode(code);
						chooseFilter.setCityName(name);
						mAllView.setSelected(false);
						mLocalCityView.setSelected(false);
						mOtherView.setSelected(true);
					}
					mChannel.setChooseFilter(chooseFilter);
				} else {
					// A cancelled chooser unmarks the other item.
					mOtherView.setSelected(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Before leaving, a publish still pending in mRequestMap is written into
	 * mMomentPublishProperty and cached. getMomentPublishState can then show it on a later visit
	 * to this channel.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (mRequestMap != null) {
			mMomentPublishProperty.parseRequestMap(mRequestMap);
			AppCache.instance().setPublishMomentProperty(Utils.json(mMomentPublishProperty));
		}
	}

	/**
	 * ButterKnife.inject must come after setContentView and before the init steps, which all touch
	 * injected views. parserIntent must come before initViews, which needs the channel id to load
	 * the stored copy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel);
		ButterKnife.inject(this);
		EventBus.getDefault().register(this);
		parserIntent();
		initViews();
		initActionBar();
		initEvents();
	}

	/**
	 * Unregisters from EventBus, matching the register in onCreate, and removes this activity from
	 * the application's list.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysApplication.getInstance().removeActivity(
				ChannelActivity.class.getName());
		EventBus.getDefault().unregister(this);
	}

	/**
	 * When another screen asks for a reload, this calls updateChannel.
	 */
	public void onEventMainThread(MessageEvent messageEvent) {
		if ("android.intent.action.CHANNEL_UPDATE_ACTION".equals(messageEvent
				.getEventType())) {
			updateChannel();
		}
	}

	/**
	 * Handles publish events from this activity and from elsewhere. A successful image upload
	 * feeds the result into the form and publishes. A state update is applied and redrawn. The
	 * MOMENT_PUBLISH_ACTION branch does nothing.
	 */
	public void onEventMainThread(MomentEvent momentEvent) {
		Logger.log(momentEvent.getEventType() + "  " + momentEvent.getValues());
		if ("android.intent.action.MOMENT_IMAGE_UPLOAD_SUCCESS_ACTION".equals(momentEvent
				.getEventType())) {
			setRequestMapUpImage(momentEvent.getInfo());
			publish();
		} else if ("android.intent.action.MOMENT_PUBLISH_ACTION"
				.equals(momentEvent.getEventType())) {
		} else if ("android.intent.action.MOMENT_PUBLISH_STATE_UPDATE_ACTION"
				.equals(momentEvent.getEventType())) {
			mMomentPublishProperty.setState(momentEvent.getValues());
			setupUploadView();
		}
	}

	/**
	 * Handles both header buttons by id. Publishing a moment hides the editor hint and, unless the
	 * channel is blocked, opens the picker for one filtered image under request 2. The notice
	 * button opens the notice editor when no announcement exists; otherwise it asks whether to
	 * view the existing one.
	 */
	@OnClick( { R.id.publish_moment, R.id.publish_notice })
	public void onImageSelect(View v) {
		if(v.getId() == R.id.publish_moment) {
			editorHintLayout.setVisibility(View.GONE);
			if(mChannel!= null && mChannel.getBlock() != null && mChannel.getBlock().getIsBlocked() == 1) {
				ToastUtils.showToast(mContext, mChannel.getBlock().getMsg());
			}
			else {
				Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);
				intent.putExtra("select_count_mode", 0);
				intent.putExtra("image_filter", true);
				startActivityForResult(intent, 2);
			}
		}
		else {
			if(mChannel.getAnnounce() == null) {
				Bundle bundle = new Bundle();
				bundle.putString("channel", Utils.json(mChannel));
				SysApplication.startActivity(mContext, ChannelNoticePublishActivity.class, bundle);
			}
			else {
				DialogWrapper dialog = new DialogWrapper(mContext);
				dialog.title("提示").message(getString(R.string.channel_has_exist_notice_hint))
				.positiveText(getString(R.string.ok))
				.negativeText(getString(R.string.cancel))
						.callback(new DialogWrapper.ButtonCallback() {
						@Override
						public void onPositive() {
							Bundle bundle = new Bundle();
							bundle.putString("channel", Utils.json(mChannel));
							SysApplication.startActivity(mContext, ChannelAnnounceActivity.class, bundle);
						}
					}).show();
			}
		}
	}

	/**
	 * Only a parsed channel with a different id rebuilds the screen and reruns initEvents.
	 * Otherwise, an uploadPath extra starts an upload right away, and the final setupFromIntent
	 * covers the remaining cases.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Channel channel = Utils.parse(intent.getStringExtra("channel"),
				Channel.class);
		// The new channel's id is compared with the current channel id, and the views are rebuilt
		// only when they differ. Publish extras are read from the intent in every case.
		if (channel != null && !mChannelId.equals(channel.getChannelId())) {
			mChannel = channel;
			mChannelId = channel.getChannelId();
			if (mChannel == null && ToolUtils.isEmpty(mChannelId)) {
				return;
			}
			Channel lastChannel = ObjectDBOperator.getInstance().getChannel(mChannelId);
			if(lastChannel != null) {
				mChannel = lastChannel;
			}
			initViews(intent);
			initEvents();
		} else if (!ToolUtils.isEmpty(intent.getStringExtra("uploadPath"))) {
			// The views stay, so the image upload that initViews would start is started here.
			setupFromIntent(intent);
			upLoadPic(false);
			return;
		}
        setupFromIntent(intent);
	}

	/**
	 * Sends the form once it has an images entry; the request carries PUBLISH_ACTION_TAG so delete
	 * can cancel it. A network error broadcasts 69905 and caches the publish. Any server answer
	 * sets the bar to 100 and broadcasts 135441, which clears the pending publish, and then
	 * reports by code. Code 0 posts MOMENT_PUBLISH_SUCCESS_ACTION, 71004 shows the message in a
	 * dialog, and other codes show it as a toast.
	 */
	public void publish() {
		if (mRequestMap == null || ToolUtils.isEmpty(mRequestMap.get("images")
				)) {
			return;
		}
		MomentRequest.getInstance().publishMoment(mRequestMap,
				PUBLISH_ACTION_TAG, 0, new RequestManager.RequestListener<MomentList>() {
                    @Override
                    public void onError(String info, String url, int key) {
                        ToastUtils.showToast(mContext, info + " 动态发布失败");
                        sendChangeState(69905);
                        AppCache.instance().setPublishMomentProperty(Utils.json(mMomentPublishProperty));
                    }

                    @Override
                    public void onRequest() {
                    }

                    @Override
                    public void onSuccess(MomentList response, String url, int key, Class clazz) {
						Logger.log("onSuccess " + Thread.currentThread().getId());
						numberbar.setProgress(100);
						sendChangeState(135441);
						if (response.getCode() == 0) {
							ToastUtils.showToast(mContext, "动态发布成功");
							EventBus.getDefault().post(
									new MomentEvent(
											"android.intent.action.MOMENT_PUBLISH_SUCCESS_ACTION"));
						} else if(response.getCode() == 71004) {
                            // The dialog is skipped when the activity is finishing, since the
                            // answer can arrive after the screen was left.
                            if(!isFinishing()) {
                                DialogWrapper dialog = new DialogWrapper(mContext);
                                dialog.title(R.string.prompt).message(response.getMessage()).positiveText("确定").show();
                            }
                        }
						else {
							ToastUtils.showToast(mContext,
									response.getMessage());
						}
					}
				});
	}

	/**
	 * Serves the header pages straight from mPageHeadViews. Each page's key object is the view
	 * itself, so isViewFromObject compares identity and destroyItem removes that same view.
	 */
	public class HeadAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPageHeadViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mPageHeadViews.get(position));
			return mPageHeadViews.get(position);
		}
	}
}
