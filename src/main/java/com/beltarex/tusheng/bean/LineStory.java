/*
 * One story entry: an image reference and its text.
 */
package com.beltarex.tusheng.bean;

public class LineStory {

    private String img;
    private String content;

    public String getImg() {
        return img;
    }

    public String getContent() {
        return content;
    }
}
