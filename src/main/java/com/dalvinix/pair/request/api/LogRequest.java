/*
 * Posts a caller's message under the key "msg" to the msgLogger endpoint through postWithoutBody,
 * parsing the reply as JSONData for the listener. One lazily created instance serves all callers
 * and keeps no state between calls.
 */
package com.dalvinix.pair.request.api;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.utils.Api;
import com.dalvinix.pair.tool.ToolUtils;

public class LogRequest extends BaseRequest {

    private static LogRequest instance;

    public static LogRequest getInstance() {
        if (instance == null) {
            instance = new LogRequest();
        }
        return instance;
    }

    public void logMessage(String message, RequestManager.RequestListener listener) {
        RequestMap map = new RequestMap();
        map.put("msg", message);
        postWithoutBody(ToolUtils.getApiUrl(Api.msgLogger), true, map, listener, JSONData.class);
    }
}
