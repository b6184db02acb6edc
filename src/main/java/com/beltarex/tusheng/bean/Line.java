/*
 * Holds one line record whose createtime text is turned into a parsed timestamp and into display
 * strings. getCreatetime parses the text and caches the result in time, and getYMW relies on that
 * cache, triggering the parse first when it is empty. getYMD and getDay cut fixed character ranges
 * from the raw text, so they depend on it following the yyyy-MM-dd layout.
 */
package com.beltarex.tusheng.bean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Line {

    private String id;
    private String uid;
    private String linetyp;
    private String assess;
    private String createtime;
    private String lineid;
    private boolean isOpen;

    /**
     * Cache of the parsed createtime in epoch milliseconds, which stays null until a parse
     * succeeds.
     */
    private Long time = null;

    public boolean isOpen() {
        return isOpen;
    }

    public void setIsOpen(boolean open) {
        isOpen = open;
    }

    private List<LineInfo> line;
    private List<CouponsPoint> benefit;

    public List<LineInfo> getLine() {
        return line;
    }

    public void setLine(List<LineInfo> line) {
        this.line = line;
    }

    /**
     * Each call parses createtime with a fresh formatter, returns epoch milliseconds and stores
     * the result in time. On a ParseException it prints the trace, returns 0 and leaves the cache
     * unchanged.
     */
    public long  getCreatetime() {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long time = 0;
        try {

            time = format.parse(createtime).getTime();

            this.time = time;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    // yyyy-MM-dd
    public String getYMD() {

        // Returns the first ten characters, which are the year-month-day part of the layout, and
        // throws if the text is shorter.
        return createtime.substring(0, 10);
    }

    public String getDay() {
        // Characters at index 8 and 9 are the two-digit day of the month.
        return createtime.substring(8, 10);
    }

    // 年月 + 周
    public String getYMW() {

        // If parsing fails, time stays null and unboxing it in new Date(time) throws
        // NullPointerException.
        if(time == null){

            getCreatetime();
        }

        // Formats the year and month with Chinese unit characters, then a newline and the weekday
        // name in the default locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月\nE");
        return format.format(new Date(time));
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLineid() {
        return lineid;
    }

    public void setLineid(String lineid) {
        this.lineid = lineid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getLinetyp() {
        return linetyp;
    }

    public void setLinetyp(String linetyp) {
        this.linetyp = linetyp;
    }

    public String getAssess() {
        return assess;
    }

    public void setAssess(String assess) {
        this.assess = assess;
    }

    public List<CouponsPoint> getBenefit() {
        return benefit;
    }

    public void setBenefit(List<CouponsPoint> benefit) {
        this.benefit = benefit;
    }
}
