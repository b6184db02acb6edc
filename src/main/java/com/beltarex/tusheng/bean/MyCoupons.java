/*
 * One coupon; CouponsInfoAdapter shows its name and info and passes the whole object to the code
 * dialog.
 */
package com.beltarex.tusheng.bean;

public class MyCoupons {

    private String code;
    private String type;
    private String name;
    private String info;

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }
}
