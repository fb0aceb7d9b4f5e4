// Stand-in for the AMap forward-geocoding result (the app never asks for one).
package com.amap.api.services.geocoder;

/**
 * 地理编码结果.
 */
public class GeocodeResult {
}
