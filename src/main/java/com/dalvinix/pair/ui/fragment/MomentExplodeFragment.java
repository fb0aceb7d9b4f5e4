/*
 * Shows a paged feed of channels for the current city from AppCache, under two list headers: a
 * recommendation grid and a weekend-pairing card. At setup it binds the last page-1 response saved
 * in the local object database, then after a short delay runs a refresh that requests page 1.
 * Tapping the list footer requests the next page, and every failure path rolls mPage back. Each
 * request ends in onOperateComplete, which stops the spinner, resizes the footer spacer and
 * switches between the empty view and the headers. The weekend card picks one of three layouts
 * from the cached MatchInfo on each resume and on pairing events from EventBus.
 */
package com.dalvinix.pair.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.core.model.common.CityInfo;
import com.dalvinix.core.model.pair.Channel;
import com.dalvinix.core.model.pair.ExplodeChannel;
import com.dalvinix.core.model.pair.ExplodeChannelList;
import com.dalvinix.core.model.pair.Recommend;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.DateUtils2;
import com.dalvinix.pair.util.NetworkUtil;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.im.manager.ServerTimeManager;
import com.dalvinix.pair.model.MatchInfo;
import com.dalvinix.pair.model.PhotoType;
import com.dalvinix.pair.model.RequestResult;
import com.dalvinix.pair.model.Weekends;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.request.api.ChannelRequest;
import com.dalvinix.pair.request.api.EventRequest;
import com.dalvinix.pair.request.api.WishRequest;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.activity.ChannelActivity;
import com.dalvinix.pair.ui.activity.ChannelRecommendListActivity;
import com.dalvinix.pair.ui.activity.ImageInfoActivity;
import com.dalvinix.pair.ui.activity.MatchSuccessActivity;
import com.dalvinix.pair.ui.activity.WeekendMatchActivity;
import com.dalvinix.pair.ui.adapter.ChannelExplodeHeadAdapter;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.avatar.UserHeadView;
import com.dalvinix.pair.ui.views.pullrefresh.VerticalSwipeRefreshLayout;
import com.dalvinix.pair.ui.views.widget.ImageTextLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as the adapter's head and item click listener, registered in initEvents.
 */
public class MomentExplodeFragment extends BaseFragment
		implements ChannelExplodeHeadAdapter.OnExplodeItemClickListener {
	private PullListView mListView;
	private View mDivideView;
	private VerticalSwipeRefreshLayout mRefreshLayout;
	private ViewStub mEmptyViewStub;
	private View mEmptyView;

	private ChannelExplodeHeadAdapter mExplodeAdapter;

	private View mRecommendView;
	private View mWeekendView;
	private SimpleDraweeView mLocalRecommendLayout;
	private SimpleDraweeView mLastRecommendLayout;
    /**
     * Tiles in fixed order: index 0 is the large tile, then recommend01 to recommend03.
     * bindRecommendView styles each tile by its index and binds it to the recommendation at the
     * same index.
     */
    private ArrayList<ImageTextLayout> mRecommendImageLayoutList = new ArrayList<ImageTextLayout>();

	private View mWishLayout;
	private View mMatchLayout;
	private View mUnmatchLayout;

    private SimpleDraweeView mMatchBackground;

	private TextView mMoviesView;
	private TextView mCookiesView;
	private TextView mWeekView;

	private TextView mUnmatchWishView;
	private TextView mUnmatchStatusView;

	private TextView mMatchWishView;

	private UserHeadView mUnmatchUserView;

	private UserHeadView mMatchLeftUserView;
	private UserHeadView mMatchRightUserView;

	/**
	 * Seeded from AppCache in initWeekendView and re-read from the cache in updatePairView and on
	 * pairing events.
	 */
	private MatchInfo mMatchInfo;
	/**
	 * Starts from the cached value and is replaced by the explode-event response in updateWeekend,
	 * which also writes it back to AppCache.
	 */
	private Weekends mWeekends;

	/**
	 * Page of the most recent feed request. A refresh sets it to 1, a footer tap adds one, and
	 * each failure path subtracts one unless it is already 1. For example, a failed page 3 request
	 * leaves 2, so the next footer tap asks for page 3 again.
	 */
	private int mPage;
	/**
	 * Channels accumulated across pages. It is cleared only when a page-1 request succeeds, so a
	 * failed refresh keeps the old list on screen.
	 */
	private List<Channel> mFreshList = new ArrayList<Channel>();

	/**
	 * Status text kept after the first successful wish-status fetch. While it is set,
	 * updateUnmatchLayout reuses it instead of sending another request.
	 */
	private String mWishStatus;

	public MomentExplodeFragment() {
	}

	/**
	 * The city is stored under the "value" argument key. The feed requests themselves take the
	 * city from AppCache.
	 */
	public static MomentExplodeFragment newInstance(String city) {
		MomentExplodeFragment explodeFragment = new MomentExplodeFragment();
		Bundle bundle = new Bundle();
		bundle.putString("value", city);
		explodeFragment.setArguments(bundle);
		return explodeFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The weekend card is rebuilt on every resume because the cached match can change, or fall
		// outside the current week, while the fragment is paused.
		updatePairView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_moment_exploade_list_layout, container,
				false);

		// initViews must run before initEvents, which uses the refresh layout, list view and match
		// background that initViews creates.
		initViews(view);
		initEvents();

		ButterKnife.inject(this, view);
		return view;
	}

	private void initViews(View contentView) {
		mListView = (PullListView) contentView.findViewById(R.id.list_view);
		mListView.setMode(PullListView.Mode.ONLY_FOOTER);
		// Footer spacer that starts at 40dp tall. onOperateComplete switches it between 10dp and
		// 40dp.
		mDivideView = new View(mContext);
		mDivideView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT, ToolUtils.dpToPx(
						mContext, 40)));
		mListView.addFootDivideView(mDivideView);

		mEmptyViewStub = (ViewStub) contentView.findViewById(R.id.empty);
		// Stays null until the first empty result. showEmpty inflates the stub once and after that
		// only toggles visibility.
		mEmptyView = null;

		mRefreshLayout = (VerticalSwipeRefreshLayout) contentView
				.findViewById(R.id.refresh_layout);

		initRecommendView();
		initWeekendView();
	}

	private void initRecommendView() {
		// Inflated without a parent. It becomes a list header only in showEmpty, once the adapter
		// has data.
		mRecommendView = getActivity().getLayoutInflater().inflate(
				R.layout.inflate_head_recommend, null);
		TextView recommendTitle = (TextView) mRecommendView
				.findViewById(R.id.recommend_title);
		// The title shares the trailing-tile listener. Its id is not recommend04, so it opens the
		// recommendation list without the city extra.
		recommendTitle.setOnClickListener(onLastItemClickListener);
		mRecommendImageLayoutList.clear();
		mRecommendImageLayoutList.add((ImageTextLayout) mRecommendView
				.findViewById(R.id.large));
		mRecommendImageLayoutList.add((ImageTextLayout) mRecommendView
				.findViewById(R.id.recommend01));
		mRecommendImageLayoutList.add((ImageTextLayout) mRecommendView
				.findViewById(R.id.recommend02));
		mRecommendImageLayoutList.add((ImageTextLayout) mRecommendView
				.findViewById(R.id.recommend03));
		mLocalRecommendLayout = (SimpleDraweeView) mRecommendView
				.findViewById(R.id.recommend04);
		mLastRecommendLayout = (SimpleDraweeView) mRecommendView
				.findViewById(R.id.recommend05);
	}

	private void initWeekendView() {
        mWeekends = AppCache.instance().getWeekends();
        mMatchInfo = AppCache.instance().getMatchInfo();

		mWeekendView = LayoutInflater.from(mContext).inflate(
				R.layout.view_weekend_head_layout, null);

        mMatchBackground = (SimpleDraweeView) mWeekendView.findViewById(R.id.matchBackgroundView);

		// Cached weekends can be absent. The background then stays empty until updateWeekend
		// succeeds.
		if (mWeekends != null) {
			mMatchBackground.setImageURI(Uri.parse(mWeekends.getBackground()));
		}

		mWishLayout = mWeekendView.findViewById(R.id.wishLayout);
		mMatchLayout = mWeekendView.findViewById(R.id.matchLayout);
		mUnmatchLayout = mWeekendView.findViewById(R.id.unmatchLayout);

		mMoviesView = (TextView) mWeekendView.findViewById(R.id.moviesView);
		mCookiesView = (TextView) mWeekendView.findViewById(R.id.cookiesView);
		mWeekView = (TextView) mWeekendView.findViewById(R.id.weekView);

		mUnmatchWishView = (TextView) mWeekendView
				.findViewById(R.id.unmatchWishView);
		mUnmatchStatusView = (TextView) mWeekendView
				.findViewById(R.id.unmatchStatusView);
		mMatchWishView = (TextView) mWeekendView.findViewById(R.id.matchWishView);

        mUnmatchUserView = (UserHeadView) mWeekendView.findViewById(R.id.unmatchUserView);
        mMatchLeftUserView = (UserHeadView) mWeekendView.findViewById(R.id.leftUserView);
        mMatchRightUserView = (UserHeadView) mWeekendView.findViewById(R.id.rightUserView);

		// Starts the weekend request. All the views above must be bound first because its callback
		// writes into them.
		updateWeekend();
	}

	@Override
	protected void initEvents() {
		mRefreshLayout.setOnRefreshListener(onRefreshListener);

		mExplodeAdapter = new ChannelExplodeHeadAdapter(mContext);

		// Binds the page-1 response saved by the last successful refresh, so the list has content
		// while the new request runs.
		ExplodeChannel channelList = ObjectDBOperator.getInstance().getExplodeChannel();
		if (channelList != null) {
			bindRecommendView(channelList.getRecommend());
			mExplodeAdapter.setChannelList(channelList.getFresh());
		}

		mListView.setAdapter(mExplodeAdapter);

		mListView.setMode(PullListView.Mode.ONLY_FOOTER);
		mListView
				.setOnBottomClickListener(new PullListView.OnBottomClickListener() {
					@Override
					public void onBottomClick(PullListView listView) {
						mPage++;
						updateExplodeMoments(mPage);
					}
				});
		mExplodeAdapter.setHeadClickListener(this);

		// Starts the first refresh 500 ms after setup. It shows the spinner and calls the same
		// listener a pull gesture uses.
		mRefreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				mRefreshLayout.setRefreshing(true);
				onRefreshListener.onRefresh();
			}
		}, 500);

        mMatchBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, WeekendMatchActivity.class));
            }
        });
	}

	private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// A refresh always restarts at page 1. That makes a successful response clear
			// mFreshList and overwrite the saved copy.
			mPage = 1;
			updateExplodeMoments(mPage);
		}
	};

	/**
	 * Runs after every request outcome. When more pages remain the spacer shrinks to 10dp; at the
	 * end of the feed it grows to 40dp. Any exception thrown while updating the views is printed
	 * and ignored.
	 */
	private void onOperateComplete(boolean hasMore) {
		try {
			mListView.onOperateComplete(hasMore);
			mRefreshLayout.setRefreshing(false);
			mDivideView.getLayoutParams().height = hasMore ? ToolUtils.dpToPx(
					mContext, 10) : ToolUtils.dpToPx(mContext, 40);
			mDivideView.requestLayout();
			showEmpty();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showEmpty() {
		// The adapter is empty only when no channels are bound, from either the saved copy or a
		// response.
		boolean emptyView = mExplodeAdapter.isEmpty();
		if (emptyView) {
			if (mEmptyView == null) {
				mEmptyView = mEmptyViewStub.inflate();
			}
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			// The header count guards against adding both headers again on every completed load,
			// since addHeaderView appends a new header each time it is called.
			if (mListView.getHeaderViewsCount() == 0) {
				mListView.addHeaderView(mRecommendView);
				mListView.addHeaderView(mWeekendView);
			}

			if (mEmptyView != null) {
				mEmptyView.setVisibility(View.GONE);
			}
		}
	}

	public void scrollToTop() {
		mListView.scrollToTop();
	}

	/**
	 * Lets the host force a page-1 reload with the spinner visible, using the same path as a pull.
	 */
	public void resetRefreshData() {
		mRefreshLayout.setRefreshing(true);
		onRefreshListener.onRefresh();
	}

	private void updateExplodeMoments(final int page) {
		// Without a current city no request is sent. The list completes with no more pages, and
		// mPage is rolled back as for a failed request.
		CityInfo destCity = AppCache.instance().getCurCityInfo();
		if (destCity == null) {
			onOperateComplete(false);
			if (mPage > 1)
				mPage--;
			return;
		}
		if (NetworkUtil.isNetworkConnected(mContext)) {
			// The page number is sent as a string. City code and name are read at call time, so a
			// city change applies from the next request.
			ChannelRequest.getInstance().getExplodeChannels(
					destCity.getCityCode(), destCity.getName(),
					String.valueOf(page), new RequestManager.RequestListener<ExplodeChannelList>() {
                        @Override
                        public void onRequest() {}

                        @Override
						public void onSuccess(ExplodeChannelList object,
								String tag, int cacheSource, Class targetClass) {
							// Code 0 means success, and only the first element of the response is
							// read. Page 1 replaces the accumulated list and saves that element to
							// the database; later pages append to the list.
							if (object.getCode() == 0) {
								if (page == 1) {
									mFreshList.clear();
									ObjectDBOperator.getInstance().putExplodeChannel(
											object.get(0));
								}
								mFreshList.addAll(object.get(0).getFresh());
								// Recommendations are rebound on every successful page, not only
								// on page 1.
								bindRecommendView(object.get(0).getRecommend());
								mExplodeAdapter.setChannelList(mFreshList);
							} else if (mPage > 1) {
								mPage--;
							}
							onOperateComplete(object.isHasMore());
						}

						@Override
						public void onError(String response, String tag,
								int cacheSource) {
							// The server's error text is shown as a toast, then the list completes
							// with no more pages.
							ToastUtils.showToast(response);
							onOperateComplete(false);
							if (mPage > 1)
								mPage--;
						}
					});
		} else {
			// When offline, a toast is shown and the same rollback as an error is applied.
			ToastUtils.showToast(mContext, "未连接网络");
			onOperateComplete(false);
			if (mPage > 1)
				mPage--;
		}
	}

	/**
	 * Tile 0 gets text size 18 and 14dp bottom padding, tiles 1 and 2 get 15 and 10dp, and later
	 * tiles get 12 and 10dp. Each tile is then bound to the recommendation at its index. With four
	 * tiles and three recommendations, reading index 3 throws, the catch ends the loop, and tiles
	 * 0 to 2 keep their new data while tile 3 keeps its old content.
	 */
	private void bindRecommendView(List<Recommend> recommendList) {
		try {
			for (int i = 0; i < mRecommendImageLayoutList.size(); i++) {
				switch (i) {
				case 0:
					mRecommendImageLayoutList.get(i).setTextSize(18);
					mRecommendImageLayoutList.get(i).setPaddingBottom(
							ToolUtils.dpToPx(mContext, 14));
					break;
				case 1:
				case 2:
					mRecommendImageLayoutList.get(i).setTextSize(15);
					mRecommendImageLayoutList.get(i).setPaddingBottom(
							ToolUtils.dpToPx(mContext, 10));
					break;
				default:
					mRecommendImageLayoutList.get(i).setTextSize(12);
					mRecommendImageLayoutList.get(i).setPaddingBottom(
							ToolUtils.dpToPx(mContext, 10));
					break;
				}

				mRecommendImageLayoutList.get(i).setText(
						recommendList.get(i).getSubject());
				mRecommendImageLayoutList.get(i).setImage(
						recommendList.get(i).getIcon());
				// The badge is visible only for recommendations whose local field is non-empty.
				mRecommendImageLayoutList.get(i).showBadgeView(
						ToolUtils.isEmpty(recommendList.get(i).getLocal()) ? View.GONE
								: View.VISIBLE);
				// The recommendation is stored as the view tag, and the click handler reads it
				// back at click time to get the channel id.
				mRecommendImageLayoutList.get(i)
						.setTag(recommendList.get(i));
				mRecommendImageLayoutList.get(i).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								if (view.getTag() instanceof Recommend) {
									Intent intent = new Intent(mContext,
											ChannelActivity.class);
									intent.putExtra("channelId",
											((Recommend) view.getTag())
													.getChannelId());
									SysApplication.startActivity(mContext,
											intent);
								}
							}
						});

				// Re-layout is requested because the text size and padding may have changed.
				mRecommendImageLayoutList.get(i).requestLayout();
			}
		} catch (Exception e) {
            e.printStackTrace();
        }
		// both trailing tiles show the icon of the last recommendation
		if (!recommendList.isEmpty()) {
			mLocalRecommendLayout.setImageURI(Uri.parse(recommendList.get(recommendList.size() - 1).getIcon()));
			mLastRecommendLayout.setImageURI(Uri.parse(recommendList.get(recommendList.size() - 1).getIcon()));
		}
		// Listeners are attached even when the list is empty, so both trailing tiles stay
		// tappable.
		mLocalRecommendLayout.setOnClickListener(onLastItemClickListener);
		mLastRecommendLayout.setOnClickListener(onLastItemClickListener);
	}

	/**
	 * recommend04 opens the recommendation list with city set to true. Any other source, including
	 * recommend05 and the title, opens it with no extras.
	 */
	private View.OnClickListener onLastItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.recommend04) {
				Intent intent = new Intent(mContext,
						ChannelRecommendListActivity.class);
				intent.putExtra("city", true);
				SysApplication.startActivity(mContext, intent);
			} else {
				SysApplication.startActivity(mContext,
						ChannelRecommendListActivity.class);
			}
		}
	};

	/**
	 * Fetches this week's weekend content for the current city. It does nothing when there is no
	 * city or no network, and ignores errors.
	 */
	private void updateWeekend() {
		CityInfo destCity = AppCache.instance().getCurCityInfo();
		if (destCity == null) {
			return;
		}
		if (NetworkUtil.isNetworkConnected(mContext)) {
			RequestMap params = new RequestMap();
			params.put("city", destCity.getName());
			params.put("cityCode", destCity.getCityCode());
			EventRequest.getInstance().explodeEvent(params,
					new RequestManager.RequestListener<RequestResult.ExplodeEventList>() {
                        @Override
                        public void onRequest() {}

                        @Override
						public void onSuccess(RequestResult.ExplodeEventList object,
											  String tag, int cacheSource, Class targetClass) {
							// Data is used only when the code is 0 and the list is non-empty, and
							// only its first element is read.
							if (object.getCode() == 0 && object.getData().size() > 0) {
								mWeekends = object.getData().get(0).getWeekends();
								// The texts are refreshed now only if the wish layout is showing.
								// Otherwise the new values wait in mWeekends until the next
								// updateWishLayout.
								if (mWishLayout.isShown()) {
									updateWishLayout();
								}
                                // Caches the new weekends so initWeekendView can start from them
                                // next time.
                                AppCache.instance().setWeekends(mWeekends);
								mMatchBackground.setImageURI(Uri.parse(mWeekends.getBackground()));
							}
						}

                        @Override
                        public void onError(String msg, String tag, int type) {

                        }
                    });
		}
	}

	@Override
	public void onHeadClick(View headView, Channel channel) {
		Bundle bundle = new Bundle();
		bundle.putString("channel", Utils.json(channel));
		SysApplication.startActivity(mContext, ChannelActivity.class, bundle);
	}

	@Override
	public void onItemClick(View view, String momentId) {
		try {
			Bundle bundle = new Bundle();
			bundle.putString("momentId", momentId);
			SysApplication.startActivity(mContext, ImageInfoActivity.class,
					bundle);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Chooses one of three states. If there is no cached match, no wish, or a match time outside
	 * the current server week, the cached match is cleared and the wish layout is shown. Otherwise
	 * a match without a pair shows the unmatched layout, and a match with a pair shows the matched
	 * layout.
	 */
	private void updatePairView() {
		mMatchInfo = AppCache.instance().getMatchInfo();
		if (mMatchInfo == null || mMatchInfo.getWish() == null
				|| !DateUtils2.isSameWeek(mMatchInfo.getTime(), ServerTimeManager.getInstance().getServerTime())) {
			AppCache.instance().setMatchInfo(null);
			mMatchLayout.setVisibility(View.GONE);
			mUnmatchLayout.setVisibility(View.GONE);
			mWishLayout.setVisibility(View.VISIBLE);
			updateWishLayout();
		} else {
			if (mMatchInfo.getPair() == null) {
				mMatchInfo.setPair(null);
                AppCache.instance().setMatchInfo(mMatchInfo);
				mMatchLayout.setVisibility(View.GONE);
				mUnmatchLayout.setVisibility(View.VISIBLE);
				mWishLayout.setVisibility(View.GONE);
				updateUnmatchLayout();
			} else {
				mMatchLayout.setVisibility(View.VISIBLE);
				mUnmatchLayout.setVisibility(View.GONE);
				mWishLayout.setVisibility(View.GONE);
				updateMatchLayout();
			}
		}
	}

	/**
	 * Sets the week label. The wish layout shows the server year and its week of year. The other
	 * layouts show weeks since account creation plus one, so a weeksBetween result of 0 reads as
	 * week 1, and a missing creation time also reads as week 1.
	 */
	private void updateWeekCount() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(ServerTimeManager.getInstance().getServerTime());
		// isShown depends on the visibility that updatePairView sets just before calling the
		// layout updates, so that order decides which label appears.
		if (mWishLayout.isShown()) {
			mWeekView.setText(calendar.get(Calendar.YEAR) + "年第"
					+ calendar.get(Calendar.WEEK_OF_YEAR) + "周");
		} else {
			// the account creation time is given in seconds
			String createTime = AppCache.instance().getCurUser().getCtime();
			String weekCount = createTime != null ? String.valueOf(DateUtils2
					.weeksBetween(Long.parseLong(createTime) * 1000, ServerTimeManager.getInstance().getServerTime()) + 1)
					: "1";
			mWeekView.setText("一同度过的第" + weekCount + "周");
		}
	}

	private void updateWishLayout() {
		updateWeekCount();
		if (mWeekends != null) {
			mMoviesView.setText("本周推荐电影：" + mWeekends.getMovies());
			mCookiesView.setText("本周推荐美死：" + mWeekends.getCookies());
		}
	}

	private void updateUnmatchLayout() {
		updateWeekCount();
		mUnmatchUserView.show(AppCache.instance().getCurUser(), PhotoType.Type.SMALL);
		mUnmatchWishView.setText("周末求勾搭（" + mMatchInfo.getWish().getVerb() + "）");
		// A status kept from an earlier fetch is reused; only the first call sends a request.
		if (mWishStatus != null) {
			mUnmatchStatusView.setText(mWishStatus);
		} else {
			initStatus();
		}

	}

	private void updateMatchLayout() {
		updateWeekCount();
		mMatchLeftUserView.show(AppCache.instance().getCurUser(), PhotoType.Type.SMALL);

		mMatchRightUserView.show(mMatchInfo.getPairedUser(), PhotoType.Type.SMALL);

		mMatchWishView.setText("周末求勾搭（" + mMatchInfo.getWish().getVerbs() + "）");

	}

	/**
	 * Requests the status for the current wish id. It relies on mMatchInfo and its wish being
	 * non-null, which updatePairView ensures before it shows the unmatched layout.
	 */
	private void initStatus() {
		RequestManager.RequestListener<RequestResult.StatusList> typeRequestListener = new RequestManager.RequestListener<RequestResult.StatusList>() {
            @Override
            public void onRequest() {}

            @Override
			public void onSuccess(RequestResult.StatusList object,
								  String tag, int cacheSource, Class targetClass) {
                // Drops the response if the host activity is finishing.
                if (mContext.isFinishing()) return;
				if (object.getCode() == 0) {
					if (object.getData().size() > 0) {
						// Only the first status entry is used, and it is kept for later redraws of
						// the unmatched layout.
						mWishStatus = object.getData().get(0).getStatus();
						mUnmatchStatusView.setText(mWishStatus);
					}
				}
			}

            @Override
            public void onError(String msg, String tag, int type) {

            }
        };
		WishRequest.getInstance().getWishStatus(mMatchInfo.getWish().getId(),
				typeRequestListener);
	}

	/**
	 * Both pairing actions re-read the cached match and redraw the card. The success screen opens
	 * only if a pair now exists and this fragment is visible and resumed.
	 */
	public void onEventMainThread(MessageEvent messageEvent) {
		if ("android.intent.action.UPDATE_WEEKEND_PAIRED_ACTION".equals(messageEvent
				.getEventType())
				|| "android.intent.action.QUIT_WEEKEND_PAIRED_BY_MYSELF_ACTION"
						.equals(messageEvent.getEventType())) {
			mMatchInfo = AppCache.instance().getMatchInfo();
			updatePairView();
			if (mMatchInfo != null && mMatchInfo.getPair() != null && !isHidden() && isResumed()) {
                startActivity(new Intent(mContext, MatchSuccessActivity.class));
			}
		} else if ("android.intent.action.AVATAR_CHANGE_ACTION".equals(messageEvent
				.getEventType())) {

		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregistering from the default EventBus when the view is destroyed stops pairing events
		// from reaching the released views.
		EventBus.getDefault().unregister(this);
        ButterKnife.reset(this);
	}
}
