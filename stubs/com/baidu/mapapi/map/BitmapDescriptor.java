// Stand-in for the Baidu bitmap descriptor: names the drawable resource a marker is drawn with.
package com.baidu.mapapi.map;

/**
 * 标注图标(资源 id).
 */
public class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
