// Stand-in for the okhttputils library (com.zhy.http.okhttp.builder.PostFormBuilder): collects the
// url and the form fields of a POST.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.FormBody;
import okhttp3.Request;

public class PostFormBuilder {

    private String url;
    private final FormBody.Builder form = new FormBody.Builder();

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostFormBuilder addParams(String key, String val) {
        form.add(key, val);
        return this;
    }

    public RequestCall build() {
        return new RequestCall(new Request.Builder().url(url).post(form.build()).build());
    }
}
