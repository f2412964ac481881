/*
 * Opens either a contact's numbers or the call history of one number, depending on the tag in the
 * launching extra. The contact path takes its data from ContactMode's loaded list or the contacts
 * provider, and the call path reads the call log and looks up which contact, if any, owns the
 * number. The header shows the name, or the number when there is no name. The edit button opens a
 * dialog whose answer leads to the system edit or insert screen, or deletes the contact from the
 * provider and from ContactMode's list.
 */
package com.talsalia.yixiaobao.UI.activity;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.UI.fragment.CalllogDetailsFragment;
import com.talsalia.yixiaobao.UI.fragment.ContactsDetailsFragment;
import com.talsalia.yixiaobao.UI.view.ContactsEditDialogFragment;
import com.talsalia.yixiaobao.bean.CallLogDetailsInfo;
import com.talsalia.yixiaobao.bean.CallLogInfo;
import com.talsalia.yixiaobao.bean.ContactInfo;
import com.talsalia.yixiaobao.mode.ContactMode;
import com.talsalia.yixiaobao.tools.TUtlis;

import java.util.ArrayList;

/**
 * 联系人/通话详情. The extra "ContactsInfo" is [name, phone1, id, tag]; tag "ContactsInfo" shows
 * the contact's numbers, "CALLLOG_FRAGMENT" the calls with that number.
 */
public class ContactDetailsActivity extends FragmentActivity implements View.OnClickListener,
        ContactsEditDialogFragment.OnEditContactsListener {
    /**
     * Serves both as the intent extra key and as the tag value that selects the contact view.
     */
    private static final String CONTACTSINFO = "ContactsInfo";
    private String mName;
    private String mPhone;
    /** the contact's id, null when the number belongs to no contact */
    private String mContactId;
    /**
     * Kept so onEditContacts can dismiss the dialog that called it.
     */
    private ContactsEditDialogFragment mEditDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_details);
        // Index 0 is the name, 1 the phone, 2 the contact id and 3 the tag; the list must have all
        // four entries.
        ArrayList<String> extra = (ArrayList<String>) getIntent().getSerializableExtra(CONTACTSINFO);
        mName = extra.get(0);
        mPhone = extra.get(1);
        Fragment fragment;
        if (CONTACTSINFO.equals(extra.get(3))) {
            mContactId = extra.get(2);
            fragment = ContactsDetailsFragment.newInstance(findContact());
        } else {
            ((TextView) findViewById(R.id.tv_title)).setText("通话详情");
            // Looked up so the edit dialog can offer editing an existing contact, or inserting a
            // new one when this stays null.
            mContactId = lookupContactId(mPhone);
            fragment = CalllogDetailsFragment.newInstance(loadCalls());
        }
        ((TextView) findViewById(R.id.tv_details_name)).setText(TextUtils.isEmpty(mName) ? mPhone : mName);
        TextView tvPhone = (TextView) findViewById(R.id.tv_details_phone);
        tvPhone.setText(mPhone);
        // With no name the number already fills the name line, so the second line is hidden rather
        // than shown twice.
        tvPhone.setVisibility(TextUtils.isEmpty(mName) ? View.GONE : View.VISIBLE);
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        findViewById(R.id.tv_contact_edit).setOnClickListener(this);
        // After recreation the fragment manager restores the fragment itself; adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_contact_details, fragment).commit();
        }
    }

    /** The loaded contact with mContactId, else its numbers read again from the provider. */
    private ContactInfo findContact() {
        for (ContactInfo info : ContactMode.mContactsInfos) {
            if (info.getId().equals(mContactId)) {
                return info;
            }
        }
        // Fallback when the contact is not in the loaded list: every number stored under the id,
        // with an empty location for each so both lists stay the same length.
        ArrayList<String> phones = new ArrayList<>();
        ArrayList<String> locations = new ArrayList<>();
        Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{mContactId}, null);
        if (c != null) {
            while (c.moveToNext()) {
                phones.add(c.getString(0));
                locations.add("");
            }
            c.close();
        }
        // A contact with no stored numbers still gets the number from the extra, so the details
        // view has at least one row.
        if (phones.isEmpty()) {
            phones.add(mPhone);
            locations.add("");
        }
        return new ContactInfo(mContactId, mName, phones, locations, "", "");
    }

    /** All calls with mPhone, newest first, as one CallLogInfo. */
    private CallLogInfo loadCalls() {
        CallLogInfo info = null;
        Cursor c = getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls._ID, CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION},
                CallLog.Calls.NUMBER + "=?", new String[]{mPhone}, CallLog.Calls.DATE + " DESC");
        if (c != null) {
            while (c.moveToNext()) {
                // The date is kept as epoch milliseconds in text form.
                String date = String.valueOf(c.getLong(2));
                // Rows come newest first, so the header takes its id and type from the latest
                // call; every row, that one included, is also added as a detail.
                if (info == null) {
                    info = new CallLogInfo(c.getString(0), mName, mPhone, c.getInt(1), date);
                }
                // CallLog durations are in seconds.
                info.getCallLogDetailsInfos().add(new CallLogDetailsInfo(c.getInt(1), date, String.valueOf(c.getLong(3))));
            }
            c.close();
        }
        // Null when no call log row has this exact number.
        return info;
    }

    private String lookupContactId(String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        // Uri.encode escapes characters such as '+' or '#', which would otherwise break the path;
        // the provider then matches the number its own way, not by exact text.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor c = getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
        if (c == null) {
            return null;
        }
        try {
            // Only the first match is used when several contacts share the number.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.tv_contact_edit:
                // The dialog is told whether a contact exists, so it can offer edit and delete or
                // only add.
                mEditDialog = ContactsEditDialogFragment.newInstance(mContactId != null, mContactId);
                mEditDialog.setEditListener(this);
                mEditDialog.show(getSupportFragmentManager(), "ContactsEditDialogFragment");
                break;
        }
    }

    @Override
    public void onEditContacts(int isEdit) {
        mEditDialog.dismiss();
        // 1 means edit or add through the system contacts screen; 2 means delete.
        if (isEdit == 1) {
            Intent intent;
            if (mContactId != null) {
                intent = new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(
                        ContactsContract.Contacts.CONTENT_URI, Long.parseLong(mContactId)));
            } else {
                intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                // Pre-fills the new contact with the number shown here.
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, mPhone);
            }
            startActivity(intent);
        } else if (isEdit == 2) {
            // Deleting the raw contacts removes the aggregate contact; rows reports how many raw
            // contacts went.
            int rows = getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI,
                    ContactsContract.RawContacts.CONTACT_ID + "=?", new String[]{mContactId});
            // Walks backwards so removing an item does not shift the next one past the index.
            for (int i = ContactMode.mContactsInfos.size() - 1; i >= 0; i--) {
                if (ContactMode.mContactsInfos.get(i).getId().equals(mContactId)) {
                    ContactMode.mContactsInfos.remove(i);
                }
            }
            TUtlis.showToast(this, rows > 0 ? "删除成功" : "删除失败");
            // The contact is gone, so the details screen closes.
            finish();
        }
    }
}
