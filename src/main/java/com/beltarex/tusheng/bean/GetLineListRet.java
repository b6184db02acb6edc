/*
 * Reply whose data key is a list of LineInfo; data stays null when the key is absent.
 */
package com.beltarex.tusheng.bean;

import java.util.List;

public class GetLineListRet {

    private int ret;
    private String msg;
    private List<LineInfo> data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public List<LineInfo> getData() {
        return data;
    }
}
