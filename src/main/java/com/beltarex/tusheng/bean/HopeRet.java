/*
 * Reply whose data object is a single Wish.
 */
package com.beltarex.tusheng.bean;

public class HopeRet {

    private int ret;
    private String msg;
    private Wish data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public Wish getData() {
        return data;
    }
}
