// Stand-in for the Baidu bitmap descriptor factory.
package com.baidu.mapapi.map;

/**
 * 生成标注图标.
 */
public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
