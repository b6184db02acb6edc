/*
 * Reads ret, nickname and figureurl_qq_1 from JSON; the field names must match the keys exactly.
 */
package com.beltarex.tusheng.bean;

public class QQUserInfo {

    private int ret;
    private String nickname;
    private String figureurl_qq_1;

    public int getRet() {
        return ret;
    }

    public String getNickname() {
        return nickname;
    }

    public String getFigureurl_qq_1() {
        return figureurl_qq_1;
    }
}
