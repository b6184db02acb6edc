/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package com.beltarex.tusheng.tool;

import android.util.Log;

/**
 * 调试日志
 */
public class L {

    private static final String TAG = "TuSheng";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
