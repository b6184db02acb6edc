/*
 * Reads just the openid key from a JSON reply.
 */
package com.beltarex.tusheng.bean;

public class QQUser {

    private String openid;

    public String getOpenid() {
        return openid;
    }
}
