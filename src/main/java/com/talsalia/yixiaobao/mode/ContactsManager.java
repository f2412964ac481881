/*
 * Looks up a display name for a phone number through the contacts provider's phone-lookup filter.
 */
package com.talsalia.yixiaobao.mode;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * 按号码查联系人
 */
public class ContactsManager {

    private ContentResolver mResolver;

    public ContactsManager(ContentResolver resolver) {
        mResolver = resolver;
    }

    /** 获取联系人姓名, null when no contact has this number */
    public String getContactName(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.length() == 0) {
            return null;
        }
        // Uri.encode escapes characters such as + or # so the number stays one path segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = mResolver.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // With several matching contacts, only the first row's name is returned.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
