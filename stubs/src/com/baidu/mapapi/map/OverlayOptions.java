// Stand-in for the Baidu map SDK's OverlayOptions: the base of the option holders given to BaiduMap.addOverlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    Overlay newOverlay() {
        return new Overlay();
    }
}
