/*
 * A ShareSDK callback that changes share parameters per platform just before sending. Only when
 * the target is Sina Weibo is the stored url appended to the text; every other platform is left
 * unchanged. The url comes from the constructor or falls back to a default link.
 */
package com.beltarex.tusheng.ui.sharesdk;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

public class MyShareContentCustomizeCallback implements ShareContentCustomizeCallback {


    public MyShareContentCustomizeCallback(String url) {
        this.url = url;
    }

    public MyShareContentCustomizeCallback() {
        this.url = "http://short.example/share";
    }

    String url;

    @Override
    public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
        // Sina Weibo gets the link appended to the share text
        if (platform.getName().equals(SinaWeibo.NAME)) {
            // The url is appended directly with no separator; getText() must not return null,
            // because StringBuffer's constructor throws on null.
            StringBuffer sb = new StringBuffer(paramsToShare.getText());


            sb.append(url);
            paramsToShare.setText(sb.toString());
        }
    }
}
