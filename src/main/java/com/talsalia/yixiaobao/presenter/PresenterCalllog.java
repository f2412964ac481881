package com.talsalia.yixiaobao.presenter;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.talsalia.yixiaobao.bean.CallLogDetailsInfo;
import com.talsalia.yixiaobao.bean.CallLogInfo;
import com.talsalia.yixiaobao.mode.ContactsManager;

import org.simple.eventbus.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 通话记录分页: reads 50 calls of CallLog.Calls (newest first) from the offset start, groups them by
 * number and posts the page with tag "updateCallLogList".
 */
public class PresenterCalllog {

    public static final int PAGE_SIZE = 50;
    /** page offset in calls: 0, 50, 100… */
    public static int start = 0;
    private static PresenterCalllog sInstance;
    private Context mContext;
    private int mOffset;

    private PresenterCalllog(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized PresenterCalllog getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PresenterCalllog(context);
        }
        return sInstance;
    }

    /** fixes the page the next requestEvent reads */
    public void onInit() {
        mOffset = Math.max(start, 0);
    }

    public void requestEvent() {
        ArrayList<CallLogInfo> page = loadPage(mOffset);
        // past the end nothing is posted, so the loaded rows stay as they are
        if (!page.isEmpty() || mOffset == 0) {
            EventBus.getDefault().post(page, "updateCallLogList");
        }
    }

    /** the calls offset..offset+49, one CallLogInfo per number with its calls (any thread) */
    public ArrayList<CallLogInfo> loadPage(int offset) {
        LinkedHashMap<String, CallLogInfo> groups = new LinkedHashMap<>();
        Cursor cursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE,
                        CallLog.Calls.DURATION}, null, null, CallLog.Calls.DATE + " DESC");
        if (cursor != null) {
            try {
                ContactsManager cm = new ContactsManager(mContext.getContentResolver());
                if (cursor.moveToPosition(offset)) {
                    int n = 0;
                    do {
                        String number = cursor.getString(1) == null ? "" : cursor.getString(1);
                        int type = cursor.getInt(2);
                        String date = String.valueOf(cursor.getLong(3));
                        CallLogInfo info = groups.get(number);
                        if (info == null) {
                            info = new CallLogInfo(cursor.getString(0), cm.getContactName(number), number, type, date);
                            groups.put(number, info);
                        }
                        info.getCallLogDetailsInfos().add(new CallLogDetailsInfo(type, date,
                                String.valueOf(cursor.getLong(4))));
                    } while (++n < PAGE_SIZE && cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return new ArrayList<>(groups.values());
    }
}
