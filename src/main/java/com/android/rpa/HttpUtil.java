/*
 * Blocking HTTP helpers that report every failure as an empty string. Get fetches a URL and Post
 * uploads bytes with a key query parameter, and both finish in the shared read step. That step
 * accepts only a 200 reply and decodes the body as UTF-8. Callers such as RunCode's App_Url step
 * treat "" as failure.
 */
package com.android.rpa;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtil {
    //GET请求,失败返回""
    public static String Get(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each wait at most 5 s, so an unreachable server costs up to about
            // 10 s before "" comes back.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            return read(conn);
        } catch (Exception e) {
            return "";
        }
    }

    //上传项目,返回分享码,失败返回""
    public static String Post(byte[] data, String key) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL("https://clicker.example/apps/1/ai/upload.php?key=" + key).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(data);
            }
            // trim removes surrounding whitespace and line breaks from the returned share code.
            return read(conn).trim();
        } catch (Exception e) {
            return "";
        }
    }

    private static String read(HttpURLConnection conn) throws Exception {
        // Any other status gives "" without reading the body.
        if (conn.getResponseCode() != 200) return "";
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
