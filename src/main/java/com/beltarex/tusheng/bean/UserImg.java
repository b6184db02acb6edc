/*
 * Wraps a single string holding a user's image reference, with one getter and one setter.
 */
package com.beltarex.tusheng.bean;

public class UserImg {

    private String userimg;

    public String getUserimg() {
        return userimg;
    }

    public void setUserimg(String userimg) {
        this.userimg = userimg;
    }
}
