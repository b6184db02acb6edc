/*
 * GridLayoutManager subclass with only a context and span-count constructor and no behaviour of
 * its own.
 */
package com.beltarex.tusheng.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

public class MyMeasureGridLayoutManager extends GridLayoutManager {

    public MyMeasureGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
