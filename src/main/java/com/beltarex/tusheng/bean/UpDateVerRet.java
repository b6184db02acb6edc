/*
 * Reply whose data object is an UpDateVer; data is null if absent.
 */
package com.beltarex.tusheng.bean;

public class UpDateVerRet {

    private int ret;
    private String msg;
    private UpDateVer data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public UpDateVer getData() {
        return data;
    }
}
