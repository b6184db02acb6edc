// Stand-in for the Baidu map SDK's MapPoi: a point of interest handed to OnMapClickListener; the stand-in map has none.
package com.baidu.mapapi.map;

public class MapPoi {
}
