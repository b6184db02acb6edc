/*
 * Reply whose data key holds a list of CouponsPackage; data is null when the key is absent.
 */
package com.beltarex.tusheng.bean;

import java.util.List;

public class CouponsPackageRet {

    private int ret;
    private String msg;
    private List<CouponsPackage> data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public List<CouponsPackage> getData() {
        return data;
    }
}
