/*
 * Builds the contact list from the phone table. Rows are grouped by contact id, and each contact
 * becomes a ContactInfo with all its numbers. The list is then sorted and published to the shared
 * mContactsInfos on the main thread.
 */
package com.talsalia.yixiaobao.mode;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.talsalia.yixiaobao.bean.ContactInfo;
import com.talsalia.yixiaobao.tools.ConverChineseCharToEn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

/**
 * 联系人列表: one ContactInfo per contact with a number, sorted by pinyin.
 */
public class ContactMode {

    /** The loaded contacts; the list object stays the same, loadContacts replaces its content. */
    public static ArrayList<ContactInfo> mContactsInfos = new ArrayList<>();

    /**
     * Reads the contacts (any thread) and returns them; mContactsInfos takes the new content on the
     * main thread (at once when called there).
     */
    public static ArrayList<ContactInfo> loadContacts(Context context) {
        LinkedHashMap<String, String> names = new LinkedHashMap<>();
        LinkedHashMap<String, ArrayList<String>> phones = new LinkedHashMap<>();
        // Rows come ordered by contact id, with one row per phone number, so a contact with two
        // numbers gives two rows.
        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.CONTACT_ID);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    String number = cursor.getString(2);
                    // Rows without a number are skipped, so a contact whose numbers are all empty
                    // gets no entry.
                    if (TextUtils.isEmpty(number)) {
                        continue;
                    }
                    // The name comes from the contact's first row; e.g. rows (7, A, 101), (7, A,
                    // 102), (9, B, empty) give one contact 7 with numbers [101, 102].
                    if (!phones.containsKey(id)) {
                        names.put(id, cursor.getString(1));
                        phones.put(id, new ArrayList<String>());
                    }
                    phones.get(id).add(number);
                }
            } finally {
                cursor.close();
            }
        }
        final ArrayList<ContactInfo> list = new ArrayList<>();
        for (String id : phones.keySet()) {
            ArrayList<String> numbers = phones.get(id);
            // A nameless contact is listed under its first number.
            String name = TextUtils.isEmpty(names.get(id)) ? numbers.get(0) : names.get(id);
            // One empty location per number keeps the two lists index-aligned.
            ArrayList<String> locations = new ArrayList<>();
            for (int i = 0; i < numbers.size(); i++) {
                locations.add(""); // 归属地: no data
            }
            String pinYin = ConverChineseCharToEn.converterToSpell(name);
            list.add(new ContactInfo(id, name, numbers, locations, pinYin, pinYin));
        }
        // Collections.sort is stable, so contacts with equal first letters keep contact-id order.
        Collections.sort(list, new Comparator<ContactInfo>() {
            @Override
            public int compare(ContactInfo a, ContactInfo b) {
                return a.getFirstLetter().compareTo(b.getFirstLetter());
            }
        });
        Runnable update = new Runnable() {
            @Override
            public void run() {
                mContactsInfos.clear();
                mContactsInfos.addAll(list);
            }
        };
        // mContactsInfos is only changed on the main thread; from a worker the swap is posted and
        // may land after this method has returned the list.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            update.run();
        } else {
            new Handler(Looper.getMainLooper()).post(update);
        }
        return list;
    }
}
