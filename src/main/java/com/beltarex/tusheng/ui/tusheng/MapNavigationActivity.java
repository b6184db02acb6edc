package com.beltarex.tusheng.ui.tusheng;

import com.beltarex.tusheng.ui.about.ShopWebActivity;

/**
 * 没有地图应用时的网页导航：与商家页面一样显示 url 的网页
 */
public class MapNavigationActivity extends ShopWebActivity {
}
