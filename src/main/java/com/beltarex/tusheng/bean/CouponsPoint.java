/*
 * One coupon point with coordinates, text fields, a shop id and a shop picture. It is
 * Serializable, so it can be passed in an Intent extra.
 */
package com.beltarex.tusheng.bean;

import java.io.Serializable;

public class CouponsPoint implements Serializable {

    /**
     * Coordinates are kept as strings, so callers must parse them before using them as numbers.
     */
    private String lat;
    private String lng;
    /**
     * A second latitude and longitude pair, also kept as strings.
     */
    private String gcjlat;
    private String gcjlng;
    private String type;
    private String name;
    private String info;
    private String itd;
    private String desc;
    private String intime;
    private String traffic;
    private String shopid;
    private String shopimg;

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getGcjlat() {
        return gcjlat;
    }

    public String getGcjlng() {
        return gcjlng;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public String getItd() {
        return itd;
    }

    public String getDesc() {
        return desc;
    }

    public String getIntime() {
        return intime;
    }

    public String getTraffic() {
        return traffic;
    }

    public String getShopid() {
        return shopid;
    }

    public String getShopimg() {
        return shopimg;
    }
}
