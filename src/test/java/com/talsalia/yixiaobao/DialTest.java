/*
 * Tests MainActivity's tabs, dial pad, ads, update prompt and the call-back flow through
 * DialActivity, mostly after registering a fresh phone with register. Digits are entered by
 * clicking the pad buttons in KEYS, indexed by digit value. matches reads the contacts that the
 * dial tab lists for the typed digits. Timed behaviour, such as the banner cycle and DialActivity
 * closing itself, is driven by idling the main looper for a given span. The back-press window uses
 * a real sleep. Server state is checked through records and user on FakeServer.
 */
package com.talsalia.yixiaobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.talsalia.yixiaobao.UI.activity.dial.DialActivity;
import com.talsalia.yixiaobao.UI.activity.recharge.RechargeAcitivity;
import com.talsalia.yixiaobao.UI.main.DialFragment;
import com.talsalia.yixiaobao.UI.view.ADView;
import com.talsalia.yixiaobao.bean.AccountFxInfo;
import com.talsalia.yixiaobao.bean.ContactInfo;
import com.talsalia.yixiaobao.mode.ContactsManager;
import com.talsalia.yixiaobao.skin.ColorImageView;
import com.talsalia.yixiaobao.skin.ColorTextView;
import com.talsalia.yixiaobao.tools.SPUtils;

import host.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Main tabs, the dial pad and the call-back call. */
public class DialTest extends AppTest {
    /**
     * Pad button ids in digit order, so KEYS[d] is the key for digit d; dial relies on this order.
     */
    private static final int[] KEYS = {R.id.iv_dial_0, R.id.iv_dial_1, R.id.iv_dial_2, R.id.iv_dial_3, R.id.iv_dial_4,
            R.id.iv_dial_5, R.id.iv_dial_6, R.id.iv_dial_7, R.id.iv_dial_8, R.id.iv_dial_9};

    @Test
    public void tabsSwitchFragmentAndIndicator() {
        MainActivity main = register("13800000101", "abc123");
        // The dial tab shows first, and its content holds the hint 请输入号码.
        assertTrue(Host.texts(main.findViewById(R.id.realtabcontent)).contains("请输入号码"));
        click(main, R.id.tv_contact);
        assertFalse(Host.texts(main.findViewById(R.id.realtabcontent)).contains("请输入号码"));
        // A lit tab is selected, its icon carries a color filter and its label has the HIGHLIGHT
        // color; the other tabs are unlit.
        assertLit(main, R.id.tv_contact, R.id.img3, R.id.txt3, true);
        assertLit(main, R.id.tv_dial, R.id.img1, R.id.txt1, false);
        click(main, R.id.tv_calllog);
        assertLit(main, R.id.tv_calllog, R.id.img2, R.id.txt2, true);
        assertLit(main, R.id.tv_contact, R.id.img3, R.id.txt3, false);
        click(main, R.id.tv_dial);
        assertLit(main, R.id.tv_dial, R.id.img1, R.id.txt1, true);
        assertTrue(Host.texts(main.findViewById(R.id.realtabcontent)).contains("请输入号码"));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws InterruptedException {
        MainActivity main = register("13800000102", "abc123");
        // The first back press only shows a toast. After a real 2100 ms sleep, past the two-second
        // window, the next press toasts again instead of exiting. A third press within the window
        // finishes the activity.
        main.onBackPressed();
        assertEquals("再按一次退出程序", toast());
        Thread.sleep(2100);
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals("再按一次退出程序", toast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void resumeRefreshesAccountAtMostEverySixSeconds() {
        // flash is set and the account fields are made stale, so register must overwrite them from
        // the server with an empty nickname and min_price 10.
        MainActivity.flash = true;
        AccountFxInfo afi = AccountFxInfo.instace();
        afi.nickname = "旧昵称";
        afi.min_price = "0";
        register("13800000103", "abc123");
        assertEquals("", afi.nickname);
        assertEquals("10", afi.min_price);
        afi.min_price = "0";
        // A second MainActivity set up right away leaves the planted 0 in place. After six seconds
        // of looper time, a pause and resume refreshes min_price.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        assertEquals("0", afi.min_price);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        c.pause().resume();
        Host.settle();
        assertEquals("10", afi.min_price);
    }

    @Test
    public void dialPadDigitsPasteAndDelete() {
        MainActivity main = register("13800000104", "abc123");
        // Pasting with an empty clipboard only shows a toast.
        click(main, R.id.iv_dial_set);
        assertEquals("剪切板没有内容，请复制！", toast());
        // Once digits are present, the dial button shows and ll_abs_parent hides.
        dial(main, "139");
        assertEquals("139", text(main, R.id.et_call_num));
        assertTrue(main.findViewById(R.id.bt_dial).isShown());
        assertFalse(main.findViewById(R.id.ll_abs_parent).isShown());
        // Tapping the dial tab while it is shown toggles the pad. The 300 ms idle lets the work
        // posted by the tap run.
        tapDialTab(main);
        assertFalse(main.findViewById(R.id.dialpad).isShown());
        tapDialTab(main);
        assertTrue(main.findViewById(R.id.dialpad).isShown());
        assertTrue(main.findViewById(R.id.bt_dial).isShown());
        // Paste strips spaces and appends, so "0012 3456" after 139 gives 13900123456. A clip
        // containing "-" is refused and the number is kept.
        paste(main, "0012 3456");
        assertEquals("13900123456", text(main, R.id.et_call_num));
        paste(main, "139-0012");
        assertEquals("包含电话号码以外的东西，无法粘贴", toast());
        assertEquals("13900123456", text(main, R.id.et_call_num));
        // Delete removes the last digit. Ten more presses clear the remaining ten, which hides the
        // dial button again.
        click(main, R.id.bt_del_number);
        assertEquals("1390012345", text(main, R.id.et_call_num));
        for (int i = 0; i < 10; i++) {
            click(main, R.id.bt_del_number);
        }
        assertEquals("", text(main, R.id.et_call_num));
        assertFalse(main.findViewById(R.id.bt_dial).isShown());
        assertTrue(main.findViewById(R.id.ll_abs_parent).isShown());
    }

    @Test
    public void typedDigitsShowMatchingContacts() {
        addContact("张三", "13812345678");
        addContact("李四", "13987654321");
        Host.open(MyLauncherActivity.class);
        MainActivity main = register("13800000105", "abc123");
        // "1381" matches only 张三's number. The matches list reuses lv_calllog, and clicking its
        // position 0 starts DialActivity with phone_number set.
        dial(main, "1381");
        assertEquals(Arrays.asList("张三"), matches(main));
        ListView list = main.findViewById(R.id.lv_calllog);
        list.performItemClick(null, 0, 0);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(DialActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("13812345678", call.getStringExtra("phone_number"));
    }

    @Test
    public void bannerAndMarqueeComeFromServerAds() {
        MainActivity main = register("13800000106", "abc123");
        ViewPager pager = main.findViewById(R.id.ads_dial_vp);
        // The server's ads produce two pages, one dot per page and the marquee text.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.ll_point)).getChildCount());
        assertEquals("欢迎使用易销宝回拨电话", text(main, R.id.tv_marquee));
    }

    @Test
    public void newerServerVersionPromptsUpdate() {
        register("13800000107", "abc123");
        // Registration alone shows no alert. Opening the launcher and following it to MainActivity
        // brings the update prompt and leaves the shenji preference empty. The positive button
        // sends ACTION_VIEW on the download address.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        MainActivity main = (MainActivity) Host.follow(Host.open(MyLauncherActivity.class));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("发现新版本,是否更新!!", shadowOf(dialog).getMessage().toString());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(main).getString("shenji", null));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://biz.example/download/yixiaobao.apk", view.getDataString());
    }

    @Test
    public void callBackRefusedWithoutBalanceThenSucceedsAfterRecharge() {
        String phone = "13800000108";
        addContact("王五", "13811112222");
        MainActivity main = register(phone, "abc123");
        // A fresh user has no balance, so DialActivity opens with the contact's name, shows a
        // toast and the server records no call.
        dial(main, "13811112222");
        click(main, R.id.bt_dial);
        DialActivity refused = (DialActivity) Host.follow(main);
        assertEquals("王五", text(refused, R.id.tv_name));
        assertEquals("账户余额不足!", toast());
        assertTrue(server.records(phone, "call").isEmpty());

        RechargeAcitivity recharge = Host.open(RechargeAcitivity.class);
        // Recharging with this card and password sets the balance to 10.00 on the server.
        type(recharge, R.id.et_recharge_card, "80000003");
        type(recharge, R.id.et_recharge_psw, "345678");
        click(recharge, R.id.btn_recharge);
        assertEquals("10.00", server.user(phone).get("balance"));

        // The second dial succeeds, and the server's first call record holds the dialed number.
        click(main, R.id.bt_dial);
        DialActivity dialing = (DialActivity) Host.follow(main);
        assertEquals("呼叫成功", toast());
        assertEquals("呼叫成功,请注意接听回拨来电...", text(dialing, R.id.tv_dial_hint));
        assertEquals("13811112222", server.records(phone, "call").get(0).get("called"));
        // After a successful call, the call-back number resolves to a contact named after the app;
        // contactName polls until it appears.
        assertEquals(main.getString(R.string.app_name), contactName(main, "075500000000"));
        // Eleven seconds of looper time let DialActivity close itself.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertTrue(dialing.isFinishing());
    }

    @Test
    public void callBackWithoutNetworkSaysSoAndCloses() {
        Context ct = RuntimeEnvironment.getApplication();
        // With no active network, DialActivity shows its toast and finishes after the same eleven
        // seconds.
        shadowOf((ConnectivityManager) ct.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        DialActivity dial = Host.open(new Intent(ct, DialActivity.class).putExtra("phone_number", "13811112222"));
        assertEquals("网络未连接,请检查您的网络", toast());
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertTrue(dial.isFinishing());
    }

    @Test
    public void checkPhoneRules() {
        Context ct = RuntimeEnvironment.getApplication();
        // A number that is too short fails with the length toast, and so does an empty string. A
        // seven-digit number not starting with 1 asks for an area code.
        assertFalse(MainActivity.checkPhone(ct, "12345"));
        assertEquals("号码错误,输入的号码长度不够！", toast());
        assertFalse(MainActivity.checkPhone(ct, ""));
        assertEquals("号码错误,输入的号码长度不够！", toast());
        assertFalse(MainActivity.checkPhone(ct, "2345678"));
        assertEquals("号码错误,固定电话需添加区号方可拨打,请重新输入!", toast());
        // A mobile number, a fixed line with area code, a +86 number and a 400 number all pass.
        for (String ok : new String[]{"13800000000", "075512345678", "+8613800000000", "4001234567"}) {
            assertTrue(ok, MainActivity.checkPhone(ct, ok));
        }
        // Toasts are reset so that the missing toast for null can be observed.
        ShadowToast.reset();
        assertFalse(MainActivity.checkPhone(ct, null));
        assertNull(toast());
        ConnectivityManager cm = (ConnectivityManager) ct.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(MainActivity.checkPhone(ct, "13800000000"));
        assertEquals("手机网络不可用,请检查网络设置!!", toast());
    }

    @Test
    public void dialFilterMatchesDigitsOfPrimaryNumberOnly() {
        // Only the primary number is matched. 张三's second number contains 8888, yet "8888" finds
        // nothing. "5678" finds 张三 and 王五 by their number tails, and the names are sorted before
        // comparing.
        addContact("张三", "13812345678", "02088889999");
        addContact("李四", "13987654321");
        addContact("王五", "075500005678");
        Host.open(MyLauncherActivity.class);
        MainActivity main = register("13800000109", "abc123");
        dial(main, "5678");
        assertEquals(Arrays.asList("张三", "王五"), sorted(matches(main)));
        clear(main);
        dial(main, "8888");
        assertTrue(matches(main).isEmpty());
        ((EditText) main.findViewById(R.id.et_call_num)).setText("zhang");
        Host.settle();
        assertTrue(matches(main).isEmpty());
    }

    @Test
    public void marqueeShowsTextBeforeFirstChineseComma() {
        MainActivity main = register("13800000110", "abc123");
        // The marquee shows the text before the first full-width comma and shows text without one
        // whole. A leading comma or empty text keeps the previous marquee.
        assertEquals("甲公告", marquee(main, "甲公告，乙公告"));
        assertEquals("无逗号, ascii", marquee(main, "无逗号, ascii"));
        assertEquals("无逗号, ascii", marquee(main, "，后半"));
        assertEquals("无逗号, ascii", marquee(main, ""));
    }

    @Test
    public void bannerCyclesEveryFiveSecondsAndDisablesCurrentDot() {
        MainActivity main = register("13800000111", "abc123");
        // Drives ADView by hand on a freshly inflated tab. Three images give three dots. Each five
        // seconds advances one page, wrapping from 2 to 0, and only the current page's dot is
        // disabled.
        View page = LayoutInflater.from(main).inflate(R.layout.activity_tab_dial, null);
        ViewPager pager = page.findViewById(R.id.ads_dial_vp);
        ViewGroup dots = page.findViewById(R.id.ll_point);
        ADView ad = new ADView(main);
        ad.setADData(new ArrayList<>(Arrays.asList("http://biz.example/a.jpg", "http://biz.example/b.jpg",
                "http://biz.example/c.jpg")), new ArrayList<>(Arrays.asList("", "", "")));
        ad.initPoint(page);
        ad.initADData();
        ad.setAdAdapter(pager);
        assertEquals(3, dots.getChildCount());
        int[] expected = {1, 2, 0, 1};
        for (int item : expected) {
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            assertEquals(item, pager.getCurrentItem());
            for (int i = 0; i < 3; i++) {
                assertEquals(i != item, dots.getChildAt(i).isEnabled());
            }
        }
        // After stopCycle, ten more seconds leave the pager on page 1.
        ad.stopCycle();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());

        // A single image never moves off page 0.
        ADView single = new ADView(main);
        single.setADData(new ArrayList<>(Arrays.asList("http://biz.example/a.jpg")), new ArrayList<>(Arrays.asList("")));
        single.initADData();
        ViewPager one = LayoutInflater.from(main).inflate(R.layout.activity_tab_dial, null).findViewById(R.id.ads_dial_vp);
        single.setAdAdapter(one);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(0, one.getCurrentItem());

        // an empty image URL makes no page and no dot: the dots follow the pages
        View page2 = LayoutInflater.from(main).inflate(R.layout.activity_tab_dial, null);
        ViewGroup dots2 = page2.findViewById(R.id.ll_point);
        ADView gap = new ADView(main);
        gap.setADData(new ArrayList<>(Arrays.asList("http://biz.example/a.jpg", "", "http://biz.example/c.jpg")),
                new ArrayList<>(Arrays.asList("", "", "")));
        gap.initPoint(page2);
        gap.initADData();
        gap.setAdAdapter(page2.findViewById(R.id.ads_dial_vp));
        // Two pages after five seconds make page 1 current, so dot 1 is the disabled one.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(2, dots2.getChildCount());
        assertFalse(dots2.getChildAt(1).isEnabled());
        gap.stopCycle();
    }

    private static void assertLit(MainActivity main, int tab, int icon, int label, boolean lit) {
        ColorImageView img = main.findViewById(icon);
        ColorTextView txt = main.findViewById(label);
        assertEquals(lit, main.findViewById(tab).isSelected());
        assertEquals(lit, img.getColorFilter() != null);
        assertEquals(lit, txt.getCurrentTextColor() == ColorImageView.HIGHLIGHT);
    }

    private static void dial(MainActivity main, String digits) {
        for (char c : digits.toCharArray()) {
            // c - '0' turns a digit character into its KEYS index, so every character must be a
            // digit.
            click(main, KEYS[c - '0']);
        }
    }

    private static void tapDialTab(MainActivity main) {
        click(main, R.id.tv_dial);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    private static void clear(MainActivity main) {
        // Presses delete until the field is empty, whatever its length.
        while (text(main, R.id.et_call_num).length() > 0) {
            click(main, R.id.bt_del_number);
        }
    }

    private static void paste(MainActivity main, String clip) {
        ClipboardManager cb = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // Puts the clip on the clipboard, then taps iv_dial_set, the paste key.
        cb.setPrimaryClip(ClipData.newPlainText("", clip));
        click(main, R.id.iv_dial_set);
    }

    private static List<String> matches(MainActivity main) {
        ListView list = main.findViewById(R.id.lv_calllog);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((ContactInfo) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static List<String> sorted(List<String> l) {
        Collections.sort(l);
        return l;
    }

    private static String marquee(MainActivity main, String text) {
        // Stores text in the marquee preference, then calls setListData2 with empty lists before
        // tv_marquee is read.
        SPUtils.put(main, "marquee", text);
        DialFragment.getInstance().setListData2("", new ArrayList<String>(), new ArrayList<String>());
        return text(main, R.id.tv_marquee);
    }

    private static String contactName(Context c, String number) {
        ContactsManager cm = new ContactsManager(c.getContentResolver());
        // Polls the lookup at most 100 times, settling 20 ms each, because the contact appears
        // only after the call's follow-up work.
        for (int i = 0; i < 100 && cm.getContactName(number) == null; i++) {
            Host.settle(20);
        }
        return cm.getContactName(number);
    }
}
