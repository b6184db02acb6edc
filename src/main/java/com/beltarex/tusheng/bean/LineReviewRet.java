/*
 * Reply whose data key is a list of LineReview; data is null when absent.
 */
package com.beltarex.tusheng.bean;

import java.util.List;

public class LineReviewRet {

    private int ret;
    private String msg;
    private List<LineReview> data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public List<LineReview> getData() {
        return data;
    }
}
