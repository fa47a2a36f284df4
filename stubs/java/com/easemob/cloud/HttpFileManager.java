// Stand-in for the outside chat SDK's file download helper; the real SDK cannot be had here. This
// one downloads with plain HttpURLConnection.
package com.easemob.cloud;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpFileManager {
    private final String baseUrl;

    public HttpFileManager(Context context, String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * GETs remoteUrl (joined to the base address when it has no scheme) into the file localPath,
     * sending the given headers, and reports through the callback. Called on the main thread it
     * starts a background thread and returns at once; called on another thread it blocks.
     */
    public void downloadFile(final String remoteUrl, final String localPath,
            final Map<String, String> headers, final CloudOperationCallback callback) {
        Looper main = Looper.getMainLooper();
        if (main != null && Looper.myLooper() == main) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    download(remoteUrl, localPath, headers, callback);
                }
            }, "HttpFileManager").start();
        } else {
            download(remoteUrl, localPath, headers, callback);
        }
    }

    private void download(String remoteUrl, String localPath, Map<String, String> headers,
            CloudOperationCallback callback) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(fullUrl(remoteUrl)).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                callback.onError("HTTP " + code + " for " + remoteUrl);
                return;
            }
            long total = conn.getContentLength();
            File file = new File(localPath);
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory()) {
                dir.mkdirs();
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    if (total > 0) {
                        int percent = (int) (done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            callback.onProgress(percent);
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            callback.onSuccess(localPath);
        } catch (IOException e) {
            callback.onError(String.valueOf(e));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private String fullUrl(String remoteUrl) {
        if (remoteUrl.contains("://") || baseUrl == null || baseUrl.length() == 0) {
            return remoteUrl;
        }
        if (baseUrl.endsWith("/") && remoteUrl.startsWith("/")) {
            return baseUrl + remoteUrl.substring(1);
        }
        if (!baseUrl.endsWith("/") && !remoteUrl.startsWith("/")) {
            return baseUrl + "/" + remoteUrl;
        }
        return baseUrl + remoteUrl;
    }
}
