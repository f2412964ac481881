/*
 * Streams one file plus text fields to a URL as a multipart/form-data POST on a new thread,
 * reporting the file size, a running byte count and the final status through the listener of the
 * one shared instance. The listener must be set before uploadFile is called, since it is read at
 * call time and every callback runs on the worker thread without a null check.
 */
package com.talsalia.yixiaobao.tools;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * Multipart/form-data upload of one file with text fields, on a worker thread.
 */
public class UploadUtil {

    private static UploadUtil instance;
    /**
     * Written by each upload's thread when it ends, so with several uploads it holds whichever
     * finished last. Whole seconds only, e.g. 2.9 s reads as 2.
     */
    private static int requestTime;
    private OnUploadProcessListener listener;

    public interface OnUploadProcessListener {
        /** responseCode is the HTTP status (-1 when nothing was sent), message the body or the error. */
        void onUploadDone(int responseCode, String message);

        void onUploadProcess(int uploadSize);

        void initUpload(int fileSize);
    }

    public static synchronized UploadUtil getInstance() {
        if (instance == null) instance = new UploadUtil();
        return instance;
    }

    public void setOnUploadProcessListener(OnUploadProcessListener listener) {
        this.listener = listener;
    }

    /** Seconds the last upload took. */
    public static int getRequestTime() {
        return requestTime;
    }

    public void uploadFile(final String filePath, final String fileKey, final String requestURL,
                           final Map<String, String> params) {
        // Captured now, so a listener set later does not reach an upload already under way.
        final OnUploadProcessListener l = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = filePath == null ? null : new File(filePath);
                if (file == null || !file.exists()) {
                    l.onUploadDone(-1, "文件不存在");
                    return;
                }
                long start = System.currentTimeMillis();
                // A random UUID serves as the boundary, which makes a clash with the file bytes
                // unlikely.
                String boundary = UUID.randomUUID().toString();
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(requestURL).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(15000);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                    // Each text field is its own part, and a null value is sent as an empty field.
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                                + "\"\r\n\r\n" + (e.getValue() == null ? "" : e.getValue()) + "\r\n").getBytes("UTF-8"));
                    }
                    // The file part is always labelled image/jpeg, whatever the file holds.
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileKey
                            + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
                    // The size is cast to int, so only files under 2 GiB report their true size.
                    l.initUpload((int) file.length());
                    InputStream in = new FileInputStream(file);
                    byte[] buf = new byte[4096];
                    int n, sent = 0;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        sent += n;
                        // Reports the running total after each read of up to 4096 bytes, e.g. a
                        // 10000-byte file gives 4096, 8192, then 10000. It counts bytes written
                        // into the connection's stream.
                        l.onUploadProcess(sent);
                    }
                    in.close();
                    out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
                    out.close();
                    int code = conn.getResponseCode();
                    // getErrorStream can be null for an error status with no body, which ends in
                    // the catch with -1.
                    String body = HttpUtils.read(code < 400 ? conn.getInputStream() : conn.getErrorStream());
                    requestTime = (int) ((System.currentTimeMillis() - start) / 1000);
                    l.onUploadDone(code, body);
                } catch (Exception e) {
                    requestTime = (int) ((System.currentTimeMillis() - start) / 1000);
                    l.onUploadDone(-1, "上传失败：" + e.getMessage());
                } finally {
                    if (conn != null) conn.disconnect();
                }
            }
        }).start();
    }
}
