/* Stand-in for the Baidu map SDK's overlay options (com.baidu.mapapi.map.OverlayOptions). */
package com.baidu.mapapi.map;

/**
 * 覆盖物选项的基类。
 */
public abstract class OverlayOptions {
}
