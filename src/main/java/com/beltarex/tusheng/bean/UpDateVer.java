/*
 * Version data with ver, content and url, all kept as strings.
 */
package com.beltarex.tusheng.bean;

public class UpDateVer {

    private String ver;
    private String content;
    private String url;

    public String getVer() {
        return ver;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
