/*
 * One entry with a name, a state and a creation time, plus an imgs field that is a single string,
 * not a list.
 */
package com.beltarex.tusheng.bean;

public class MyPoint {

    private String name;
    private String imgs;
    private String state;
    private String createtime;

    public String getName() {
        return name;
    }

    public String getImgs() {
        return imgs;
    }

    public String getState() {
        return state;
    }

    public String getCreatetime() {
        return createtime;
    }
}
