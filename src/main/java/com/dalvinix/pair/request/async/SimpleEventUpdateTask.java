/*
 * Refreshes one event in a timeline. It reads the stored copy, sends that copy's mtime with the
 * request ("0" when nothing is stored), merges the response into the stored copy, saves it and
 * tells the UpdateListener whether a partial or full update happened. Every outcome goes through
 * the listener, so it must be non-null.
 */
package com.dalvinix.pair.request.async;

import com.android.http.RequestManager;
import com.dalvinix.core.model.common.Event;
import com.dalvinix.core.model.common.EventList;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.request.api.EventRequest;

public class SimpleEventUpdateTask {

	private UpdateListener updateListener;
	private Event mEvent;

	private SimpleEventUpdateTask(UpdateListener updateListener) {
		this.updateListener = updateListener;
	}

	public static SimpleEventUpdateTask newInstance(UpdateListener updateListener) {
		return new SimpleEventUpdateTask(updateListener);
	}

	public void update(String eventId, String timeline) {
		mEvent = ObjectDBOperator.getInstance().getEvent(eventId, timeline);
		// "0" is sent when no local copy exists.
		String time = "0";
		if (mEvent != null) {
			time = mEvent.getMtime();
		}
		EventRequest.getInstance().getEventInfo(timeline, eventId, time, new RequestManager.RequestListener<EventList>() {

			@Override
			public void onRequest() {

			}

			@Override
			public void onError(String errorMsg, String exceptionMsg, int errorType) {
				updateListener.error(errorMsg);

			}

			@Override
			public void onSuccess(EventList result, String oriMsg, int errorCode, Class<EventList> dataClass) {
				if (result != null && result.getCode() == 0 && result.getData().size() > 0 && AppCache.instance().isLogged()) {
					Event event = result.getData().get(0);
					boolean isUseCache = result.isUseCache();
					if (!isUseCache) {
						// On a fresh response the new event replaces the stored one but keeps the
						// stored member list.
						if (event != null && mEvent != null) {
							event.setMembers(mEvent.getMembers());
						}
						mEvent = event;
					} else {
						// On a cached response only these fields are copied onto the stored event,
						// and everything else stays as saved. With no stored copy, mEvent stays
						// null and failure is reported.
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
					}
					// A pair whose paired user is not yet set is initialised with the current
					// user's uid before saving.
					if (mEvent != null && mEvent.getMyPair() != null && mEvent.getMyPair().getPairedUser() == null) {
						mEvent.getMyPair().initPair(AppCache.instance().getCurUser().getUid());
					}
					if (mEvent == null) {
						updateListener.failure("更新失败");
					} else {
						ObjectDBOperator.getInstance().putEvent(mEvent);
						// partUpdate means fields were merged into the stored event, and
						// fullUpdate means it was replaced. Both pass an empty string.
						if (isUseCache) {
							updateListener.partUpdate("");
						} else {
							updateListener.fullUpdate("");
						}
					}
					return;
				}
				// failure covers a null result, a non-zero code, empty data or a logged-out state.
				// error is used only for request errors.
				updateListener.failure("更新失败");
			}

		});
	}

	public static interface UpdateListener<T> {
		void partUpdate(T result);

		void fullUpdate(T result);

		void failure(String msg);

		void error(String msg);
	}

}
