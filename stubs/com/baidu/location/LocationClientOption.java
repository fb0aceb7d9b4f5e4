// Stand-in for the Baidu location SDK's options: only the coordinate type changes what the stand-in
// client reports.
package com.baidu.location;

/**
 * 定位参数.
 */
public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    String coorType = "gcj02";

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setIsNeedAddress(boolean needAddress) {
    }
}
