package com.talsalia.yixiaobao.tools;

import com.google.gson.Gson;

import org.json.JSONObject;

public class GsonUtils {

    /** Maps json onto cls; null when it does not fit. */
    public static <T> T fromJson(JSONObject json, Class<T> cls) {
        try {
            return new Gson().fromJson(json.toString(), cls);
        } catch (Exception e) {
            return null;
        }
    }
}
