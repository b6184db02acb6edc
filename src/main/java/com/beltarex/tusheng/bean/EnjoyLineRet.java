/*
 * Reply carrying just a ret code and a msg.
 */
package com.beltarex.tusheng.bean;

public class EnjoyLineRet {

    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
