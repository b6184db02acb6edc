/*
 * Downloads an installer package from the url extra on the service's worker thread, saves it to
 * one fixed file in app storage, then passes it to the system installer. Download and install run
 * in order within one call. Any exception during the download is logged and returns before the
 * install intent is built.
 */
package com.beltarex.tusheng.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包（extra url），下载完成后交给系统安装程序
 */
public class UpdataService extends IntentService {

    public UpdataService() {
        super("UpdataService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        // The external files directory can be null when shared storage is unavailable, so the
        // private cache directory is the fallback.
        File dir = getExternalFilesDir(null);
        if (dir == null) {
            dir = getCacheDir();
        }
        // The file name never changes, so each download overwrites the previous package.
        File apk = new File(dir, "tusheng_update.apk");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(apk);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        // The package is exposed through a content URI from the FileProvider whose authority is
        // the package name plus .fileprovider. getUriForFile throws if no provider is configured
        // for that authority and directory.
        install.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk), "application/vnd.android.package-archive");
        // NEW_TASK is needed because a service has no task of its own. The read grant lets the
        // installer open the content URI.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(install);
    }
}
