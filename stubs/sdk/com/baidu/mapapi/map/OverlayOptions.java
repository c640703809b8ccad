// Stand-in for the Baidu map SDK's OverlayOptions: base of the option objects that BaiduMap.addOverlay turns into overlays.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay newOverlay();
}
