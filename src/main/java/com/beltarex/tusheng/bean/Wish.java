/*
 * One wish with its text and creation time. Unlike the reply classes here it has setters, so code
 * can fill it without JSON.
 */
package com.beltarex.tusheng.bean;

public class Wish {

    private String hope;
    private String createtime;

    public String getHope() {
        return hope;
    }

    public void setHope(String hope) {
        this.hope = hope;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
}
