/*
 * Holds a logged-in user's id, phone number, nickname, avatar reference, optional Weibo token and
 * login channel. Several accessor names differ from the fields they touch: the head-image
 * accessors use userimg, the NikeName accessors use nickname, and the uName accessors use tel.
 * Serializable lets the record pass through Java serialization.
 */
package com.beltarex.tusheng.bean;

import java.io.Serializable;

public class UserInfo implements Serializable {


    /**
     * Stays null unless a setter assigns a token.
     */
    private String weiboToken=null;


    public enum LoginType{

        TUSHENG,
          QQ,
         WEIXIN,
         WEIBO

    }

    private String uid;
    private String tel;
    private String nickname;
    private String userimg;
    /**
     * Defaults to TUSHENG until a different channel is set.
     */
    private LoginType loginType = LoginType.TUSHENG;

    public String getWeiboToken() {
        return weiboToken;
    }

    public void setWeiboToken(String weiboToken) {
        this.weiboToken = weiboToken;
    }

    public String getHeadImgUrl() {
        return userimg;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.userimg = headImgUrl;
    }

    public String getNikeName() {
        return nickname;
    }

    public void setNikeName(String NikeName) {
        this.nickname = NikeName;
    }

    /**
     * Returns the stored phone number field.
     */
    public String getuName() {
        return tel;
    }

    public void setuName(String uName) {
        this.tel = uName;}

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public LoginType getLoginType(){

        return loginType;

    }

    public void setLoginType(LoginType loginType){

        this.loginType = loginType;
    }
}
