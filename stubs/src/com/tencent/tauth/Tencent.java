// Stand-in for the QQ sign-in service: login completes (on the main thread) for one stand-in
// account per device, its openid kept in the "sdk_standin" preferences.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import cn.sharesdk.framework.Platform;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    private final Context context;
    private QQToken token;

    private Tencent(Context context) {
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(context);
    }

    public boolean isSessionValid() {
        return token != null;
    }

    public QQToken getQQToken() {
        return token;
    }

    public void logout(Context context) {
        token = null;
    }

    /**
     * Never opens QQ or a login page, ignores the scope and never reports onError or onCancel:
     * each call completes after one main-thread post.
     */
    public void login(Activity activity, String scope, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String openid = Platform.accountId(context, "QQ");
                token = new QQToken(openid);
                JSONObject answer = new JSONObject();
                try {
                    answer.put("ret", 0);
                    answer.put("openid", openid);
                    answer.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
                    answer.put("expires_in", 7776000);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onComplete(answer);
            }
        });
    }
}
