package com.dalvinix.pair.request.api;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.dalvinix.core.model.common.CityInfoList;
import com.dalvinix.core.utils.Api;
import com.dalvinix.pair.tool.ToolUtils;

/**
 * City requests: the full city list (with the hot cities marked) that MainActivity and
 * ChooseCityActivity keep in AppCache.
 */
public class CityRequestApi extends BaseRequest {

	private static CityRequestApi instance = null;

	private CityRequestApi() {

	}

	public static CityRequestApi getInstance() {
		if (instance == null) {
			instance = new CityRequestApi();
		}
		return instance;
	}

	public void getCities(RequestManager.RequestListener listener) {
		postWithoutBody(ToolUtils.getApiUrl(Api.allCities), true, new RequestMap(), listener, CityInfoList.class);
	}

	/**
	 * Same list as getCities; ChooseCityActivity asks for it when AppCache has none yet.
	 */
	public void getCityList(RequestManager.RequestListener listener) {
		getCities(listener);
	}
}
