// Stand-in for the Baidu overlay options base class.
package com.baidu.mapapi.map;

/**
 * 覆盖物选项.
 */
public abstract class OverlayOptions {
}
