/*
 * Holds one coupon package's data as plain strings, with a getter and setter for each field.
 * Serializable lets it travel through Java serialization, for example as an Intent extra.
 */
package com.beltarex.tusheng.bean;

import java.io.Serializable;

public class CouponsPackage implements Serializable {

    /**
     * Every field is a String, including the dates and prices, so any parsing or arithmetic is up
     * to the caller.
     */
    private String auimg;
    private String maxdate;
    private String message;
    private String mindate;
    private String lineid;
    private String createtime;
    private String lname;
    /**
     * nowprice and allprice are kept as separate text values, and nothing here relates one to the
     * other.
     */
    private String nowprice;
    private String allprice;

    public String getNowprice() {
        return nowprice;
    }

    public void setNowprice(String nowprice) {
        this.nowprice = nowprice;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getAuimg() {
        return auimg;
    }

    public void setAuimg(String auimg) {
        this.auimg = auimg;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLineid() {
        return lineid;
    }

    public void setLineid(String lineid) {
        this.lineid = lineid;
    }

    public String getAllprice() {
        return allprice;
    }

    public void setAllprice(String allprice) {
        this.allprice = allprice;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getMindate() {
        return mindate;
    }

    public void setMindate(String mindate) {
        this.mindate = mindate;
    }

    public String getMaxdate() {
        return maxdate;
    }

    public void setMaxdate(String maxdate) {
        this.maxdate = maxdate;
    }
}
