/*
 * Requests a token by posting name and avatar to the getImToken endpoint through postWithoutBody,
 * with the reply parsed as an IMTokenEntity and handed to the listener. A single lazily created
 * instance serves every caller and keeps no state between calls.
 */
package com.dalvinix.pair.request.api;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.dalvinix.core.utils.Api;
import com.dalvinix.pair.model.bean.IMTokenEntity;
import com.dalvinix.pair.tool.ToolUtils;

public class ImTokenRequest extends BaseRequest {

    private static ImTokenRequest instance;

    public static ImTokenRequest getInstance() {
        if (instance == null) {
            instance = new ImTokenRequest();
        }
        return instance;
    }

    public void getImToken(String name, String avatar, RequestManager.RequestListener listener) {
        RequestMap params = new RequestMap();
        params.put("name", name);
        params.put("avatar", avatar);
        postWithoutBody(ToolUtils.getApiUrl(Api.getImToken), true, params, listener, IMTokenEntity.class);
    }
}
