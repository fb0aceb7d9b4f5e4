// Stand-in for the AMap POI detail (the app never asks for one).
package com.amap.api.services.poisearch;

/**
 * 兴趣点详情.
 */
public class PoiItemDetail {
}
