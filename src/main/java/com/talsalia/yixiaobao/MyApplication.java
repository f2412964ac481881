/*
 * Keeps a static reference to the running Application, set in onCreate, and builds a single Volley
 * queue on first request; getInstance returns null before onCreate has run.
 */
package com.talsalia.yixiaobao;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley queue that every AppActionImpl request goes through.
 */
public class MyApplication extends Application {

    private static MyApplication mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static MyApplication getInstance() {
        return mInstance;
    }

    /**
     * Synchronized so two threads asking at once cannot each create a queue; later calls get the
     * same instance.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        return mRequestQueue;
    }
}
