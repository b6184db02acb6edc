/*
 * Reply whose data key is a list of LineStory; data is null if missing.
 */
package com.beltarex.tusheng.bean;

import java.util.List;

public class LineStoryRet {

    private int ret;
    private String msg;
    private List<LineStory> data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public List<LineStory> getData() {
        return data;
    }
}
