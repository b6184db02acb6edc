// Replacement for xUtils' HTTP part: sends the body parameters and files as multipart/form-data
// through HttpURLConnection (so the JVM proxy settings apply) on a background thread, and reports
// start, upload progress and the answer on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Each send starts its own new thread and posts every callback to the main looper; xUtils' send
 * also returns a handler that can cancel the request, which this one does not.
 */
public class HttpUtils {
    private static final int CHUNK = 4096;

    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final int status;
                    final String body;
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        conn.setRequestMethod(method.name());
                        if (method == HttpRequest.HttpMethod.POST) {
                            upload(conn, params, callBack, main);
                        }
                        status = conn.getResponseCode();
                        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                        body = in == null ? "" : read(in);
                    } finally {
                        conn.disconnect();
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (status >= 200 && status < 300) {
                                callBack.onSuccess(new ResponseInfo<>(body));
                            } else {
                                String msg = "HTTP " + status;
                                callBack.onFailure(new HttpException(msg), msg);
                            }
                        }
                    });
                } catch (final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(new HttpException(e), String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }).start();
    }

    private static void upload(HttpURLConnection conn, RequestParams params,
                               final RequestCallBack<String> callBack, Handler main) throws IOException {
        // The body is always multipart, even when every parameter is text, where xUtils sends a
        // URL-encoded form.
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        // the parts: byte[] heads and text, File contents
        List<Object> parts = new ArrayList<>();
        long length = 0;
        for (Object[] p : params.getBodyParams()) {
            String name = (String) p[0];
            StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(name).append('"');
            if (p[1] instanceof File) {
                File file = (File) p[1];
                String type = URLConnection.guessContentTypeFromName(file.getName());
                head.append("; filename=\"").append(file.getName()).append("\"\r\nContent-Type: ")
                        .append(type == null ? "application/octet-stream" : type).append("\r\n\r\n");
                parts.add(head.toString().getBytes(StandardCharsets.UTF_8));
                parts.add(file);
                length += file.length();
                parts.add("\r\n".getBytes(StandardCharsets.UTF_8));
            } else {
                String value = p[1] == null ? "" : (String) p[1];
                head.append("\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").append(value).append("\r\n");
                parts.add(head.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        parts.add(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        for (Object part : parts) {
            if (part instanceof byte[]) {
                length += ((byte[]) part).length;
            }
        }

        final long total = length;
        conn.setDoOutput(true);
        conn.setFixedLengthStreamingMode(total);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = conn.getOutputStream();
        long sent = 0;
        byte[] buf = new byte[CHUNK];
        for (Object part : parts) {
            InputStream in = part instanceof File ? new FileInputStream((File) part)
                    : new ByteArrayInputStream((byte[]) part);
            try {
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    sent += n;
                    final long current = sent;
                    // Progress is posted after every chunk of up to 4096 bytes, whereas xUtils
                    // limits how often onLoading is called.
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onLoading(total, current, true);
                        }
                    });
                }
            } finally {
                in.close();
            }
        }
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[CHUNK];
        int n;
        try {
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
