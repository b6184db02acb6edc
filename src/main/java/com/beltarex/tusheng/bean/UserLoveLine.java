/*
 * Holds the love and likes values, both as strings.
 */
package com.beltarex.tusheng.bean;

public class UserLoveLine {

    private String love;
    private String likes;

    public String getLove() {
        return love;
    }

    public String getLikes() {
        return likes;
    }
}
