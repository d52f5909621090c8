/*
 * Blocking HTTP helper: post sends a JSON body encoded as UTF-8 and returns the whole response
 * body as a string. postJson, postRequest, request and requestPost only delegate to post. post
 * performs network I/O on the calling thread, which Android forbids on the main thread. The static
 * checks ask ConnectivityManager for the active network, and the two extra names call
 * isNetworkAvailable.
 */
package com.beltano.txpd.user.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @explain: 网络请求帮助类
 */
public class NetworkHelper {

    public NetworkHelper() {
    }

    /**
     * 以POST方式提交JSON数据，返回服务器响应内容
     *
     * @param url  请求地址
     * @param json JSON文本
     */
    public String post(String url, String json) throws IOException {
        // The finally block disconnects the connection even when writing or reading throws.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
            // For error status codes, HttpURLConnection throws IOException here, so callers get an
            // exception instead of the error body.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // Reads in 4 KB chunks until read returns -1 at end of stream, and collects every byte
            // before decoding, so multi-byte UTF-8 characters split across chunks stay intact.
            while ((count = in.read(buffer)) != -1) {
                body.write(buffer, 0, count);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    public String postJson(String url, String json) throws IOException {
        return post(url, json);
    }

    public String postRequest(String url, String json) throws IOException {
        return post(url, json);
    }

    public String request(String url, String json) throws IOException {
        return post(url, json);
    }

    public String requestPost(String url, String json) throws IOException {
        return post(url, json);
    }

    /**
     * 判断网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no default network, which counts as unavailable.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }
}
