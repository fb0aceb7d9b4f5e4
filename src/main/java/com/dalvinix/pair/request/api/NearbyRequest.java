/*
 * Wraps the nearby endpoints: each method sends its parameters with the URL from
 * ToolUtils.getApiUrl and the class the reply is parsed into, and results reach only the listener.
 * Movie and cooking lists are fetched by city through get2; the rest go through postWithoutBody
 * with the caller's map passed on unchanged. The constructor is private, so getInstance, which
 * creates the one instance on first use, is the only way to get one.
 */
package com.dalvinix.pair.request.api;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.dalvinix.core.model.common.EventList;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.common.UniversityList;
import com.dalvinix.core.model.common.UserList;
import com.dalvinix.core.utils.Api;
import com.dalvinix.pair.model.bean.wish.CookingList;
import com.dalvinix.pair.model.bean.wish.MovieList;
import com.dalvinix.pair.tool.ToolUtils;

public class NearbyRequest extends BaseRequest {
	
	private static NearbyRequest instance = null;
	
	private NearbyRequest() {
		
	}
	
	public static NearbyRequest getInstance() {
		if (instance == null) {
			instance = new NearbyRequest();
		}
		return instance;
	}
	
	public void getGpsUsers(RequestMap params, RequestManager.RequestListener listener) {
		postWithoutBody(ToolUtils.getApiUrl(Api.gpsusers), true, params, listener, UserList.class);
	}
	
	public void getMovies(String city, RequestManager.RequestListener listener) {
		RequestMap params = new RequestMap();
		// Only the city is sent; getCookings builds the same one-key map for a different endpoint.
		params.put("city", city);
		get2(ToolUtils.getApiUrl(Api.getmovies), true, params, listener, MovieList.class);
	}
	
	public void getEvents(RequestMap params, RequestManager.RequestListener listener) {
		postWithoutBody(ToolUtils.getApiUrl(Api.events), true, params, listener, EventList.class);
	}
	
	public void getCookings(String city, RequestManager.RequestListener listener) {
		RequestMap params = new RequestMap();
		params.put("city", city);
		get2(ToolUtils.getApiUrl(Api.getcookings), true, params, listener, CookingList.class);
	}
	
	public void getNearbyConditions(RequestMap params, RequestManager.RequestListener listener) {
		postWithoutBody(ToolUtils.getApiUrl(Api.nearbyConds), true, params, listener, JSONData.class);
	}
	
	public void getNearbyUniversities(RequestMap params, RequestManager.RequestListener listener) {
		postWithoutBody(ToolUtils.getApiUrl(Api.nearbyUniversities), true, params, listener, UniversityList.class);
	}
	
	public void openNearbySwitch(RequestMap params, RequestManager.RequestListener listener) {
		// Same shape as EventRequest.openEventSwitch, but aimed at the nearby endpoint.
		postWithoutBody(ToolUtils.getApiUrl(Api.openNearbySwitch), true, params, listener, JSONData.class);
	}
	
}
