/*
 * Reply whose data key is a list of MyPoint entries.
 */
package com.beltarex.tusheng.bean;

import java.util.List;

public class MyPointRet {

    private int ret;
    private String msg;
    private List<MyPoint> data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public List<MyPoint> getData() {
        return data;
    }
}
