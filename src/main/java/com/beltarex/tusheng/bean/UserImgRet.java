/*
 * Reply whose data object is parsed as a UserImg, plus ret and msg.
 */
package com.beltarex.tusheng.bean;

public class UserImgRet {

    private int ret;
    private String msg;
    private UserImg data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public UserImg getData() {
        return data;
    }
}
