/*
 * Android service whose lifetime bounds the SIP core. onCreate starts LinphoneManager and
 * publishes the service in sInstance; onDestroy withdraws it and destroys the manager.
 * LinphoneManager calls onIncomingReceived to open the configured activity.
 */
package com.talsalia.yixiaobao.linpone;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Keeps the SIP core (LinphoneManager) alive while the app runs.
 */
public class LinphoneService extends Service {

    private static LinphoneService sInstance;
    private Class<? extends Activity> mIncomingReceivedActivity = IncomingCallActivity.class;

    public static boolean isReady() {
        return sInstance != null;
    }

    public static LinphoneService instance() {
        return sInstance;
    }

    /** The activity opened for an incoming call that no listener shows. */
    public void setActivityToLaunchOnIncomingReceived(Class<? extends Activity> activity) {
        mIncomingReceivedActivity = activity;
    }

    void onIncomingReceived() {
        // A service is not an activity, so NEW_TASK is required to start one from it.
        startActivity(new Intent(this, mIncomingReceivedActivity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            LinphoneManager.createAndStart(this);
        } catch (Exception e) {
            Log.e("LinphoneService", "SIP core not started: " + e.getMessage());
        }
        // Set even when the core failed to start, so isReady reports the service, not the core.
        sInstance = this;
    }

    @Override
    public void onDestroy() {
        // Cleared first, so callState stops launching the incoming activity once teardown begins.
        sInstance = null;
        LinphoneManager.destroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
