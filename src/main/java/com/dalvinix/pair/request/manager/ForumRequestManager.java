/*
 * Builds forum requests and passes them to BaseRequest.postWithoutBody, which parses each reply
 * into a ForumList for the listener. requestForum assembles its own parameter map, while
 * createForum sends the caller's map unchanged.
 */
package com.dalvinix.pair.request.manager;

import com.android.http.RequestManager.RequestListener;
import com.android.http.RequestMap;
import com.dalvinix.core.model.common.ForumList;
import com.dalvinix.core.utils.Api;
import com.dalvinix.pair.request.api.BaseRequest;
import com.dalvinix.pair.tool.ToolUtils;

/**
 * 讨论组信息请求 (Forum/foruminfo/). 参数名 id 与其他 Forum 接口一致; mtime 为本地副本的更新时间,
 * 服务器据此在回复里设 useCache.
 */
public class ForumRequestManager extends BaseRequest {

    private static ForumRequestManager instance = null;

    /**
     * Creates the shared instance on the first call and returns that same instance on every later
     * call.
     */
    public static ForumRequestManager getInstance() {
        if (instance == null) {
            instance = new ForumRequestManager();
        }
        return instance;
    }

    public void requestForum(String forumId, String mtime, RequestListener<ForumList> listener) {
        RequestMap requestMap = new RequestMap();
        requestMap.put("id", forumId);
        requestMap.put("mtime", mtime);
        postWithoutBody(ToolUtils.getApiUrl(Api.foruminfo), true, requestMap, listener, ForumList.class);
    }

    /** 发布活动 (Forum/post/), 回复里是新建的讨论组. */
    public void createForum(RequestMap params, RequestListener listener) {
        // The params map goes out as given, so the caller must put in every field the post
        // endpoint expects.
        postWithoutBody(ToolUtils.getApiUrl(Api.postforum), true, params, listener, ForumList.class);
    }
}
