/*
 * Holds a notification-list response: a status code, a message and the list of notification beans,
 * read through getters only. The list may be null when absent.
 */
package com.beltarex.tusheng.ui.notification;

import com.beltarex.tusheng.bean.NotificationBean;
import java.util.List;

public class NotificationRet {

    private int ret;
    private String msg;
    private List<NotificationBean> data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public List<NotificationBean> getData() {
        return data;
    }
}
