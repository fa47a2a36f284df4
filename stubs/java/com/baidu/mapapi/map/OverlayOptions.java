// Stand-in for the outside map SDK; the real SDK cannot be had here.
package com.baidu.mapapi.map;

/** Something that can be put on the map with {@link BaiduMap#addOverlay}. */
public abstract class OverlayOptions {
}
