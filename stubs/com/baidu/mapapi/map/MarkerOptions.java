// Stand-in for the Baidu marker options: a marker's position, title and icon.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * 标注选项.
 */
public class MarkerOptions extends OverlayOptions {
    LatLng position;
    String title;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
