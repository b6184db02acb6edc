/*
 * Reply whose data object holds a list of month strings.
 */
package com.beltarex.tusheng.bean;

import java.util.List;

public class FootPrintRet {

    private int ret;
    private String msg;
    private Data data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        /**
         * Null when the reply has no month key.
         */
        private List<String> month;

        public List<String> getMonth() {
            return month;
        }
    }
}
