/*
 * Carries one travel line's data as strings, plus a list of CouponsPoint entries, with a getter
 * and setter for each field. Adapters read its fields for display. For example, star is parsed as
 * a float, limg is appended to an image path, and the price and count fields fill string-resource
 * placeholders. Serializable lets a whole record pass through Java serialization, for example as
 * an Intent extra.
 */
package com.beltarex.tusheng.bean;

import java.io.Serializable;
import java.util.List;

public class LineInfo implements Serializable {

    private String auimg;
    private String loves;
    /**
     * asess and assess are two independent fields with their own accessors, and nothing here
     * copies one into the other.
     */
    private String asess;
    private String pointurl;
    private String lineurl;
    /**
     * Shown through the ts_time string resource without parsing.
     */
    private String gotime;

    private String datatype;

    private String assess;
    private String lineid;
    private String linedesc;

    /**
     * Counts and prices are stored as text and inserted into format strings unchanged.
     */
    private String travelNumber;

    private String type;

    /**
     * Filled into the ts_like_num string resource when displayed.
     */
    private String likeLine;

    private String id;

    // 线路名称
    private String lname;

    // 路线类型
    private String ltype;

    // 评级
    private String star;

    private String valdata;

    // 线路图片url
    private String limg;

    /**
     * Kept separately from limg, and nothing here links the two.
     */
    private String lnameimg;

    // 现价
    private String nowprice;

    // 原价
    private String oldprice;

    //是否火爆
    private String hot;

    private String run;

    /**
     * Assigned and returned as-is through its accessors, with no copying.
     */
    private List<CouponsPoint> benefits;

    public String getLineurl() {
        return lineurl;
    }

    public void setLineurl(String lineurl) {
        this.lineurl = lineurl;
    }

    public String getAssess() {
        return assess;
    }

    public void setAssess(String assess) {
        this.assess = assess;
    }

    public String getLoves() {
        return loves;
    }

    public void setLoves(String loves) {
        this.loves = loves;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGotime() {
        return gotime;
    }

    public void setGotime(String gotime) {
        this.gotime = gotime;
    }

    public String getLikeLine() {
        return likeLine;
    }

    public void setLikeLine(String likeLine) {
        this.likeLine = likeLine;
    }

    public String getTravelNumber() {
        return travelNumber;
    }

    public void setTravelNumber(String travelNumber) {
        this.travelNumber = travelNumber;
    }

    public String getAuimg() {
        return auimg;
    }

    public void setAuimg(String auimg) {
        this.auimg = auimg;
    }

    public String getAsess() {
        return asess;
    }

    public void setAsess(String asess) {
        this.asess = asess;
    }

    public String getDatatype() {
        return datatype;
    }

    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }

    public String getLinedesc() {
        return linedesc;
    }

    public void setLinedesc(String linedesc) {
        this.linedesc = linedesc;
    }

    public List<CouponsPoint> getBenefits() {
        return benefits;
    }

    public void setBenefits(List<CouponsPoint> benefits) {
        this.benefits = benefits;
    }

    public String getLineid() {
        return lineid;
    }

    public void setLineid(String lineid) {
        this.lineid = lineid;
    }

    public String getPointurl() {
        return pointurl;
    }

    public void setPointurl(String pointurl) {
        this.pointurl = pointurl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getLtype() {
        return ltype;
    }

    public void setLtype(String ltype) {
        this.ltype = ltype;
    }

    /**
     * Must hold numeric text when the record is bound to a rating bar, because the adapter parses
     * it with Float.parseFloat.
     */
    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getValdata() {
        return valdata;
    }

    public void setValdata(String valdata) {
        this.valdata = valdata;
    }

    /**
     * Holds only the file part of the image path, which the adapter prefixes with its upload
     * location.
     */
    public String getLimg() {
        return limg;
    }

    public void setLimg(String limg) {
        this.limg = limg;
    }

    public String getLnameimg() {
        return lnameimg;
    }

    public void setLnameimg(String lnameimg) {
        this.lnameimg = lnameimg;
    }

    /**
     * Current and original prices are separate strings, and no check here ties one to the other.
     */
    public String getNowprice() {
        return nowprice;
    }

    public void setNowprice(String nowprice) {
        this.nowprice = nowprice;
    }

    public String getOldprice() {
        return oldprice;
    }

    public void setOldprice(String oldprice) {
        this.oldprice = oldprice;
    }

    public String getHot() {
        return hot;
    }

    public void setHot(String hot) {
        this.hot = hot;
    }

    public String getRun() {
        return run;
    }

    public void setRun(String run) {
        this.run = run;
    }
}
