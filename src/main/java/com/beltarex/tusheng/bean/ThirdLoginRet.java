/*
 * Reply that carries a UserInfo object under data, along with ret and msg.
 */
package com.beltarex.tusheng.bean;

public class ThirdLoginRet {

    private int ret;
    private String msg;
    private UserInfo data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public UserInfo getData() {
        return data;
    }
}
