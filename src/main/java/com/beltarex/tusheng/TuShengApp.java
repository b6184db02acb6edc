/*
 * Holds the signed-in user for the whole process and restores it at start-up from the auto_sign_in
 * preferences when that flag is on. saveUserInfo writes the current user back as JSON, and
 * setAlias registers the user's id with JPush. It also initialises the shared image loader.
 */
package com.beltarex.tusheng;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.beltarex.tusheng.bean.UserInfo;

public class TuShengApp extends Application {

    private UserInfo userInfo;

    private Gson gson = new Gson();

    @Override
    public void onCreate() {
        super.onCreate();
        // 自动登录：恢复登录时保存的用户
        SharedPreferences pref = getSharedPreferences("auto_sign_in", Context.MODE_APPEND);
        String user = pref.getString("user", null);
        // Both the flag and a stored user are needed; otherwise userInfo stays null until
        // setUserInfo is called.
        if (pref.getBoolean("auto_sign_in", false) && user != null) {
            userInfo = gson.fromJson(user, UserInfo.class);
        }
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * 保存当前用户信息
     */
    public void saveUserInfo() {
        // Only the user JSON is written here; the auto_sign_in flag that onCreate checks is not
        // set.
        SharedPreferences.Editor editor = getSharedPreferences("auto_sign_in", Context.MODE_APPEND).edit();
        editor.putString("user", gson.toJson(userInfo, UserInfo.class));
        editor.commit();
    }

    /**
     * 设置推送别名
     */
    public void setAlias(String uid) {
        JPushInterface.setAlias(this, 0, uid);
    }
}
