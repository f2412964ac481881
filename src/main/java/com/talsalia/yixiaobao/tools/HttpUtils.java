/*
 * Builds a query of URL-encoded key=value pairs and sends it either in the URL of a GET or as the
 * body of a form POST, then reads the whole reply as UTF-8 text. UploadUtil also uses read for its
 * replies. Every failure is logged and flattened to an empty string, so callers cannot tell an
 * error from an empty body.
 */
package com.talsalia.yixiaobao.tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Synchronous HTTP helper; call it off the main thread.
 */
public class HttpUtils {

    /**
     * Sends keys/values to url: flag 1 as an urlencoded form POST, 0 as a GET query.
     * Returns the body, or "" on any failure.
     */
    public String getJson(String url, String[] keys, String[] values, int flag) {
        HttpURLConnection conn = null;
        try {
            StringBuilder query = new StringBuilder();
            // keys and values pair up by index. A values array shorter than keys, or a null value,
            // throws here and ends as "". Example: keys {"k","p"} and values {"1","a b&c"} give
            // "k=1&p=a%20b%26c".
            for (int i = 0; i < keys.length; i++) {
                if (i > 0) query.append('&');
                query.append(URLEncoder.encode(keys[i], "UTF-8")).append('=')
                        .append(encode(values[i]));
            }
            // Any flag but 1 means GET, and the query is joined with & instead of ? when url
            // already holds a ?.
            if (flag != 1) {
                url += (url.contains("?") ? "&" : "?") + query;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            if (flag == 1) {
                byte[] body = query.toString().getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            // HttpURLConnection throws on a status of 400 or more, so such answers also come back
            // as "".
            return read(conn.getInputStream());
        } catch (Exception e) {
            LogUtils.e("HttpUtils " + url + ": " + e);
            return "";
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /** A value as UTF-8 form/query text, a space as %20. */
    public static String encode(String value) {
        try {
            // A literal plus has already become %2B, so the replace only changes the spaces
            // URLEncoder wrote as +.
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        in.close();
        return bos.toString("UTF-8");
    }
}
