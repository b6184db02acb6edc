/*
 * Reply whose data key is a list of MyCoupons; data is null if missing.
 */
package com.beltarex.tusheng.bean;

import java.util.List;

public class MyCouponsRet {

    private int ret;
    private String msg;
    private List<MyCoupons> data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public List<MyCoupons> getData() {
        return data;
    }
}
