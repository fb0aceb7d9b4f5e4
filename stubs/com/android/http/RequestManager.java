// Stand-in for com.android.http.RequestManager (a Volley wrapper): sends GET/POST through a Volley RequestQueue and parses replies with Gson.
package com.android.http;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NoCache;
import com.dalvinix.pair.im.manager.ServerTimeManager;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 网络请求管理: 通过 Volley 的 RequestQueue 发送请求, 用 Gson 把回复解析成 responseClass.
 * 传输、HTTP 状态和解析失败走 onError; 业务错误码在 onSuccess 里由调用方判断;
 * isValid() 为 false 的监听不再回调. 每个回复的 Date 头交给 ServerTimeManager 校准服务器时间.
 */
public class RequestManager {

    private static final int TIMEOUT_MS = 10000;
    private static final Gson GSON = new Gson();

    private static RequestManager instance;

    private RequestQueue mRequestQueue;

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    /**
     * 建立请求队列. 不做 HTTP 缓存: 服务器用 useCache 字段告诉客户端何时用本地数据.
     */
    public void init(Context context) {
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        mRequestQueue = new RequestQueue(new NoCache(), new UrlConnectionNetwork());
        mRequestQueue.start();
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public <T> LoadControler get(String url, RequestListener<T> listener, Map<String, String> headers,
            int actionId, Class<T> responseClass) {
        return send(new ApiRequest<T>(Request.Method.GET, url, null, headers, listener, actionId, responseClass));
    }

    /**
     * params 作为表单体 (postType 0, 唯一用到的类型); postBody 作为请求的 tag, 可用 cancelAll(tag) 取消.
     */
    public <T> LoadControler post(String url, RequestMap params, Map<String, String> headers,
            RequestListener<T> listener, Object postBody, int postType, Class<T> responseClass) {
        ApiRequest<T> request = new ApiRequest<T>(Request.Method.POST, url, params, headers, listener, 0, responseClass);
        request.setTag(postBody);
        return send(request);
    }

    private <T> LoadControler send(ApiRequest<T> request) {
        if (request.listener.isValid()) {
            request.listener.onRequest();
        }
        mRequestQueue.add(request);
        return request;
    }

    /**
     * 请求回调. 默认实现什么都不做; isValid() 返回 false 时 (页面已关闭等) 不再回调.
     */
    public static abstract class RequestListener<T> {

        public void onRequest() {
        }

        /** response 为解析后的回复, url 为请求地址 */
        public void onSuccess(T response, String url, int actionId, Class<T> responseClass) {
        }

        /** errorMsg 可直接提示给用户 */
        public void onError(String errorMsg, String url, int actionId) {
        }

        public boolean isValid() {
            return true;
        }
    }

    private static class ApiRequest<T> extends Request<T> implements LoadControler {
        private final RequestMap params;
        private final Map<String, String> headers;
        private final RequestListener<T> listener;
        private final int actionId;
        private final Class<T> responseClass;

        ApiRequest(int method, String url, RequestMap params, Map<String, String> headers,
                RequestListener<T> listener, int actionId, Class<T> responseClass) {
            super(method, url, null);
            this.params = params;
            this.headers = headers;
            this.listener = listener != null ? listener : new RequestListener<T>() { }; // sendError 传 null
            this.actionId = actionId;
            this.responseClass = responseClass;
            setShouldCache(false);
            setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers != null ? headers : Collections.<String, String>emptyMap();
        }

        @Override
        protected Map<String, String> getParams() {
            return params != null ? params.getUrlConcurrentHashMap() : null;
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            try {
                // JSON 按 UTF-8 读 (HttpHeaderParser 引用 org.apache.http, 不用)
                String json = new String(response.data, Charset.forName("UTF-8"));
                T result = GSON.fromJson(json, responseClass);
                return result != null ? Response.success(result, null) : Response.<T>error(new ParseError(response));
            } catch (JsonParseException e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(T response) {
            if (listener.isValid()) {
                listener.onSuccess(response, getUrl(), actionId, responseClass);
            }
        }

        @Override
        public void deliverError(VolleyError error) {
            if (listener.isValid()) {
                boolean serverSide = error instanceof ServerError || error instanceof ParseError;
                listener.onError(serverSide ? "服务器端错误,请稍后重试" : "网络连接失败,请稍后重试", getUrl(), actionId);
            }
        }
    }

    /**
     * Volley 的 Network, 用 HttpURLConnection 收发 (库里的 BasicNetwork/HurlStack 需要 org.apache.http).
     * 非 2xx 的回复为 ServerError.
     */
    private static class UrlConnectionNetwork implements Network {
        @Override
        public NetworkResponse performRequest(Request<?> request) throws VolleyError {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                conn.setConnectTimeout(request.getTimeoutMs());
                conn.setReadTimeout(request.getTimeoutMs());
                conn.setUseCaches(false);
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
                if (request.getMethod() == Request.Method.POST) {
                    byte[] body = request.getBody();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", request.getBodyContentType());
                    OutputStream out = conn.getOutputStream();
                    out.write(body != null ? body : new byte[0]);
                    out.close();
                }
                int status = conn.getResponseCode();
                Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
                for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
                    if (field.getKey() != null && !field.getValue().isEmpty()) {
                        headers.put(field.getKey(), field.getValue().get(0));
                    }
                }
                ServerTimeManager.getInstance().updateServerTime(headers.get("Date"));
                NetworkResponse response = new NetworkResponse(status,
                        readAll(status >= 400 ? conn.getErrorStream() : conn.getInputStream()), headers, false);
                // Any status outside 200–299 becomes ServerError here, including 304, 401 and 403.
                // Volley's BasicNetwork handles 304 Not Modified on its own and reports 401 and
                // 403 as AuthFailureError, which deliverError would show as a connection failure.
                if (status < 200 || status > 299) {
                    throw new ServerError(response);
                }
                return response;
            } catch (SocketTimeoutException e) {
                throw new TimeoutError();
            } catch (IOException e) {
                throw new NoConnectionError(e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
            }
            return bytes.toByteArray();
        }
    }
}
