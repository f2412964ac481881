/*
 * Drives the more tab, card recharge for oneself and for another number, the balance screen, the
 * recharge and call records, tariff help, help, about and feedback screens through Robolectric.
 * Each test first registers its own number, then acts on the UI and checks both what the screens
 * show and what the test server stored. Host.open starts a screen, Host.follow returns the one a
 * screen started, and Host.settle runs pending work. The recharge helper fills the card form
 * shared by both recharge screens, and rows reads what a list adapter draws.
 */
package com.talsalia.yixiaobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talsalia.yixiaobao.UI.activity.SettingActivity;
import com.talsalia.yixiaobao.UI.activity.WebActivity;
import com.talsalia.yixiaobao.UI.activity.aboutus.AboutUsActivity;
import com.talsalia.yixiaobao.UI.activity.aboutus.HeipActivity;
import com.talsalia.yixiaobao.UI.activity.balance.BalanceActivity;
import com.talsalia.yixiaobao.UI.activity.chogzhi.ZhiFeiiActivity;
import com.talsalia.yixiaobao.UI.activity.chogzhi.chongAcitivity;
import com.talsalia.yixiaobao.UI.activity.chogzhi.chongzjActivity;
import com.talsalia.yixiaobao.UI.activity.dial.DialActivity;
import com.talsalia.yixiaobao.UI.activity.dial.HuJiaoActivity;
import com.talsalia.yixiaobao.UI.activity.recharge.RechargeAcitivity;
import com.talsalia.yixiaobao.UI.activity.yijianfankui.YiJianActivity;
import com.talsalia.yixiaobao.UI.main.MoreFragment;
import com.talsalia.yixiaobao.adapter.HuJiAdapter;
import com.talsalia.yixiaobao.bean.HuJiaobean;

import host.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** More tab, recharge, balance, records, help, about and feedback. */
public class RechargeTest extends AppTest {

    @Test
    public void moreTabTilesOpenTheirScreensAndShowBanner() throws Exception {
        MainActivity main = register("13700000001", "abc123");
        browser();
        // the tiles list is static: start from the app's fresh state, the four fixed tiles
        Field f = MoreFragment.class.getDeclaredField("sMoreIcons");
        f.setAccessible(true);
        List<?> tiles = (List<?>) f.get(null);
        // Keeps indices 0 to 3 and drops the rest: a list of six keeps four, a list of exactly
        // four is left as it is, and one shorter than four would throw.
        tiles.subList(4, tiles.size()).clear();
        click(main, R.id.tv_more);
        GridView grid = (GridView) main.findViewById(R.id.gv_view);
        assertEquals(List.of("充值", "查询余额", "我的话单", "设置", "官网", "用户说明"), itemTexts(grid));
        Class<?>[] screens = {RechargeAcitivity.class, BalanceActivity.class, HuJiaoActivity.class, SettingActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // The grid positions follow the order of screens, and each click passes i as both
            // position and id on a newly built item view.
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            // getNextStartedActivity takes the intent off the queue, so each loop pass sees only
            // the screen its own click started.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // Position 4 is the web tile, which leaves the app with an ACTION_VIEW intent rather than
        // starting one of its own screens.
        grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://wap.example/nwap/indexnew.html", web.getDataString());
        ViewPager banner = (ViewPager) main.findViewById(R.id.more_viewpager);
        // One banner page goes with exactly one indicator dot in ll_point.
        assertEquals(1, banner.getAdapter().getCount());
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.ll_point)).getChildCount());
        assertEquals("充值即送有效期", text(main, R.id.ad_textquary));
    }

    @Test
    public void rechargeByCardRaisesBalanceShownOnBalanceScreen() {
        register("13700000002", "abc123");
        // recharge returns the screen it was given, so opening and submitting fit on one line.
        RechargeAcitivity r = recharge(Host.open(RechargeAcitivity.class), "80000001", "123456");
        assertEquals("提交成功正在处理中，请在2分钟以后查询余额", toast());
        // A successful submit closes the recharge screen, and the screen it started is the balance
        // screen.
        assertTrue(r.isFinishing());
        Map<String, String> user = server.user("13700000002");
        assertEquals("50.00", user.get("balance"));
        Activity balance = Host.follow(r);
        assertTrue(balance instanceof BalanceActivity);
        assertEquals("13700000002", text(balance, R.id.tv_user_number));
        assertEquals("50.00", text(balance, R.id.tv_user_balance));
        // The expected validity comes from the server's stored valid_date, so the test does not
        // depend on how that date is produced.
        assertEquals(user.get("valid_date"), text(balance, R.id.tv_user_balance_validity));
    }

    @Test
    public void tariffHelpShowsServerTexts() {
        register("13700000003", "abc123");
        RechargeAcitivity r = Host.open(RechargeAcitivity.class);
        click(r, R.id.iv_title_right2);
        Activity tariff = Host.follow(r);
        assertTrue(tariff instanceof ZhiFeiiActivity);
        ExpandableListView list = (ExpandableListView) tariff.findViewById(R.id.help_center);
        // The group's child rows exist only after expanding, and settle lets the list lay them out
        // before their texts are read.
        list.expandGroup(0);
        Host.settle();
        List<String> texts = Host.texts(list);
        assertTrue(texts.toString(), texts.containsAll(List.of("国内通话", "有效期", "会员套餐",
                "0.10元/分钟，按分钟计费，不足一分钟按一分钟计算。")));
    }

    @Test
    public void rechargeAnotherNumberCreditsThatNumber() {
        register("13700000004", "abc123");
        register("13700000005", "abc123");
        chongAcitivity c = Host.open(chongAcitivity.class);
        // The field is filled in with the number registered last, not the first one.
        assertEquals("13700000005", text(c, R.id.et_recharge_ph));
        type(c, R.id.et_recharge_ph, "13700000004");
        recharge(c, "80000002", "234567");
        // This screen's success toast ends with an extra "!", unlike RechargeAcitivity's.
        assertEquals("提交成功正在处理中，请在2分钟以后查询余额!", toast());
        assertEquals("100.00", server.user("13700000004").get("balance"));
        // Card 80000002 credits 100.00 to the typed number, and the signed-in number stays at
        // 0.00.
        assertEquals("0.00", server.user("13700000005").get("balance"));
        assertTrue(c.isFinishing());
        assertTrue(Host.follow(c) instanceof BalanceActivity);
    }

    @Test
    public void balanceScreenListsRechargeRecords() {
        register("13700000006", "abc123");
        // Card 80000001 adds 50 and 80000003 adds 10, giving the 60.00 checked below.
        recharge(Host.open(RechargeAcitivity.class), "80000001", "123456");
        recharge(Host.open(RechargeAcitivity.class), "80000003", "345678");
        BalanceActivity balance = Host.open(BalanceActivity.class);
        assertEquals("60.00", text(balance, R.id.tv_user_balance));
        click(balance, R.id.iv_title_right2);
        Activity records = Host.follow(balance);
        assertTrue(records instanceof chongzjActivity);
        // The newest charge comes first: row 0 shows 10元 from the second card and row 1 shows 50元
        // from the first.
        List<List<String>> rows = rows((ListView) records.findViewById(R.id.list_view));
        List<Map<String, String>> charges = server.records("13700000006", "charge");
        assertEquals(2, rows.size());
        assertEquals(List.of("13700000006", "充值卡充值", "10元"), rows.get(0).subList(0, 3));
        assertEquals("50元", rows.get(1).get(2));
        // Server records are in insertion order, so index 1 is the second charge, which appears as
        // row 0. Characters 5 to 9 of its stored time must equal the first five characters of the
        // row's fourth column.
        assertEquals(charges.get(1).get("time").substring(5, 10), rows.get(0).get(3).substring(0, 5));
    }

    @Test
    public void callRecordsListTheCallBack() {
        register("13700000007", "abc123");
        recharge(Host.open(RechargeAcitivity.class), "80000001", "123456");
        // DialActivity reads the number to call from the "phone_number" extra.
        Intent dial = new Intent(RuntimeEnvironment.getApplication(), DialActivity.class).putExtra("phone_number", "02088886666");
        Activity call = Host.open(dial);
        assertEquals("呼叫成功", toast());
        assertEquals("呼叫成功,请注意接听回拨来电...", text(call, R.id.tv_dial_hint));
        // A successful call leaves exactly one call record on the server.
        assertEquals(1, server.records("13700000007", "call").size());
        HuJiaoActivity log = Host.open(HuJiaoActivity.class);
        List<List<String>> rows = rows((ListView) log.findViewById(R.id.list_view));
        assertEquals(1, rows.size());
        assertEquals("02088886666", rows.get(0).get(0));
        // Columns 2 and 3 hold the duration and the cost, both zero for a call that was never
        // talked on.
        assertEquals(List.of("00:00:00", "0.00"), rows.get(0).subList(2, 4));
        // a duration with a decimal part, or empty
        HuJiAdapter a = new HuJiAdapter(log, List.of(new HuJiaobean("1", "2", "61.5", "1", "", "0", "0", ""),
                new HuJiaobean("1", "2", "", "1", "", "0", "0", "")));
        // "61.5" seconds drops its fraction: 61 s is 1 minute 1 second, so 00:01:01.
        assertEquals("00:01:01", ((TextView) a.getView(0, null, null).findViewById(R.id.timtout)).getText().toString());
        // An empty duration is shown as zero time rather than failing.
        assertEquals("00:00:00", ((TextView) a.getView(1, null, null).findViewById(R.id.timtout)).getText().toString());
    }

    @Test
    public void helpShowsServerEntries() {
        register("13700000008", "abc123");
        HeipActivity help = Host.open(HeipActivity.class);
        List<String> texts = Host.texts(help.findViewById(R.id.help_center));
        assertTrue(texts.toString(), texts.containsAll(List.of("如何拨打电话？", "如何充值？", "为什么提示余额不足？", "如何成为会员？")));
    }

    @Test
    public void aboutShowsVersionChecksUpdateAndOpensWebsite() throws Exception {
        register("13700000009", "abc123");
        browser();
        AboutUsActivity about = Host.open(AboutUsActivity.class);
        assertEquals("版本号:1.0", text(about, R.id.tv_versoin_code));
        assertTrue(text(about, R.id.tv_information).startsWith("易销宝是一款网络回拨电话应用"));
        // The server reports a newer version, so the update row offers an update.
        assertEquals("有最新版本", text(about, R.id.tv_version));
        click(about, R.id.rl_update);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("发现新版本,是否更新!!", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settle lets the dialog's positive action run before the started intent is read.
        Host.settle();
        Intent update = shadowOf(about).getNextStartedActivity();
        assertEquals("http://biz.example/download/yixiaobao.apk", update.getDataString());
        click(about, R.id.rl_official_website);
        // The about screen's website row opens the in-app WebActivity, while the more tab's web
        // tile hands the same address to a browser.
        Activity web = Host.follow(about);
        assertTrue(web instanceof WebActivity);
        assertEquals("http://wap.example/nwap/indexnew.html", shadowOf(((android.webkit.WebView) web.findViewById(R.id.wv_web))).getLastLoadedUrl());
    }

    @Test
    public void feedbackReachesServer() {
        register("13700000010", "abc123");
        YiJianActivity f = Host.open(YiJianActivity.class);
        type(f, R.id.et, "希望增加国际长途");
        click(f, R.id.btn_commit);
        assertEquals("提交成功!", toast());
        List<Map<String, String>> fb = server.records("13700000010", "feedback");
        assertEquals(1, fb.size());
        assertEquals("希望增加国际长途", fb.get(0).get("contents"));
    }

    @Test
    public void serverRefusalsAreShown() {
        register("13700000011", "abc123");
        // A wrong card password keeps the screen open for another try.
        RechargeAcitivity r = recharge(Host.open(RechargeAcitivity.class), "80000001", "000000");
        assertEquals("卡号，卡密错误", toast());
        assertFalse(r.isFinishing());
        Intent dial = new Intent(RuntimeEnvironment.getApplication(), DialActivity.class).putExtra("phone_number", "02088886666");
        // With a zero balance the call is refused and no call record is written.
        Host.open(dial);
        assertEquals("账户余额不足!", toast());
        assertTrue(server.records("13700000011", "call").isEmpty());
        // This valid submit succeeds and closes r, so reusing the same card below needs a newly
        // opened screen.
        recharge(r, "80000001", "123456");
        recharge(r = Host.open(RechargeAcitivity.class), "80000001", "123456");
        assertEquals("充值卡已被使用!", toast());
        assertFalse(r.isFinishing());
        // The recharge-for-another-number screen reports the used card with its own toast text.
        chongAcitivity c = recharge(Host.open(chongAcitivity.class), "80000001", "123456");
        assertEquals("充值卡已被使用", toast());
        recharge(c, "80000002", "000000");
        assertEquals("卡号或卡密错误", toast());
        // A number with no account is refused, and the screen stays open.
        type(c, R.id.et_recharge_ph, "13799999999");
        recharge(c, "80000002", "234567");
        assertEquals("账户不存在", toast());
        assertFalse(c.isFinishing());
        // Across all the refusals above, only the one successful recharge changed the balance or
        // the records.
        assertEquals("50.00", server.user("13700000011").get("balance"));
        assertEquals(1, server.records("13700000011", "charge").size());
        // Once the account is expired, a call is refused even with enough balance.
        server.expire("13700000011");
        Host.open(dial);
        assertEquals("用户已过期!", toast());
        assertTrue(server.records("13700000011", "call").isEmpty());
    }

    @Test
    public void formInputChecks() {
        register("13700000012", "abc123");
        RechargeAcitivity r = recharge(Host.open(RechargeAcitivity.class), "", "123456");
        assertEquals("卡号不能为空", toast());
        // A password of only a space is rejected as empty, so the check ignores surrounding
        // whitespace.
        recharge(r, "80000001", " ");
        assertEquals("卡密不能为空", toast());
        chongAcitivity c = Host.open(chongAcitivity.class);
        // Clears the number the screen filled in, to reach the empty-phone check.
        type(c, R.id.et_recharge_ph, "");
        recharge(c, "80000001", "123456");
        assertEquals("手机号不能为空", toast());
        type(c, R.id.et_recharge_ph, "13700000012");
        // A space-only card number is rejected on this screen too.
        recharge(c, " ", "123456");
        assertEquals("卡号不能为空", toast());
        recharge(c, "80000001", "");
        assertEquals("卡密不能为空", toast());
        YiJianActivity f = Host.open(YiJianActivity.class);
        click(f, R.id.btn_commit);
        assertEquals("请输入您的宝贵建议!", toast());
        // Rejected forms leave no trace on the server: no balance change and no feedback record.
        assertEquals("0.00", server.user("13700000012").get("balance"));
        assertTrue(server.records("13700000012", "feedback").isEmpty());
    }

    /**
     * Works for any screen that has the et_recharge_card, et_recharge_psw and btn_recharge views;
     * both recharge screens are driven through it.
     */
    private static <T extends Activity> T recharge(T a, String card, String pwd) {
        type(a, R.id.et_recharge_card, card);
        type(a, R.id.et_recharge_psw, pwd);
        click(a, R.id.btn_recharge);
        return a;
    }

    /** A browser on the phone, so ACTION_VIEW of an http link resolves. */
    private static void browser() throws Exception {
        // This package and class exist only in the shadow package manager; nothing is started in
        // them.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(browser);
        // The filter needs CATEGORY_DEFAULT and the http scheme so an implicit http ACTION_VIEW
        // can resolve to this activity.
        pm.addIntentFilterForActivity(browser, filter);
    }

    /**
     * Builds each grid cell through its adapter with no recycled view and reads its tv_content
     * label, in position order.
     */
    private static List<String> itemTexts(GridView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            out.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_content)).getText().toString());
        }
        return out;
    }

    /** The texts of each row as the list's adapter draws it. */
    private static List<List<String>> rows(ListView list) {
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Positions the adapter reports as disabled are skipped, so an index in the result
            // need not equal the adapter position.
            if (list.getAdapter().isEnabled(i)) {
                ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
                List<String> t = new ArrayList<>();
                for (int k = 0; k < row.getChildCount(); k++) {
                    // Every direct child of a row must be a TextView, or the cast throws.
                    t.add(((TextView) row.getChildAt(k)).getText().toString());
                }
                out.add(t);
            }
        }
        return out;
    }
}
