// Stand-in for the Umeng update SDK: callback of an update check.
package com.umeng.update;

/**
 * 检查更新的结果回调; status 0 有更新, 1 无更新, 2 非wifi, 3 超时.
 */
public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
