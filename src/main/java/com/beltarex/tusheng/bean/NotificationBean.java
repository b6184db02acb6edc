/*
 * One notification; it is Serializable so that NotificationAdapter can put it in an Intent extra
 * for the detail screen.
 */
package com.beltarex.tusheng.bean;

import java.io.Serializable;

public class NotificationBean implements Serializable {

    private String type;
    private String content;
    private String code;
    private String createtime;

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getCode() {
        return code;
    }

    public String getCreatetime() {
        return createtime;
    }
}
