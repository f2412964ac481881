/*
 * Posts a text/xml body encoded as UTF-8 and returns the raw reply bytes without decoding them.
 */
package com.talsalia.yixiaobao.wxapi;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Util {

    /** POSTs entity (UTF-8) to url; returns the answer, or null when there is none. */
    public static byte[] httpPost(String url, String entity) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Waits at most 10 s to connect and 15 s for each read.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(entity.getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            in.close();
            // An empty reply gives an empty array, not null.
            return bos.toByteArray();
        } catch (Exception e) {
            // Every exception becomes null: a null entity, a timeout, or the one HttpURLConnection
            // throws for a status of 400 or more.
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
