/*
 * Reply holding only a ret code and a msg text.
 */
package com.beltarex.tusheng.bean;

public class CommentLineRet {

    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
