/*
 * An empty class with no fields or methods.
 */
package com.beltarex.tusheng.baidumap;

public class MyInfoWindow {
}
