// Stand-in for the Baidu map SDK's Overlay: what BaiduMap.addOverlay answers; it draws nothing.
package com.baidu.mapapi.map;

public class Overlay {
}
