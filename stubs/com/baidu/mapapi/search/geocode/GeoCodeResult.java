// Stand-in for the Baidu forward-geocoding result (the app never asks for one).
package com.baidu.mapapi.search.geocode;

/**
 * 地理编码结果.
 */
public class GeoCodeResult {
}
