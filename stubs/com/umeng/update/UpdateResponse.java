// Stand-in for the Umeng update SDK: result of an update check.
package com.umeng.update;

/**
 * 检查更新的结果.
 */
public class UpdateResponse {
    public boolean hasUpdate;
    public String version;

    public UpdateResponse(boolean hasUpdate, String version) {
        this.hasUpdate = hasUpdate;
        this.version = version;
    }
}
