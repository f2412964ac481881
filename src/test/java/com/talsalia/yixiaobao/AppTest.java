/*
 * Gives every test class a FakeServer from Host.boot and resets it before each test, plus steps
 * that drive screens the way a user would: typing into a TextView, clicking and then settling the
 * host, reading the newest toast, and polling a condition. register and login chain these steps.
 * Each opens its screen, fills the fields and clicks, then uses Host.follow to get the activity
 * that screen started and casts it to MainActivity. addContact writes straight into the contacts
 * provider, so screens read the contact as phone data. Subclasses use server to read the codes and
 * records the app left there.
 */
package com.talsalia.yixiaobao;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;
import android.widget.TextView;

import com.talsalia.yixiaobao.UI.activity.login.LoginActivity;
import com.talsalia.yixiaobao.UI.activity.register.RegisterActivity;

import java.util.function.BooleanSupplier;

import host.FakeServer;
import host.Host;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Base of the app's tests: the host's part (server replacement, providers, services) and user steps. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Set anew before every test by bootHost. register reads SMS codes from it, and subclasses
     * inspect users and records on it.
     */
    protected FakeServer server;

    /**
     * Runs before every test. reset follows boot, so each test starts from the server's reset
     * state.
     */
    @Before
    public void bootHost() {
        server = Host.boot();
        server.reset();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Host.settle runs after the click, so a caller that asserts next sees the screen after the
     * click's follow-up work.
     */
    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        Host.settle();
    }

    /**
     * Returns the text of the newest toast, or null if none was shown since the last ShadowToast
     * reset. The screen steps put it in assertion messages to say why no screen opened.
     */
    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits (settling) until done holds; fails when it never does. */
    protected static void await(BooleanSupplier done) {
        // Polls at most 100 times with a 100 ms settle each, so the condition gets about ten
        // seconds of host time. The final assertTrue evaluates done again, so a condition that
        // turns true on the last settle still passes.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Host.settle(100);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Saves a contact in the phone's contacts provider, as the phone's contacts app would; returns its id. */
    protected static long addContact(String name, String... numbers) {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // An empty raw contact row provides the id that the data rows attach to; parseId reads it
        // from the returned URI.
        long raw = ContentUris.parseId(cr.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        // A null name writes no StructuredName row, which gives a contact known only by its
        // numbers.
        if (name != null) {
            ContentValues v = new ContentValues();
            v.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
            v.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            v.put(StructuredName.DISPLAY_NAME, name);
            cr.insert(ContactsContract.Data.CONTENT_URI, v);
        }
        // Each number becomes its own mobile Phone row under the same raw contact. With no
        // numbers, no phone rows are written.
        for (String number : numbers) {
            ContentValues v = new ContentValues();
            v.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
            v.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            v.put(Phone.NUMBER, number);
            v.put(Phone.TYPE, Phone.TYPE_MOBILE);
            cr.insert(ContactsContract.Data.CONTENT_URI, v);
        }
        // The provider links the raw contact to an aggregate contact. Its CONTACT_ID is returned
        // rather than the raw id, because edit intents address contacts by that id.
        Cursor c = cr.query(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, raw),
                new String[]{ContactsContract.RawContacts.CONTACT_ID}, null, null, null);
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return id;
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Registers a user through the register screen with the SMS code it sent; returns MainActivity. */
    protected MainActivity register(String phone, String pwd) {
        // btn_varcode must be clicked before server.lastCode is read, because the code typed in is
        // the last one the server holds for this phone.
        RegisterActivity reg = Host.open(RegisterActivity.class);
        type(reg, R.id.et_user_phone, phone);
        click(reg, R.id.btn_varcode);
        type(reg, R.id.et_user_vercode, server.lastCode(phone));
        type(reg, R.id.et_user_psw, pwd);
        type(reg, R.id.et_user_confirm_psw, pwd);
        click(reg, R.id.btn_register);
        // A null result means registration opened no screen, and the assertion message then
        // carries the toast that explains why.
        Activity main = Host.follow(reg);
        assertNotNull("register opened no screen: " + toast(), main);
        return (MainActivity) main;
    }

    /** Logs in through the login screen; returns the MainActivity it opens. */
    protected MainActivity login(String phone, String pwd) {
        LoginActivity login = Host.open(LoginActivity.class);
        type(login, R.id.et_user_phone, phone);
        type(login, R.id.et_user_psw, pwd);
        click(login, R.id.btn_login);
        Activity main = Host.follow(login);
        assertNotNull("login opened no screen: " + toast(), main);
        // Discards the next started intent recorded on the login screen, so it is not seen by
        // later getNextStartedActivity checks.
        shadowOf(login).getNextStartedActivity();
        return (MainActivity) main;
    }
}
