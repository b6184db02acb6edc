// Stand-in for the ShareSDK sign-in and share service: hands out the Platform stand-ins by name.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static Platform getPlatform(Context context, String name) {
        return new Platform(context, name);
    }

    public static Platform getPlatform(String name) {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return new Platform(app, name);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }
}
