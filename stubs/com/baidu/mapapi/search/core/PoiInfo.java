// Stand-in for the Baidu search SDK's point of interest.
package com.baidu.mapapi.search.core;

/**
 * 兴趣点.
 */
public class PoiInfo {
    public String name;
}
