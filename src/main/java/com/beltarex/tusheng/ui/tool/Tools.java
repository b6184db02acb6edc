/*
 * Static helpers for the share text, for finding which of the given map app packages are
 * installed, for the app's version name, and for converting between pixels and density-independent
 * pixels using the display density.
 */
package com.beltarex.tusheng.ui.tool;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class Tools {

    /**
     * 分享的文字内容
     */
    public static String shareText(Context context) {
        // The context is unused and the text is fixed.
        return "我在图省发现了一条好玩又省钱的路线，快来一起看看吧！";
    }

    /**
     * 返回已安装的地图应用
     *
     * @param packageNames 地图应用的包名
     */
    public static List<ApplicationInfo> installMapApps(Context context, String... packageNames) {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> apps = new ArrayList<>();
        // The result keeps the order of packageNames and skips packages that are not installed. A
        // name repeated in the arguments appears twice.
        for (String packageName : packageNames) {
            try {
                apps.add(pm.getApplicationInfo(packageName, 0));
            } catch (PackageManager.NameNotFoundException e) {
                // 没有安装
            }
        }
        return apps;
    }

    /**
     * 当前应用的版本名
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Empty string when the app's own package cannot be looked up.
            return "";
        }
    }

    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to nearest. At density 2.0, 30px
        // gives 15.0+0.5, cast to 15, and 31px gives 15.5+0.5, which is 16.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // At density 3.0, 10dp gives 30.0+0.5, which casts to 30.
        return (int) (dpValue * scale + 0.5f);
    }
}
