/*
 * One point with numeric x and y; keys missing from the JSON leave 0.0.
 */
package com.beltarex.tusheng.bean;

public class LinePoint {

    private double x;
    private double y;

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
