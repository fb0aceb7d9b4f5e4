/*
 * Shows the people who signed up for one event as a paged grid, with a bottom button that either
 * signs the current user up or moves on to the event's matching screen. onCreate runs initViews,
 * which finds the views and calls loadEvent; loadEvent resolves the event from intent extras and
 * the local object store, seeds the grid with cached members and requests page 1. initViews then
 * attaches the adapter and reads the paired state. Response handlers, grid clicks and event-bus
 * messages later update the shared applicants list, page counter, count and button text.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.dalvinix.core.model.common.Event;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.common.UserList;
import com.dalvinix.core.model.im.SystemPairedMessage;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.db.MessageDBOperator;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.request.api.EventRequest;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.ui.views.dialog.DialogHelper;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.ui.adapter.ShowUsersAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class EventApplicantsActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private String eventId;
	private String eventSource;
	private TextView emptyView;
	private GridView gridView;
	Button joinButton;
	private Toolbar toolbar;
	boolean showMatch;
	/**
	 * Last page number asked of the server: 0 before any load, 1 for the first page. It is raised
	 * before each request and lowered again on failure.
	 */
	int pageIndex = 0;
	TextView applicantCountView;
	/**
	 * Total reported by the server's count, or that total plus one after a successful join. It is
	 * not the size of the applicants list, and it decides both the button label and the click
	 * path.
	 */
	int applicantCount;
	List<User> applicants = new ArrayList<User>();
	ShowUsersAdapter applicantAdapter;
	Event event;
	View bottomBar;
	/**
	 * Null means no paired message is stored for this event, which drives the label choice between
	 * the two texts.
	 */
	private SystemPairedMessage pairedMessage;

	private void loadEvent() {
		eventId = getIntent().getStringExtra("event_id");
		eventSource = getIntent().getStringExtra("event_source");
		String json = getIntent().getStringExtra("event");
		showMatch = getIntent().getBooleanExtra("showMatch", true);
		// An id with a source, or a full event JSON, is enough to continue. For example, an id
		// with no source and no JSON ends the screen.
		if ((eventId == null || eventSource == null) && json == null) {
			ToastUtils.show(context, "获取活动信息失败");
			finish();
			return;
		}
		// Kept hidden until the first page answers and decides whether the bar shows at all; this
		// is why initViews looks up the bar before calling this method.
		bottomBar.setVisibility(View.INVISIBLE);

		if (json != null) {
			event = Utils.parse(json, Event.class);
			eventId = event.getId();
			eventSource = event.getSource();
		}
		// A stored copy, when found, replaces the event parsed from the intent, so the local store
		// takes precedence.
		Event e = ObjectDBOperator.getInstance().getEvent(eventId, eventSource);
		if (e != null) {
			event = e;
		}

		if (event != null && event.getMembers() != null) {
			applicants.addAll(event.getMembers());
		}
		// Moves from 0 to 1, so the cached members show at once and the page 1 request then
		// replaces them.
		++pageIndex;
		loadApplicants();
	}

	private void refreshPairedState() {
		pairedMessage = MessageDBOperator.getInstance().getEventPairedMessage(eventId, eventSource);

		joinButton.setText(pairedMessage == null ? "搭伴一起去" : "已搭伴");
	}

	// forward event match activity
	final void openEventMatch() {
		Intent intent = new Intent(context, EventMatchActivity.class);
		// The match screen gets the event as JSON, and this screen closes behind it.
		intent.putExtra("event", Utils.json(event));
		startActivity(intent);
		finish();
	}

	// join event sign up
	final void joinEvent() {
		EventRequest.getInstance().joinEvent(eventSource, eventId, new RequestManager.RequestListener() {

			void handleJoinResponse(JSONData response, String rawData,
					int requestID, Class modelClass) {
				DialogHelper.closeProgress();
				// Only response code 31003 counts as success; any other code in a delivered
				// response shows the failure toast.
				if (response.getCode() == 31003) {
					ToastUtils.show(context, "报名成功");
					// The local event, its member list, the grid and the counter are all updated
					// here without reloading from the server. The event is then saved and
					// announced on the bus so other screens can update their join state.
					event.setJoinStatus(2);
					event.setPairingCount(event.getPairingCount() + 1);
					if (event.getMembers() == null) {
						List<User> members = new ArrayList<User>();
						members.add(AppCache.instance().getCurUser());
						event.setMembers(members);
					} else {
						event.getMembers().add(AppCache.instance().getCurUser());
					}
					applicants.add(AppCache.instance().getCurUser());
					applicantAdapter.notifyDataSetChanged();
					++applicantCount;
					applicantCountView.setText(applicantCount
							+ "人已报名");
					ObjectDBOperator.getInstance().putEvent(event);
					EventBus.getDefault().post(
							new MessageEvent(
									"android.intent.action.UPDATE_EVENT_JOIN_STATE_ACTION"));
					// Counting the current user, more than one applicant means someone is
					// available to pair with. For example, a count of 1 before joining becomes 2,
					// which opens matching and closes this screen.
					if (applicantCount > 1) {
						openEventMatch();
					} else {
						//用户完成报名，但是没人和他搭伴，现把加入按钮改成「搭伴一起去」，而不是「报名」
						joinButton.setText("搭伴一起去");
					}
				} else {
					ToastUtils.show(context, "报名失败");
				}
			}

			@Override
			public void onError(String msg, String rawData, int requestID) {
				ToastUtils.show(context, msg);
				DialogHelper.closeProgress();
			}

			@Override
			public void onRequest() {
				DialogHelper.showProgress(context, "正在报名");
			}

			@Override
			public void onSuccess(Object response, String rawData,
					int requestID, Class modelClass) {
				handleJoinResponse((JSONData) response, rawData, requestID,
						modelClass);
			}

		});
	}

	// load event applicants
	private void loadApplicants() {
		EventRequest.getInstance().getEventMembers(eventSource, eventId, "0",
				pageIndex, new RequestManager.RequestListener() {
					// Snapshot of pageIndex taken when the request starts, so the handler knows
					// which page this answer belongs to even if pageIndex has moved since.
					int requestedPage;

					void handleApplicantsResponse(UserList response,
							String rawData, int requestID, Class modelClass) {
						if (response.getCode() == 0) {
							// The first page replaces the list, including cached members that
							// loadEvent added, and refreshes the stored event's member list. Later
							// pages are appended.
							if (requestedPage == 1) {
								applicants.clear();
								if (event != null) {
									event.setMembers(response.getData());
									ObjectDBOperator.getInstance().putEvent(event);
								}
							}
							if (response.getData() != null)
								applicants.addAll(response.getData());

							applicantCountView.setVisibility(View.VISIBLE);
							applicantCount = response.getCount();
							applicantCountView.setText(applicantCount
									+ "人已报名");
							if (showMatch) {
								bottomBar.setVisibility(View.VISIBLE);
								// An existing pair wins; otherwise a zero count asks the user to
								// sign up, and any other count offers pairing.
								joinButton.setText(pairedMessage != null ? "已搭伴"
										: applicantCount == 0 ? "报名"
										: "搭伴一起去");
							} else {
								bottomBar.setVisibility(View.GONE);
							}
							applicantAdapter.notifyDataSetChanged(response.isHasMore());

							DialogHelper.closeProgress();
						} else {
							DialogHelper.closeProgress();
							// A failed page rolls the counter back so tapping "more" asks for the
							// same page again. Page 1 is never lowered to 0.
							if (pageIndex > 1) {
								pageIndex--;
							}
							ToastUtils.show(context, "加载失败");
						}
					}

					@Override
					public void onError(String msg, String rawData,
							int requestID) {
						DialogHelper.closeProgress();
						if (pageIndex > 1) {
							pageIndex--;
						}
						ToastUtils.show(context, msg);
					}

					@Override
					public void onRequest() {
						requestedPage = pageIndex;
						DialogHelper.showProgress(context, "正在加载");
					}

					@Override
					public void onSuccess(Object response, String rawData,
							int requestID, Class modelClass) {
						handleApplicantsResponse((UserList) response, rawData,
								requestID, modelClass);
					}

				});
	}

	@Override
	protected void initViews() {
		toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		toolbar.setNavigationIcon(R.drawable.back_btn_selector);
		toolbar.setTitle("报名的人");
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		joinButton = (Button) findViewById(R.id.join_btn);
		bottomBar = findViewById(R.id.bottom_bar);
		emptyView = (TextView) findViewById(android.R.id.empty);
		gridView = (GridView) findViewById(R.id.fragment_event_applicants_gridView);
		applicantCountView = (TextView) findViewById(R.id.fragment_event_applicants_number);
		loadEvent();
		// Wraps the same list instance that the loaders fill, so notifyDataSetChanged alone
		// redraws the grid.
		applicantAdapter = new ShowUsersAdapter(context, applicants);
		gridView.setAdapter(applicantAdapter);
		gridView.setEmptyView(emptyView);
		refreshPairedState();
	}

	@Override
	protected void initEvents() {
		// Paired with the unregister in onDestroy; the bus then delivers MessageEvent posts to
		// onEventMainThread.
		EventBus.getDefault().register(this);
		gridView.setOnItemClickListener(this);
		joinButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == joinButton && event != null) {
			// With no applicants the user signs up directly. Otherwise a join status of 0 first
			// asks for confirmation before signing up, and any other status goes straight to
			// matching.
			if (applicantCount == 0) {
				joinEvent();
			} else {
				if (event.getJoinStatus() == 0) {
					new DialogWrapper(context).title("提示").message("报名之后才可以和小伙伴搭伴一起去，你要报名吗？")
							.positiveText("确定").negativeText("取消").callback(new DialogWrapper.ButtonCallback() {

								@Override
								public void onPositive() {
									joinEvent();
								}
							}).show();
				} else {
					openEventMatch();
				}
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_event_applicants);
		initViews();
		initEvents();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * The greenrobot EventBus calls this on the main thread because of the method name. Only the
	 * paired-state action re-reads the stored paired message; other types are just logged.
	 */
	public void onEventMainThread(MessageEvent event) {
		Logger.log("EventInfo  MessageEvent  " + event.getEventType() + "   " + event.getInfo());
		if ("android.intent.action.UPDATE_EVENT_PAIRED_ACTION".equals(event.getEventType())) {
			refreshPairedState();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter's extra "more" cell loads the next page. The size check keeps other
		// positions from indexing past the loaded users.
		if (applicantAdapter.isMoreItem(position)) {
			++pageIndex;
			loadApplicants();
		} else if (position < applicants.size()) {
			User user = applicantAdapter.getItem(position);
			if (user != null) {
				Intent intent = new Intent(context, UserInfoActivity.class);
				intent.putExtra("user", Utils.json(user));
				startActivity(intent);
			}
		}
	}
}
