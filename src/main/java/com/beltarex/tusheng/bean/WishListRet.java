/*
 * Reply whose data key is a list of Wish entries.
 */
package com.beltarex.tusheng.bean;

import java.util.List;

public class WishListRet {

    private int ret;
    private String msg;
    private List<Wish> data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public List<Wish> getData() {
        return data;
    }
}
