// Stand-in for com.android.http.LoadControler (a Volley wrapper): the handle RequestManager returns for a sent request.
package com.android.http;

/**
 * 已发出请求的句柄; 调用方只接收, 不调用任何成员.
 */
public interface LoadControler {
}
