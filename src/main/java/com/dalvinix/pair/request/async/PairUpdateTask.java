/*
 * Asks the server for the current user's pair and syncs it into the MatchInfo held by AppCache. An
 * UPDATE_WEEKEND_PAIRED_ACTION event is posted on EventBus only when the pair actually changes.
 * Request errors are ignored and nothing is returned to the caller, so the outcome shows only
 * through AppCache and that event.
 */
package com.dalvinix.pair.request.async;

import com.android.http.RequestManager;
import com.dalvinix.core.model.common.Pair;
import com.dalvinix.core.model.common.PairList;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.model.MatchInfo;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.request.api.PairRequest;

import de.greenrobot.event.EventBus;

public class PairUpdateTask {

	private PairUpdateTask() {
	}

	public static PairUpdateTask newInstance() {
		return new PairUpdateTask();
	}

	public void update() {
		PairRequest.getInstance().getMyPair(new RequestManager.RequestListener<PairList>() {

			@Override
			public void onRequest() {
			}

			@Override
			public void onError(String errorMsg, String exceptionMsg, int errorType) {
			}

			@Override
			public void onSuccess(PairList result, String oriMsg, int errorCode, Class dataClass) {
				// A non-zero code leaves the cached MatchInfo untouched and posts no event.
				if (result.getCode() == 0) {
					MatchInfo matchInfo = AppCache.instance().getMatchInfo();
					if (result.getData().size() > 0) {
						Pair pair = result.getData().get(0);
						// The pair is initialised with the current user's uid before it is
						// compared or stored.
						pair.initPair(AppCache.instance().getCurUser().getUid());
						// A new MatchInfo is built only when no pair was set or the id differs.
						// The same id counts as no change, so no event is posted.
						if (matchInfo.getPair() == null || matchInfo.getPair().getId() != pair.getId()) {
							MatchInfo oldMatchInfo = new MatchInfo(pair);
							AppCache.instance().setMatchInfo(oldMatchInfo);
							EventBus.getDefault().post(new MessageEvent("android.intent.action.UPDATE_WEEKEND_PAIRED_ACTION"));
						}
					} else {
						// An empty list means the user has no pair. The existing MatchInfo is kept
						// with its pair cleared, and the event fires only if a pair had been set.
						if (matchInfo.getPair() != null) {
							matchInfo.setPair(null);
							AppCache.instance().setMatchInfo(matchInfo);
							EventBus.getDefault().post(new MessageEvent("android.intent.action.UPDATE_WEEKEND_PAIRED_ACTION"));
						}
					}
				}
			}
		});
	}

}
