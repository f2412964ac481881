// Stand-in for the phone's call-log and contacts providers (CallLog and ContactsContract), which
// Android holds and Robolectric lacks: one ContentProvider on an in-memory SQLite database serving the
// URIs the app uses. Column names equal the Android constants' values, so callers' selections and
// sort orders run as SQL. Contacts are kept as contacts -> raw_contacts -> data rows; a contact's
// display name is its StructuredName (else its first number). Register it with PhoneProvider.register().
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Works like the phone's call-log and contacts providers but checks no permissions, where Android
 * requires READ_CALL_LOG, WRITE_CALL_LOG, READ_CONTACTS or WRITE_CONTACTS for these URIs.
 */
public class PhoneProvider extends ContentProvider {

    private static final String CONTACTS_AUTHORITY = ContactsContract.AUTHORITY;
    private static final String PHONE = "'" + Phone.CONTENT_ITEM_TYPE + "'";
    private static final String NAME = "'" + StructuredName.CONTENT_ITEM_TYPE + "'";

    private static final int CALLS = 1, CALL_ID = 2, CONTACTS = 3, CONTACT_ID = 4, PHONES = 5, PHONE_ID = 6,
            LOOKUP = 7, RAW = 8, RAW_ID = 9, DATA = 10, DATA_ID = 11;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(CallLog.AUTHORITY, "calls", CALLS);
        MATCHER.addURI(CallLog.AUTHORITY, "calls/#", CALL_ID);
        MATCHER.addURI(CONTACTS_AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(CONTACTS_AUTHORITY, "contacts/#", CONTACT_ID);
        MATCHER.addURI(CONTACTS_AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(CONTACTS_AUTHORITY, "data/phones/#", PHONE_ID);
        MATCHER.addURI(CONTACTS_AUTHORITY, "phone_lookup/*", LOOKUP);
        MATCHER.addURI(CONTACTS_AUTHORITY, "raw_contacts", RAW);
        MATCHER.addURI(CONTACTS_AUTHORITY, "raw_contacts/#", RAW_ID);
        MATCHER.addURI(CONTACTS_AUTHORITY, "data", DATA);
        MATCHER.addURI(CONTACTS_AUTHORITY, "data/#", DATA_ID);
    }

    private SQLiteOpenHelper helper;

    /** Creates the provider and registers it for both authorities, as the host would have it. */
    public static PhoneProvider register() {
        ProviderInfo info = new ProviderInfo();
        info.authority = CallLog.AUTHORITY + ";" + CONTACTS_AUTHORITY;
        return Robolectric.buildContentProvider(PhoneProvider.class).create(info).get();
    }

    @Override
    public boolean onCreate() {
        // Each register() starts from empty tables in memory, where the phone's providers keep
        // their rows on disk across runs.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) { // in-memory database
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, name TEXT,"
                        + " type INTEGER, date INTEGER, duration INTEGER DEFAULT 0, new INTEGER DEFAULT 1)");
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                        + " account_type TEXT, account_name TEXT)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                        + " mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT)");
                String ofContact = " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
                        + " WHERE r.contact_id = c._id AND d.mimetype = ";
                db.execSQL("CREATE VIEW view_contacts AS SELECT c._id AS _id, COALESCE("
                        + "(SELECT COALESCE(d.data1, d.data2)" + ofContact + NAME + " ORDER BY d._id LIMIT 1),"
                        + "(SELECT d.data1" + ofContact + PHONE + " ORDER BY d._id LIMIT 1)) AS display_name,"
                        + " CAST(EXISTS (SELECT 1" + ofContact + PHONE + ") AS INTEGER) AS has_phone_number FROM contacts c");
                db.execSQL("CREATE VIEW view_data AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id,"
                        + " r.contact_id AS contact_id, d.mimetype AS mimetype, d.data1 AS data1, d.data2 AS data2,"
                        + " d.data3 AS data3, d.data4 AS data4, c.display_name AS display_name FROM data d"
                        + " JOIN raw_contacts r ON d.raw_contact_id = r._id JOIN view_contacts c ON c._id = r.contact_id");
                db.execSQL("CREATE VIEW view_phones AS SELECT * FROM view_data WHERE mimetype = " + PHONE);
                db.execSQL("CREATE VIEW view_lookup AS SELECT contact_id AS _id, contact_id, display_name,"
                        + " data1 AS number, data2 AS type, data3 AS label, data4 AS normalized_number FROM view_phones");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // one version only
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        String[] table = {"calls", "calls", "view_contacts", "view_contacts", "view_phones", "view_phones",
                "view_lookup", "raw_contacts", "raw_contacts", "view_data", "view_data"};
        Where w = new Where(uri, code, selection, selectionArgs);
        String limit = uri.getQueryParameter(CallLog.Calls.LIMIT_PARAM_KEY);
        if (limit != null) {
            String offset = uri.getQueryParameter(CallLog.Calls.OFFSET_PARAM_KEY);
            limit = (offset == null ? "0" : offset) + "," + limit;
        }
        return helper.getReadableDatabase().query(table[code - 1], projection, w.sql, w.args, null, null, sortOrder, limit);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues v = new ContentValues(values);
        Uri result;
        switch (match(uri)) {
            case CALLS:
                result = ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, db.insertOrThrow("calls", null, v));
                break;
            case RAW:
                // Every raw contact gets a new contacts row of its own, whereas Android's contacts
                // provider may aggregate a new raw contact into an existing contact.
                v.put("contact_id", db.insertOrThrow("contacts", "_id", new ContentValues()));
                result = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI,
                        db.insertOrThrow("raw_contacts", null, v));
                break;
            case DATA:
                if (Phone.CONTENT_ITEM_TYPE.equals(v.getAsString("mimetype")) && !v.containsKey("data4")) {
                    v.put("data4", normalize(v.getAsString("data1")));
                }
                result = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, db.insertOrThrow("data", null, v));
                break;
            default:
                throw new UnsupportedOperationException("insert " + uri);
        }
        notify(uri);
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int code = match(uri);
        Where w = new Where(uri, code, selection, selectionArgs);
        int count = 0;
        switch (code) {
            case CALLS:
            case CALL_ID:
                count = db.delete("calls", w.sql, w.args);
                break;
            case CONTACTS:
            case CONTACT_ID:
                for (String id : ids(db, "view_contacts", w)) {
                    db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE contact_id = ?)", new String[]{id});
                    db.delete("raw_contacts", "contact_id = ?", new String[]{id});
                    count += db.delete("contacts", "_id = ?", new String[]{id});
                }
                break;
            case RAW:
            case RAW_ID:
                for (String id : ids(db, "raw_contacts", w)) {
                    db.delete("data", "raw_contact_id = ?", new String[]{id});
                    count += db.delete("raw_contacts", "_id = ?", new String[]{id});
                }
                db.delete("contacts", "_id NOT IN (SELECT contact_id FROM raw_contacts)", null);
                break;
            case DATA:
            case DATA_ID:
                for (String id : ids(db, "view_data", w)) {
                    count += db.delete("data", "_id = ?", new String[]{id});
                }
                break;
            default:
                throw new UnsupportedOperationException("delete " + uri);
        }
        if (count > 0) {
            notify(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int code = match(uri);
        Where w = new Where(uri, code, selection, selectionArgs);
        int count = 0;
        switch (code) {
            case CALLS:
            case CALL_ID:
                count = db.update("calls", values, w.sql, w.args);
                break;
            case DATA:
            case DATA_ID:
                for (String id : ids(db, "view_data", w)) {
                    count += db.update("data", values, "_id = ?", new String[]{id});
                    if (values.containsKey("data1") && !values.containsKey("data4")) {
                        db.execSQL("UPDATE data SET data4 = ? WHERE _id = ? AND mimetype = " + PHONE,
                                new Object[]{normalize(values.getAsString("data1")), id});
                    }
                }
                break;
            // Updates to contacts, raw_contacts, data/phones and phone_lookup URIs throw here,
            // while Android's contacts provider accepts updates to contacts and raw contacts.
            default:
                throw new UnsupportedOperationException("update " + uri);
        }
        if (count > 0) {
            notify(uri);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every URI, unlike Android's providers, which give MIME types such as
        // CallLog.Calls.CONTENT_TYPE for call URIs.
        return null;
    }

    private static int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }

    /** Digits and a leading '+': how numbers are compared by phone_lookup. */
    private static String normalize(String number) {
        return number == null ? null : number.replaceAll("(?!^\\+)[^0-9]", "");
    }

    private static List<String> ids(SQLiteDatabase db, String table, Where w) {
        List<String> ids = new ArrayList<>();
        Cursor c = db.query(table, new String[]{"_id"}, w.sql, w.args, null, null, null);
        try {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return ids;
    }

    private void notify(Uri uri) {
        getContext().getContentResolver().notifyChange(CallLog.AUTHORITY.equals(uri.getAuthority())
                ? CallLog.Calls.CONTENT_URI : ContactsContract.Contacts.CONTENT_URI, null);
    }

    /** The caller's selection, narrowed to the row or number the URI names. */
    private static class Where {
        final String sql;
        final String[] args;

        Where(Uri uri, int code, String selection, String[] selectionArgs) {
            String key = null;
            String value = null;
            if (code == CALL_ID || code == CONTACT_ID || code == PHONE_ID || code == RAW_ID || code == DATA_ID) {
                key = "_id = ?";
                value = uri.getLastPathSegment();
            } else if (code == LOOKUP) {
                // A lookup matches only an exact normalized number, so a stored "+1 555 0100" is
                // not found by "5550100"; Android's phone_lookup compares numbers loosely and can
                // match with or without a country code.
                key = "normalized_number = ?";
                value = normalize(uri.getLastPathSegment());
            }
            if (key == null) {
                sql = selection;
                args = selectionArgs;
                return;
            }
            sql = selection == null || selection.isEmpty() ? key : key + " AND (" + selection + ")";
            int n = selectionArgs == null ? 0 : selectionArgs.length;
            args = new String[n + 1];
            args[0] = value;
            for (int i = 0; i < n; i++) {
                args[i + 1] = selectionArgs[i];
            }
        }
    }
}
