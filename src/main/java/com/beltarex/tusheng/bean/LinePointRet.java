/*
 * Reply whose data object carries the points of a route.
 */
package com.beltarex.tusheng.bean;

public class LinePointRet {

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
         * All points arrive as one string, not as a list of LinePoint, so callers must parse it.
         */
        private String points;

        public String getPoints() {
            return points;
        }
    }
}
