/*
 * Reply whose data is a plain string rather than an object.
 */
package com.beltarex.tusheng.bean;

public class ResultRet {

    private int ret;
    private String msg;
    private String data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
