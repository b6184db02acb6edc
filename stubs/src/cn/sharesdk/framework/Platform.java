// Stand-in for the ShareSDK sign-in and share service: a sign-in completes for one stand-in
// account per platform and device (its id kept in the "sdk_standin" preferences); a share hands
// its title, text and link to Android's ACTION_SEND chooser. Callbacks come on the main thread.
package cn.sharesdk.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

import cn.sharesdk.sina.weibo.SinaWeibo;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    private static final int ACTION_AUTHORIZING = 1;
    private static final int ACTION_USER_INFOR = 8;
    private static final int ACTION_SHARE = 9;

    private final Context context;
    private final String name;
    private PlatformActionListener listener;
    private boolean pending;

    Platform(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored in this stub, while ShareSDK, given true, authorises through its web page instead of
     * the platform's installed app.
     */
    public void SSOSetting(boolean disabled) {
    }

    /** Authorises (if needed) and reports the account; one completion however often it is asked meanwhile. */
    public void showUser(String account) {
        signIn(ACTION_USER_INFOR);
    }

    public void authorize() {
        signIn(ACTION_AUTHORIZING);
    }

    /** The stand-in account stays the same for the next sign-in. */
    public void removeAccount(boolean removeCookie) {
    }

    private void signIn(final int action) {
        if (pending) {
            return;
        }
        pending = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                pending = false;
                String id = accountId(context, name);
                HashMap<String, Object> res = new HashMap<>();
                // The stub fills this map with a fixed nickname and a null avatar, whereas
                // ShareSDK fills it from the platform's own user-info response.
                if (SinaWeibo.NAME.equals(name)) {
                    HashMap<String, String> status = new HashMap<>();
                    status.put("mid", id);
                    res.put("name", "微博用户");
                    res.put("avatar_hd", null);
                    res.put("status", status);
                } else {
                    res.put("openid", id);
                    res.put("nickname", "微信用户");
                    res.put("headimgurl", null);
                }
                if (listener != null) {
                    listener.onComplete(Platform.this, action, res);
                }
            }
        });
    }

    /** The stand-in account of that platform on this device, made once. */
    public static String accountId(Context context, String platform) {
        SharedPreferences pref = context.getSharedPreferences("sdk_standin", Context.MODE_PRIVATE);
        String id = pref.getString(platform, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            pref.edit().putString(platform, id).commit();
        }
        return id;
    }

    /**
     * ShareSDK shares to this platform itself, but here every platform goes to the system chooser.
     * Opening the chooser counts as success, and onCancel never comes.
     */
    public void share(ShareParams params) {
        String text = params.getText() == null ? "" : params.getText();
        String url = params.url;
        if (url != null && !text.contains(url)) {
            text = text.isEmpty() ? url : text + "\n" + url;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, params.title);
        send.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, params.title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Throwable error = null;
        try {
            context.startActivity(chooser);
        } catch (RuntimeException e) {
            error = e;
        }
        final Throwable failure = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (failure != null) {
                    listener.onError(Platform.this, ACTION_SHARE, failure);
                } else {
                    listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                }
            }
        });
    }

    public static class ShareParams {
        String text;
        String title;
        String url;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Ignored here, like setImagePath, while ShareSDK uses them to pick the share kind and
         * attach the image.
         */
        public void setShareType(int shareType) {
        }

        public void setImagePath(String imagePath) {
        }
    }
}
