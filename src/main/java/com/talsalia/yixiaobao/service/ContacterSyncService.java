/*
 * Background loader that keeps the contact list and call log current. Each start reloads the
 * contacts and the first call-log page on a new thread, then posts the page back on the main
 * thread. A content observer, registered for the service's lifetime, sets the needUpdate
 * preference on any call-log change.
 */
package com.talsalia.yixiaobao.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;

import com.talsalia.yixiaobao.bean.CallLogInfo;
import com.talsalia.yixiaobao.mode.ContactMode;
import com.talsalia.yixiaobao.presenter.PresenterCalllog;
import com.talsalia.yixiaobao.tools.SPUtils;

import org.simple.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Loads the contacts and the first call-log page off the main thread (the page goes to
 * CallLogFragment as the sticky "CallLogData" event) and marks the call log for reloading
 * ("needUpdate") whenever it changes.
 */
public class ContacterSyncService extends Service {

    /**
     * Created with the service on the main thread, so the observer's onChange and the posted
     * result both run there.
     */
    private final Handler mHandler = new Handler();
    private final ContentObserver mCallLogObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            SPUtils.put(ContacterSyncService.this, "needUpdate", true);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // true also reports changes to single call rows beneath the URI.
        getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, mCallLogObserver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final Context context = getApplicationContext();
        new Thread() {
            public void run() {
                ContactMode.loadContacts(context);
                final ArrayList<CallLogInfo> page = PresenterCalllog.getInstance(context).loadPage(0);
                mHandler.post(new Runnable() {
                    public void run() {
                        // Reset together with the post, so paging restarts at the page just
                        // delivered.
                        PresenterCalllog.start = 0;
                        EventBus.getDefault().postSticky(page, "CallLogData");
                    }
                });
            }
        }.start();
        // After the service is killed, the system restarts it and the load runs again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(mCallLogObserver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
