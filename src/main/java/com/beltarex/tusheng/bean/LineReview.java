/*
 * One review with the reviewer, the text, a rating, the time and the attached pictures.
 */
package com.beltarex.tusheng.bean;

import java.util.List;

public class LineReview {

    private String tel;
    private String nickname;
    private String userimg;
    private String assess;
    /**
     * The rating is kept as a string, not a number.
     */
    private String star;
    private String createtime;
    /**
     * imgs and thumbimgs pair up by index: PicNumAdapter shows thumbimgs[i] and opens imgs[i] on
     * tap.
     */
    private List<String> imgs;
    private List<String> thumbimgs;

    public String getTel() {
        return tel;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUserimg() {
        return userimg;
    }

    public String getAssess() {
        return assess;
    }

    public String getStar() {
        return star;
    }

    public String getCreatetime() {
        return createtime;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public List<String> getThumbimgs() {
        return thumbimgs;
    }
}
