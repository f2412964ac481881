/*
 * Checks the contacts provider on a new thread for the given number and, if no contact matches,
 * inserts one under the app's name with that number as a mobile number. The constructor starts the
 * work at once and returns without waiting; a failed insert is only logged.
 */
package com.talsalia.yixiaobao.UI.activity.dial;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.util.Log;

import com.talsalia.yixiaobao.R;

import java.util.ArrayList;

/**
 * Saves the call-back display number as a contact named after the app (unless a contact already
 * has it), so the incoming call-back shows the app's name. Runs on its own thread.
 */
public class LoadPhone {

    public LoadPhone(Context context, final String showno) {
        final ContentResolver resolver = context.getContentResolver();
        // Read on the calling thread, before the worker starts.
        final String name = context.getString(R.string.app_name);
        new Thread() {
            public void run() {
                if (!hasContact(resolver, showno)) {
                    addContact(resolver, name, showno);
                }
            }
        }.start();
    }

    /**
     * True when the provider's phone lookup finds any contact for the number, so a contact that
     * holds the number in a different format still counts.
     */
    private static boolean hasContact(ContentResolver resolver, String number) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor c = resolver.query(uri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
        if (c == null) {
            return false;
        }
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /**
     * Three inserts applied as one batch: the raw contact, then its name row and its phone row.
     */
    private static void addContact(ContentResolver resolver, String name, String number) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // Null account type and name create a local contact that is not tied to a sync account.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, name).build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                .withValue(Phone.NUMBER, number)
                .withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
        try {
            resolver.applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            Log.e("LoadPhone", "保存呼叫显示号码失败: " + e.getMessage());
        }
    }
}
