package com.beltarex.tusheng.ui.me;

import com.beltarex.tusheng.TuShengApp;
import com.beltarex.tusheng.bean.UserInfo;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import tusheng.server.ApiServer;

/** Test set-up for the user-centre screens: server answers, a fresh account. */
final class UserCentreFixture {

    private UserCentreFixture() {
    }

    /** Posts a form to the server stand-in (through the proxy setting) and returns its answer. */
    static String post(String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.shop.example/").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try {
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    /** Registers a new phone number with its SMS code and signs it in; it has no trips, wishes or coupons. */
    static String signInFreshUser(ApiServer server) throws Exception {
        String tel = "13900000001";
        post("s=api/user/sendSms&tel=" + tel);
        String answer = post("s=api/user/regist&tel=" + tel + "&pwd=x&code=" + server.lastCode(tel));
        String uid = JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data").get("uid").getAsString();
        signIn(uid);
        return uid;
    }

    static void signIn(String uid) {
        UserInfo user = new UserInfo();
        user.setUid(uid);
        ((TuShengApp) RuntimeEnvironment.getApplication()).setUserInfo(user);
    }
}
