/*
 * Tests MainActivity's contacts and call-log tabs and ContactDetailsActivity against data written
 * straight into the contacts and call-log providers. Each test seeds the providers with addContact
 * or addCall, opens MainActivity through main(), which drains the intents the screen started on
 * its own, and switches tab by clicking. rows() reads every adapter position by inflating it and
 * joining its visible non-empty texts with spaces. row() maps a position to the child that is laid
 * out now, so only rows on screen can be clicked. Dialogs are reached as the latest shown dialog
 * or by the CalllogDialogFragment tag.
 */
package com.talsalia.yixiaobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.talsalia.yixiaobao.UI.activity.ContactDetailsActivity;
import com.talsalia.yixiaobao.UI.activity.dial.DialActivity;
import com.talsalia.yixiaobao.bean.CallLogInfo;
import com.talsalia.yixiaobao.bean.ContactInfo;
import com.talsalia.yixiaobao.db.DatabaseContext;
import com.talsalia.yixiaobao.tools.SPUtils;

import host.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Contacts tab, contact details and edit, call-log tab; the phone's data lives in host.PhoneProvider. */
public class ContactsTest extends AppTest {
    /**
     * Call-log TYPE codes from CallLog.Calls, shortened so the addCall lines read as a direction.
     */
    private static final int IN = CallLog.Calls.INCOMING_TYPE, OUT = CallLog.Calls.OUTGOING_TYPE,
            MISSED = CallLog.Calls.MISSED_TYPE;
    /**
     * One minute in milliseconds. Calls are spaced by multiples of it back from now, which fixes
     * their newest-first order.
     */
    private static final long MIN = 60000L;

    @Test
    public void contactsTabListsWithHeadingsAndSearchFilters() {
        addContact("张三", "13800000001");
        addContact("李四", "13900000002");
        MainActivity main = contacts();
        ListView lv = (ListView) main.findViewById(R.id.lv_contact);
        // Rows sort by heading letter, so 李 (L) comes before 张 (Z). Each row joins the heading, a
        // first-character text, the name and the number.
        assertEquals(Arrays.asList("L 李 李四 13900000002", "Z 张 张三 13800000001"), rows(lv));
        // Searching 李 keeps only 李四. Its row still shows the L heading because it starts its group
        // in the filtered list.
        search(main, "李");
        assertEquals(Arrays.asList("L 李 李四 13900000002"), rows(lv));
    }

    @Test
    public void contactCallButtonDialsItsNumber() {
        addContact("王五", "13700000003");
        MainActivity main = contacts();
        ListView lv = (ListView) main.findViewById(R.id.lv_contact);
        // The call button on the row at position 0 starts DialActivity, which shows both the
        // number and the name.
        row(lv, 0).findViewById(R.id.bt_call_item).performClick();
        Activity dial = Host.follow(main);
        assertTrue(dial instanceof DialActivity);
        assertEquals("13700000003", text(dial, R.id.tv_number));
        assertEquals("王五", text(dial, R.id.tv_name));
    }

    @Test
    public void contactDetailsEditAndDelete() {
        // Two numbers give two rows in the details list, each prefixed with the contact's name.
        long id = addContact("赵六", "13600000004", "13600000005");
        MainActivity main = contacts();
        ListView lv = (ListView) main.findViewById(R.id.lv_contact);
        lv.performItemClick(row(lv, 0), 0, 0);
        Activity details = Host.follow(main);
        assertTrue(details instanceof ContactDetailsActivity);
        assertEquals("赵六", text(details, R.id.tv_details_name));
        assertEquals(Arrays.asList("赵六 13600000004", "赵六 13600000005"),
                rows((ListView) details.findViewById(R.id.lv_cotacts)));

        // The edit button opens a dialog. Its edit entry sends ACTION_EDIT on the aggregate id
        // that addContact returned.
        click(details, R.id.tv_contact_edit);
        dialogClick(R.id.tv_edit_contacts);
        Intent edit = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id), edit.getData());

        // The delete entry removes the whole contact, shows a toast and finishes the details
        // screen. A null number makes count return every contact left.
        click(details, R.id.tv_contact_edit);
        dialogClick(R.id.tv_del_contacts);
        assertEquals("删除成功", toast());
        assertTrue(details.isFinishing());
        assertEquals(0, count(ContactsContract.Contacts.CONTENT_URI, null));
    }

    @Test
    public void callLogTabGroupsByNumberAndTapDials() {
        long now = System.currentTimeMillis();
        addContact("钱七", "13500000006");
        // The two calls of 13500000006 group into one row headed by the contact's name with "(2)".
        // The stranger's number 13400000007 shows bare in the second row.
        addCall("13500000006", OUT, now - MIN, 65);
        addCall("13400000007", IN, now - 2 * MIN, 10);
        addCall("13500000006", MISSED, now - 3 * MIN, 0);
        MainActivity main = callLog();
        ListView lv = (ListView) main.findViewById(R.id.lv_calllog);
        List<String> rows = rows(lv);
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("钱七 (2) 13500000006"));
        assertTrue(rows.get(1), rows.get(1).startsWith("13400000007 "));
        // Position 1 is the stranger's row, and clicking it dials that number.
        lv.performItemClick(row(lv, 1), 1, 1);
        Activity dial = Host.follow(main);
        assertTrue(dial instanceof DialActivity);
        assertEquals("13400000007", text(dial, R.id.tv_number));
    }

    @Test
    public void callLogDeletesOneThroughDialogOrAdapterAndAll() {
        long now = System.currentTimeMillis();
        // Four calls a minute apart, so position 0 is 13300000008, the newest.
        addCall("13300000008", OUT, now - MIN, 5);
        addCall("13300000009", OUT, now - 2 * MIN, 5);
        addCall("13300000010", OUT, now - 3 * MIN, 5);
        addCall("13300000011", OUT, now - 4 * MIN, 5);
        MainActivity main = callLog();
        ListView lv = (ListView) main.findViewById(R.id.lv_calllog);
        // The long press opens CalllogDialogFragment for the pressed row. Its delete entry removes
        // that number's calls from the provider, which leaves three rows.
        DialogFragment dialog = longPress(main, lv, 0);
        assertEquals("13300000008", ((TextView) dialog.getDialog().findViewById(R.id.tv_number)).getText().toString());
        dialog.getDialog().findViewById(R.id.tv_delete_calllog).performClick();
        Host.settle();
        assertEquals(3, rows(lv).size());
        assertEquals(0, count(CallLog.Calls.CONTENT_URI, "13300000008"));

        // The test then expects the title's left icon to show and the rows to carry an iv_delete
        // button.
        longPress(main, lv, 0).getDialog().findViewById(R.id.tv_delete_all_calllog).performClick();
        Host.settle();
        assertTrue(main.findViewById(R.id.iv_title_left).isShown());
        // After the first deletion the rows are 09, 10 and 11. Position 1 is 13300000010, which is
        // removed through its row button, leaving 09 and 11.
        row(lv, 1).findViewById(R.id.iv_delete).performClick();
        Host.settle();
        assertEquals("删除成功", toast());
        assertEquals(0, count(CallLog.Calls.CONTENT_URI, "13300000010"));
        assertEquals(2, rows(lv).size());
        assertTrue(rows(lv).toString().contains("13300000009"));
        assertFalse(rows(lv).toString().contains("13300000010"));

        // The title's left icon raises an alert. Its positive button empties both the list and the
        // provider.
        click(main, R.id.iv_title_left);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals(0, rows(lv).size());
        assertEquals(0, count(CallLog.Calls.CONTENT_URI, null));
    }

    @Test
    public void callLogDetailsShowThatNumbersCalls() {
        long now = System.currentTimeMillis();
        // 13200000012 has two calls around one call of another number. Its details list only its
        // own two calls, newest first: 65 s shows as 1分5秒 and 3 s as 3秒.
        addCall("13200000012", OUT, now - MIN, 65);
        addCall("13200000013", IN, now - 2 * MIN, 5);
        addCall("13200000012", IN, now - 3 * MIN, 3);
        MainActivity main = callLog();
        ListView lv = (ListView) main.findViewById(R.id.lv_calllog);
        // iv_call on a call-log row opens ContactDetailsActivity titled 通话详情, rather than dialing.
        row(lv, 0).findViewById(R.id.iv_call).performClick();
        Activity details = Host.follow(main);
        assertTrue(details instanceof ContactDetailsActivity);
        assertEquals("通话详情", text(details, R.id.tv_title));
        assertEquals("13200000012", text(details, R.id.tv_details_name));
        List<String> calls = rows((ListView) details.findViewById(R.id.lv_cotacts));
        assertEquals(2, calls.size());
        assertTrue(calls.get(0), calls.get(0).endsWith("呼出电话 1分5秒"));
        assertTrue(calls.get(1), calls.get(1).endsWith("呼入电话 3秒"));

        // For a number with no contact, the edit dialog hides the delete entry. Edit sends
        // ACTION_INSERT with the number as the new contact's phone.
        click(details, R.id.tv_contact_edit);
        assertFalse(dialogView(R.id.tv_del_contacts).isShown());
        dialogClick(R.id.tv_edit_contacts);
        Intent insert = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("13200000012", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    @Test
    public void callLogLoadsNextPageAtScrollEnd() {
        long now = System.currentTimeMillis();
        // 60 calls one minute apart, so 13100000100 is the newest and 13100000159 the oldest.
        for (int i = 0; i < 60; i++) {
            addCall(String.valueOf(13100000100L + i), OUT, now - i * MIN, 1);
        }
        MainActivity main = callLog();
        ListView lv = (ListView) main.findViewById(R.id.lv_calllog);
        // The first page holds 50 rows.
        assertEquals(50, lv.getAdapter().getCount());
        // Selecting the last loaded row and then reporting an idle scroll state triggers the next
        // page. layout() runs in between so that the list's visible range reaches position 49.
        lv.setSelection(49);
        layout();
        shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Host.settle();
        // The list is looked up again on the activity after the page has loaded.
        lv = (ListView) main.findViewById(R.id.lv_calllog);
        assertEquals(60, lv.getAdapter().getCount());
        // Position 59 holds the oldest call, so the second page is appended after the first in the
        // same order.
        assertEquals("13100000159", ((CallLogInfo) lv.getAdapter().getItem(59)).getPhone1());
    }

    @Test
    public void newCallMarksUpdateAndListRefreshes() {
        long now = System.currentTimeMillis();
        addCall("13000000014", OUT, now - 5 * MIN, 5);
        MainActivity main = callLog();
        ListView lv = (ListView) main.findViewById(R.id.lv_calllog);
        assertEquals(1, rows(lv).size());
        // A call inserted while the tab is open sets the needUpdate preference. Switching to the
        // dial tab and back reloads the list, puts the new call first and clears the flag.
        addCall("13000000015", IN, now, 5);
        Host.settle();
        assertEquals(true, SPUtils.get(main, "needUpdate", false));
        click(main, R.id.tv_dial);
        click(main, R.id.tv_calllog);
        List<String> rows = rows((ListView) main.findViewById(R.id.lv_calllog));
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("13000000015 "));
        assertEquals(false, SPUtils.get(main, "needUpdate", false));
    }

    // a destroyed main screen's call-log tab takes no more call-log events
    @Test
    public void destroyedCallLogTabTakesNoEvents() {
        addCall("12800000018", OUT, System.currentTimeMillis(), 5);
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        click(first.get(), R.id.tv_calllog);
        first.pause().stop().destroy();
        MainActivity main = callLog();
        // With one call in the log, the second screen must list exactly one row.
        assertEquals(1, rows((ListView) main.findViewById(R.id.lv_calllog)).size());
    }

    // the phone-area database is created on a fresh install
    @Test
    public void areaDatabaseIsCreatedOnFreshInstall() {
        // Opens callerloc.db through DatabaseContext with mode 0 and no cursor factory. The test
        // only requires that the returned database is open.
        SQLiteDatabase db = new DatabaseContext(RuntimeEnvironment.getApplication())
                .openOrCreateDatabase("callerloc.db", 0, null);
        assertTrue(db.isOpen());
        db.close();
    }

    /** Calls of a number group into one row; its details head each day once. */
    @Test
    public void callLogGroupingAndDayHeaders() {
        // Zeroing the hour, minute, second and millisecond gives midnight today. Calls at today
        // plus some minutes fall on today, and today minus 60 minutes falls on the day before.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long today = c.getTimeInMillis();
        // An old call at 12:00 on a fixed past day. set leaves the second and millisecond fields
        // zeroed from above.
        c.set(2020, Calendar.JANUARY, 5, 12, 0);
        long old = c.getTimeInMillis();
        // 12900000016 has four calls across three days and 12900000017 has one, so the first row
        // shows "(4)".
        addCall("12900000016", OUT, today + 2 * MIN, 30);
        addCall("12900000017", IN, today + MIN, 1);
        addCall("12900000016", IN, today + MIN / 2, 3700);
        addCall("12900000016", MISSED, today - 60 * MIN, 0);
        addCall("12900000016", OUT, old, 59);
        MainActivity main = callLog();
        ListView lv = (ListView) main.findViewById(R.id.lv_calllog);
        List<String> rows = rows(lv);
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("12900000016 (4)"));
        assertTrue(rows.get(1), rows.get(1).startsWith("12900000017 "));

        row(lv, 0).findViewById(R.id.iv_call).performClick();
        Activity details = Host.follow(main);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd"), time = new SimpleDateFormat("HH:mm");
        // A day header appears only on the first call of each day, so the second call today shows
        // its time alone. 3700 s formats as 1小时1分40秒 (3600 + 60 + 40), and the missed call shows
        // 0秒.
        assertEquals(Arrays.asList(
                day.format(new Date(today)) + " " + time.format(new Date(today + 2 * MIN)) + " 呼出电话 30秒",
                time.format(new Date(today + MIN / 2)) + " 呼入电话 1小时1分40秒",
                day.format(new Date(today - 60 * MIN)) + " " + time.format(new Date(today - 60 * MIN)) + " 未接电话 0秒",
                "2020-01-05 12:00 呼出电话 59秒"), rows((ListView) details.findViewById(R.id.lv_cotacts)));
    }

    /** The search matches number, name, full pinyin or pinyin initials; headings group first letters. */
    @Test
    public void contactFilterAndLetterHeadings() {
        // The contacts cover Latin names, Chinese names, a lowercase name and one contact with no
        // name.
        addContact("Amy", "13812340001");
        addContact("安琪", "13812340002");
        addContact("bob", "13912340003");
        addContact(null, "13512340004");
        addContact("张三", "13712340005");
        MainActivity main = contacts();
        ListView lv = (ListView) main.findViewById(R.id.lv_contact);
        // The unnamed contact uses its number as its name, sits under # and sorts first. Amy and
        // 安琪 share the A heading, which only the first row of the group shows. bob's heading is
        // upper-cased to B while its first character stays b.
        assertEquals(Arrays.asList("# 1 13512340004 13512340004", "A A Amy 13812340001", "安 安琪 13812340002",
                "B b bob 13912340003", "Z 张 张三 13712340005"), rows(lv));
        // Each case is a query followed by the names left, in list order. "anq" matches 安琪's full
        // pinyin and "zs" matches 张三's initials. "a" matches Amy, 安琪 and 张三, whose pinyin contains
        // a. Number fragments match anywhere in the number, such as the tail of the unnamed
        // contact's number.
        String[][] cases = {{"安", "安琪"}, {"1391", "bob"}, {"anq", "安琪"}, {"zs", "张三"}, {"a", "Amy 安琪 张三"},
                {"12340004", "13512340004"}};
        for (String[] k : cases) {
            search(main, k[0]);
            assertEquals(k[0], k[1], names(lv));
        }
        // A query with no match empties the adapter and shows tv_contact_empty. An empty query
        // brings back all five contacts.
        search(main, "xyz");
        assertEquals(0, lv.getAdapter().getCount());
        assertTrue(main.findViewById(R.id.tv_contact_empty).isShown());
        search(main, "");
        assertEquals(5, lv.getAdapter().getCount());
    }

    // --- helpers ---

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** Adds a contact as the phone's contacts app would; returns its contact id. */

    private static void addCall(String number, int type, long date, long seconds) {
        // Writes one call-log row with a number, a direction type, a start time in milliseconds
        // and a duration in seconds; for example, 65 shows as 1分5秒.
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.TYPE, type);
        v.put(CallLog.Calls.DATE, date);
        v.put(CallLog.Calls.DURATION, seconds);
        resolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    /** The rows of uri: all, or the calls with number. */
    private static int count(Uri uri, String number) {
        // number filters on CallLog.Calls.NUMBER whatever the uri, so callers pass null for the
        // contacts URI.
        Cursor c = number == null ? resolver().query(uri, null, null, null, null)
                : resolver().query(uri, null, CallLog.Calls.NUMBER + "=?", new String[]{number}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private static MainActivity main() {
        MainActivity main = Host.open(MainActivity.class);
        // Draining every intent started on open means a later getNextStartedActivity returns only
        // what a test's own click started.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the main screen opened by itself
        }
        return main;
    }

    private static MainActivity contacts() {
        MainActivity main = main();
        click(main, R.id.tv_contact);
        return main;
    }

    private static MainActivity callLog() {
        MainActivity main = main();
        click(main, R.id.tv_calllog);
        return main;
    }

    private static void search(Activity a, String key) {
        type(a, R.id.et_contact_search, key);
        Host.settle();
    }

    /** The texts each row of the list shows (also rows scrolled out of sight). */
    private static List<String> rows(ListView lv) {
        // layout() runs first so the adapter holds its data. getView with a null convert view
        // builds each row anew, which is how off-screen rows are reached.
        layout();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(lv.getAdapter().getView(i, null, lv), texts);
            out.add(String.join(" ", texts));
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is not VISIBLE is skipped together with all its children, so hidden labels
        // never enter a row's text.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are dropped, so the joined row has no doubled spaces.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static View row(ListView lv, int position) {
        layout();
        // getChildAt counts from the first visible row, so subtracting getFirstVisiblePosition
        // picks the child. A position that is off screen gives null.
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    /** Lets the shown lists lay out their rows. */
    private static void layout() {
        // Advancing the main looper by 100 ms runs pending layout passes and posted work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String names(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Collects the name of each adapter item, joined with spaces, so a filter case
            // compares a single string.
            out.add(((ContactInfo) lv.getAdapter().getItem(i)).getName());
        }
        return String.join(" ", out);
    }

    private static DialogFragment longPress(MainActivity main, ListView lv, int position) {
        row(lv, position).performLongClick();
        Host.settle();
        // The dialog is looked up by fragment tag after settling, and is null if the long press
        // showed none.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("CalllogDialogFragment");
    }

    private static View dialogView(int id) {
        // The latest dialog Robolectric saw, which is the one the previous click opened.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static void dialogClick(int id) {
        dialogView(id).performClick();
        Host.settle();
    }
}
