/*
 * Reply whose data object is a UserLoveLine; data is null if absent.
 */
package com.beltarex.tusheng.bean;

public class UserLoveLineRet {

    private int ret;
    private String msg;
    private UserLoveLine data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public UserLoveLine getData() {
        return data;
    }
}
