/*
 * Refreshes one event for a pair uid from the server and stores it. The three factories choose how
 * results are reported: Handler messages with caller-chosen what codes, a pending XMessage handed
 * to MessageManager, or an EventBus post of the event type. update reads the stored event to send
 * its mtime, then merges the reply. A cached reply copies only relation fields onto the stored
 * event, while a fresh reply replaces it but keeps the stored members. The event is saved before
 * any notification is sent.
 */
package com.dalvinix.pair.request.async;

import android.os.Handler;

import com.android.http.RequestManager;
import com.dalvinix.core.model.common.Event;
import com.dalvinix.core.model.common.EventList;
import com.dalvinix.core.model.im.XMessage;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.im.manager.MessageManager;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.request.api.EventRequest;
import com.dalvinix.pair.util.Logger;

import de.greenrobot.event.EventBus;

public class EventUpdateTask {
	private static final String TAG = EventUpdateTask.class.getSimpleName();
	private Event mEvent;
	private String mEventType;
	private Handler mHandler;
	private XMessage mMessage;
	/**
	 * mUpdateWhat, mUpdateRelationWhat and mUpdateFailWhat are only used when mHandler is set.
	 * They tell the caller whether the update was full, relation-only, or failed.
	 */
	private int mUpdateWhat;
	private int mUpdateRelationWhat;
	private int mUpdateFailWhat;

	private EventUpdateTask(Handler handler, int updateWhat,
			int updateRelationWhat, int updateFailWhat) {
		this.mHandler = handler;
		this.mUpdateWhat = updateWhat;
		this.mUpdateRelationWhat = updateRelationWhat;
		this.mUpdateFailWhat = updateFailWhat;
	}
	private EventUpdateTask(XMessage message) {
		this.mMessage = message;
		

	}
	private EventUpdateTask(String eventType) {
		this.mEventType = eventType;
		

	}

	public static EventUpdateTask newInstance(Handler handler,
			int updateWhat, int updateRelationWhat, int updateFailWhat) {
		return new EventUpdateTask(handler, updateWhat,
				updateRelationWhat, updateFailWhat);
	}
	public static EventUpdateTask newInstance(XMessage message) {
		return new EventUpdateTask(message);
	}

	public static EventUpdateTask newInstance(String eventType) {
		return new EventUpdateTask(eventType);
	}
	
	/**
	 * Only the Handler and message modes report failure, so a task built from an event type fails
	 * without any signal.
	 */
	private void updateFail() {
		if (mHandler != null) {

			mHandler.sendEmptyMessage(mUpdateFailWhat);
		}
		if (mMessage != null) {
			Logger.logWithTag(TAG, "failed to update event by message");
		}
	}

	public void update(String eventUid, String myPairUid) {
		mEvent = ObjectDBOperator.getInstance().getEvent(eventUid,
				myPairUid);
		// With no stored event the request carries "0" as mtime.
		String mtime = mEvent != null ? mEvent.getMtime() : "0";
		EventRequest.getInstance().getEventInfo(myPairUid, eventUid, mtime, new RequestManager.RequestListener<EventList>() {
			
			@Override
			public void onSuccess(EventList response, String method, int requestType,
					Class<EventList> cls) {
				
				
				if (response == null
						|| response.getCode() != 0
						|| response.getData().size() <= 0
						|| !AppCache
								.instance().isLogged()) {
					updateFail();
					return;
				}
				
				Event event = response.getData().get(0);
				// If the reply is cached and nothing is stored, mEvent stays null and the task
				// fails below.
				if(response.isUseCache()){
					// a cached response only refreshes the relation fields of the stored event
					if (mEvent != null && event != null) {
						mEvent.setJoinStatus(event.getJoinStatus());
						mEvent.setPairedCount(event.getPairedCount());
						mEvent.setPairingCount(event.getPairingCount());
						mEvent.setShareLink(event.getShareLink());
						mEvent.setLinkOpen(event.getLinkOpen());
						mEvent.setLink(event.getLink());
						mEvent.setMyPair(event.getMyPair());
						mEvent.setIdentityOpen(event.getIdentityOpen());
					}
				}else {
					// The fresh event replaces the stored one as a whole, so the stored member
					// list is copied onto it first. Otherwise the list would be lost on save.
					if(event != null && mEvent != null){
						event.setMembers(mEvent.getMembers());
					}

					mEvent = event;
				}

				if (mEvent == null) {
					updateFail();
				} else {
					// initPair with the current user's uid runs only when a pair exists but has no
					// paired user yet.
					if (mEvent.getMyPair()!=null&&mEvent.getMyPair().getPairedUser() == null) {
						mEvent.getMyPair().initPair(AppCache.instance()
								.getCurUser().getUid());
					}
					// The event is saved before the handler, message and bus are notified, so
					// receivers that read it back from the database see the new data.
					ObjectDBOperator.getInstance().putEvent(mEvent);
					if (mHandler != null) {
						// A cached reply sends mUpdateRelationWhat and a fresh one sends
						// mUpdateWhat, so the caller can tell a relation-only refresh from a full
						// one.
						if (response.isUseCache()) {
							mHandler.sendEmptyMessage(mUpdateRelationWhat);
						} else {
							mHandler.sendEmptyMessage(mUpdateWhat);
						}
					}
					
					if (mMessage != null) {
						MessageManager.getInstance().dowithMessage(mMessage);
					}

					if (mEventType != null) {
						EventBus.getDefault().post(new MessageEvent(mEventType));
					}
					
				}
			}
			
			@Override
			public void onRequest() {
				
			}
			
			@Override
			public void onError(String error, String method, int requestType) {
				updateFail();
			}
		});
	}

}
