package com.dalvinix.pair.tool.push;

/**
 * 新版本信息 (Gson 对象, 以 JSON 存在 AppCache 的 upgrade_info 中).
 */
public class UpgradeInfo {
    private int versionCode;
    private String versionName;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    /** 设置版本名, 如 "2.1.0" */
    public void setVersion(String versionName) {
        this.versionName = versionName;
    }
}
