// Stand-in for the okhttputils library (com.zhy.http.okhttp.OkHttpUtils): own code on okhttp3,
// written from this app's calls. Only form POSTs are used.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

    /** One client for all requests; it follows the JVM proxy settings. */
    public static final OkHttpClient CLIENT = new OkHttpClient();

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}
