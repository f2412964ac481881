/*
 * Robolectric tests that drive the member-centre screens end to end against the inherited test
 * `server`. They cover gated entries, profile edits, paid membership and packages, referral
 * commission, the second-level password, withdrawals and their lists, bound accounts, QR sharing
 * and partner applications. Users are built through a chain of helpers: centre registers and opens
 * the member tab, member adds a paid level through join and pay, and earner links a downline
 * through the referrer page so the parent earns 19.80. Steps share state through the AccountFxInfo
 * and UserConfig singletons, the ShadowPayTask.paid flag, ShadowToast and the http.proxyPort
 * system property, and the helpers reset or restore the parts they rely on. Asynchronous replies
 * are waited for in submit, next, rows and smsCode, while later advances the paused main looper
 * for delayed work.
 */
package com.talsalia.yixiaobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talsalia.yixiaobao.UI.activity.login.LoginActivity;
import com.talsalia.yixiaobao.adapter.LowerAdapter;
import com.talsalia.yixiaobao.bean.AccountFxInfo;
import com.talsalia.yixiaobao.bean.Lowerbean;
import com.talsalia.yixiaobao.fenxiao.AccountActivity;
import com.talsalia.yixiaobao.fenxiao.AccountListActivity;
import com.talsalia.yixiaobao.fenxiao.AccoutInfoActivity;
import com.talsalia.yixiaobao.fenxiao.AgentActivity;
import com.talsalia.yixiaobao.fenxiao.BankAndAlipayActivity;
import com.talsalia.yixiaobao.fenxiao.BankChooseActivity;
import com.talsalia.yixiaobao.fenxiao.BankManagerActivity;
import com.talsalia.yixiaobao.fenxiao.CashActivity;
import com.talsalia.yixiaobao.fenxiao.CashListActivity;
import com.talsalia.yixiaobao.fenxiao.ChargeChooseActivity;
import com.talsalia.yixiaobao.fenxiao.LowerListActivity;
import com.talsalia.yixiaobao.fenxiao.MemberPackageActivity;
import com.talsalia.yixiaobao.fenxiao.MyQRCodeActivity;
import com.talsalia.yixiaobao.fenxiao.PartnerApplyActivity;
import com.talsalia.yixiaobao.fenxiao.ReTakeAPwdActivity;
import com.talsalia.yixiaobao.fenxiao.RecommendFragment;
import com.talsalia.yixiaobao.fenxiao.TestCodeActivity;
import com.talsalia.yixiaobao.fxnet.UserConfig;
import com.talsalia.yixiaobao.linpone.IncomingCallActivity;
import com.talsalia.yixiaobao.linpone.LinphoneManager;
import com.talsalia.yixiaobao.tools.SPUtils;

import com.sun.net.httpserver.HttpServer;

import host.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Runs under Robolectric with ShadowPayTask replacing the Alipay pay task; instrumentedPackages
 * makes Robolectric instrument com.alipay.sdk.app, which a shadow needs before it can apply to a
 * class outside the app.
 */
@Config(shadows = ShadowPayTask.class, instrumentedPackages = "com.alipay.sdk.app")
public class MemberTest extends AppTest {

    @Test
    public void memberCentreShowsProfileGatesNonMembersAndLogsOut() {
        MainActivity main = centre("13800000101");
        assertEquals("13800000101", text(main, R.id.user_phone));
        assertEquals("0.00元", text(main, R.id.account_commission));
        assertEquals("升级为会员", text(main, R.id.tv_up));
        // gates and names are parallel arrays: index i pairs a view id with the feature name the
        // refusal toast must end with, so both must keep the same order and length (seven each).
        int[] gates = {R.id.user_commission, R.id.agent_lower, R.id.account_charge, R.id.account_extension,
                R.id.account_cord, R.id.account_cash, R.id.account_manager};
        String[] names = {"用户佣金", "下级代理", "会员专享套餐", "我的推广", "账户流水", "提现记录", "银行卡管理"};
        for (int i = 0; i < gates.length; i++) {
            click(main, gates[i]);
            assertEquals("需要成为会员才能使用" + names[i], toast());
            // A null next started activity proves the gate only toasted and did not navigate.
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        // Advances the main looper clock by one second so posted or delayed work, including the
        // SIP registration checked next, gets to run.
        later(1000);
        assertEquals("sip:13800000101@sip.service.example", LinphoneManager.getLc().getDefaultProxyConfig().getIdentity());
        click(main, R.id.logout);
        // The default "x" would come back if the key were missing, so an empty string shows logout
        // overwrote the stored phone and uid rather than removing them.
        assertEquals("", SPUtils.get(main, "user_phone", "x"));
        assertEquals("", SPUtils.get(main, "user_uid", "x"));
        // Host.follow returns the activity that main started, here the launcher screen logout
        // leads to.
        Activity launcher = Host.follow(main);
        assertTrue(launcher instanceof MyLauncherActivity);
        assertEquals(LoginActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        // After logout the Linphone core must hold no default proxy, so the first account is no
        // longer registered.
        assertNull(LinphoneManager.getLc().getDefaultProxyConfig());
        // B logs in: only B is registered, and a call opens one incoming screen (not one for A's ended session too)
        register("13800000121", "123456");
        later(1000);
        assertEquals("sip:13800000121@sip.service.example", LinphoneManager.getLc().getDefaultProxyConfig().getIdentity());
        LinphoneManager.getLc().receiveCall("sip:13700000001@sip.service.example");
        Host.settle();
        int screens = 0;
        // Drains every intent the application started until getNextStartedActivity returns null,
        // counting only those aimed at IncomingCallActivity; exactly one means the earlier session
        // left no second call listener behind.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            screens += IncomingCallActivity.class.getName().equals(i.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, screens);
        // Ends the call so the core holds no current call once this test finishes.
        LinphoneManager.getLc().terminateCall(LinphoneManager.getLc().getCurrentCall());
    }

    @Test
    public void profileNicknameAndAvatarReachTheServer() {
        MainActivity main = centre("13800000102");
        AccoutInfoActivity info = profile(main);
        assertEquals("13800000102", text(info, R.id.accout_phone));
        click(info, R.id.accout_name);
        Activity name = Host.follow(info);
        type(name, R.id.user_name, "小 王&A");
        click(name, R.id.iv_title_right2);
        assertTrue(name.isFinishing());
        // Hands RESULT_OK back to the profile screen, using the name screen's own intent as the
        // request so Robolectric can match it to the request code it was started with.
        shadowOf(info).receiveResult(name.getIntent(), Activity.RESULT_OK, null);
        assertEquals("小 王&A", text(info, R.id.accout_nick));
        assertEquals("修改成功", submit(info, R.id.iv_title_right2));
        // The nickname holds a space and an ampersand, so arriving unchanged on the server shows
        // the app encoded the request body.
        assertEquals("小 王&A", server.user("13800000102").get("nickname"));
        avatar(main);
        String icon = server.user("13800000102").get("icon");
        // icon is passed as the assertion message so a failure prints the URL the server stored.
        assertTrue(icon, icon.startsWith("http://api.example/upload/"));
        // The AccountFxInfo singleton must pick up the same URL once the member centre refreshes
        // after the upload.
        await(() -> icon.equals(AccountFxInfo.instace().icon));
        // a picked path with no dot is no picture; a camera reply with no data URI crops the file it wrote
        AccoutInfoActivity again = profile(main);
        click(again, R.id.accout_icon);
        // Item 0 of the picture dialog starts the picker whose result is handed back on the next
        // line.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/pick")));
        // A picked file path with no extension starts no crop, unlike the .jpg path used in
        // avatar.
        assertNull(shadowOf(again).getNextStartedActivity());
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The test starts the camera request itself with GETICON_CAMERA so receiveResult can match
        // it; the empty reply Intent carries no data URI, and the screen must still start a crop
        // of the file it wrote.
        again.startActivityForResult(camera, AccoutInfoActivity.GETICON_CAMERA);
        shadowOf(again).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals("com.android.camera.action.CROP", shadowOf(again).getNextStartedActivity().getAction());
    }

    @Test
    public void becomingMemberNeedsAPaidOrder() {
        MainActivity main = centre("13800000103");
        click(main, R.id.account_member);
        AgentActivity agent = (AgentActivity) Host.follow(main);
        List<String> rows = rows(agent, R.id.agent_apply);
        assertTrue(rows.toString(), rows.contains("金牌会员") && rows.contains("￥99"));
        // Row 1 is the 金牌会员 level; an unpaid answer must leave the order at status "0" and the
        // level name empty.
        pay(agent, 1, false);
        assertEquals("0", server.order(lastOrder("13800000103")).get("status"));
        assertEquals("", server.user("13800000103").get("level_name"));
        // Paying the same row flips the new order to status "1", sets the level, and finishes the
        // pay screen.
        ChargeChooseActivity pay = pay(agent, 1, true);
        assertTrue(pay.isFinishing());
        assertEquals("1", server.order(lastOrder("13800000103")).get("status"));
        assertEquals("金牌会员", server.user("13800000103").get("level_name"));
        // Waits for isagent before tapping so the commission entry is no longer gated and opens
        // AccountActivity.
        await(() -> AccountFxInfo.instace().isagent);
        click(main, R.id.user_commission);
        assertTrue(Host.follow(main) instanceof AccountActivity);
    }

    @Test
    public void memberBuysAPackage() {
        // Row 0 of the level list makes the user a member, which unlocks the package entry.
        MainActivity main = member("13800000104", 0);
        click(main, R.id.account_charge);
        MemberPackageActivity packages = (MemberPackageActivity) Host.follow(main);
        List<String> rows = rows(packages, R.id.member_package);
        assertTrue(rows.toString(), rows.contains("300分钟国内通话，30天有效") && rows.contains("￥30"));
        pay(packages, 0, true);
        Map<String, String> order = server.order(lastOrder("13800000104"));
        // The order kind "P" separates a package purchase from a level order.
        assertEquals("P", order.get("kind"));
        assertEquals("1", order.get("status"));
        // The ￥30 package both names the plan on the user and tops the balance up to 30.00.
        assertEquals("月租套餐", server.user("13800000104").get("setmeal"));
        assertEquals("30.00", server.user("13800000104").get("balance"));
    }

    @Test
    public void commissionScreenShowsTheDownlineCommission() {
        // earner gives this user one downline that bought 金牌会员 (listed at ￥99), so 19.80 is both
        // balance and total, 20% of 99.
        MainActivity main = earner("13800000105", "13800000106");
        click(main, R.id.user_commission);
        AccountActivity account = (AccountActivity) Host.follow(main);
        assertEquals("19.80", text(account, R.id.account_balance));
        assertEquals("19.80", text(account, R.id.account_total));
        assertEquals("提现中：0.00元\n成功提现：0.00元", text(account, R.id.account_cash));
        // The 10 yuan threshold shown here matches the min_price "10" that shown waits for.
        assertEquals("注意金额满10元才可以提现哦", text(account, R.id.cash_info));
        // Withdrawing first goes through the pay password screen, not straight to CashActivity.
        click(account, R.id.tv_account_cash);
        assertTrue(Host.follow(account) instanceof TestCodeActivity);
    }

    @Test
    public void ledgerListsTheCommissionFromADownlinePurchase() {
        MainActivity main = earner("13800000107", "13800000108");
        click(main, R.id.account_cord);
        AccountListActivity ledger = (AccountListActivity) Host.follow(main);
        List<String> rows = rows(ledger, R.id.lv_account_record);
        // Each ledger row names the downline's phone, what was bought, the signed amount and the
        // income level.
        assertTrue(rows.toString(), rows.contains("账户：13800000108") && rows.contains("购买：金牌会员")
                && rows.contains("+ 19.80") && rows.contains("一级收益"));
        // Refreshing against the real server port must report success and keep the same entry.
        assertEquals("刷新成功", pull(ledger, server.port()));
        assertTrue(rows(ledger, R.id.lv_account_record).contains("一级收益"));
    }

    @Test
    public void secondLevelPasswordIsSetVerifiedAndReset() {
        MainActivity main = member("13800000109", 0);
        click(main, R.id.account_manager);
        TestCodeActivity code = (TestCodeActivity) Host.follow(main);
        assertEquals("设置二级密码", text(code, R.id.tv_title));
        type(code, R.id.test_key, "111111");
        type(code, R.id.test_rekey, "111111");
        type(code, R.id.et_pwd_key, "000000");
        // A wrong SMS code is refused before anything reaches the server, so no pay password is
        // set yet.
        assertEquals("验证码错误,请重新输入", submit(code, R.id.test_commit));
        // The correct code sets the password and moves on to bank account management.
        assertTrue(setPayPwd(code, "111111") instanceof BankManagerActivity);
        assertEquals("111111", server.user("13800000109").get("paypwd"));
        click(main, R.id.account_manager);
        TestCodeActivity verify = (TestCodeActivity) Host.follow(main);
        // The title switches to verify mode only once the app learns a pay password exists, which
        // arrives asynchronously.
        await(() -> "验证二级密码".equals(text(verify, R.id.tv_title)));
        type(verify, R.id.test_key, "222222");
        // 222222 is not the stored 111111, so verification fails and the screen stays open.
        assertEquals("二级密码错误", submit(verify, R.id.test_commit));
        click(verify, R.id.testcode_forget);
        ReTakeAPwdActivity reset = (ReTakeAPwdActivity) Host.follow(verify);
        type(reset, R.id.et_newpwd, "333333");
        type(reset, R.id.et_repwd, "333333");
        type(reset, R.id.et_pwd_key, smsCode(reset, R.id.tv_pwd_key));
        // The reset screen needs its own fresh SMS code; success finishes it and stores 333333 on
        // the server.
        assertEquals("设置成功", submit(reset, R.id.tv_retakea_commit));
        assertTrue(reset.isFinishing());
        assertEquals("333333", server.user("13800000109").get("paypwd"));
        // The verify screen is still open under the finished reset screen, so the new password is
        // typed there.
        type(verify, R.id.test_key, "333333");
        assertTrue(next(verify, R.id.test_commit) instanceof BankManagerActivity);
    }

    @Test
    public void withdrawalStaysPendingOnTheServer() {
        MainActivity main = earner("13800000110", "13800000111");
        CashActivity cash = cashScreen(main);
        // The balance is the 19.80 commission earner set up.
        assertEquals("当前用户余额：19.80", text(cash, R.id.tv_cash_num));
        type(cash, R.id.et_cash_num, "20");
        click(cash, R.id.cb_wechat);
        // 20 exceeds 19.80, and the balance check fires before the empty SMS code is looked at.
        assertEquals("余额不足", submit(cash, R.id.tv_cash_commit));
        type(cash, R.id.et_cash_num, "10");
        type(cash, R.id.et_cash_key, "000000");
        assertEquals("验证码错误,请重新输入", submit(cash, R.id.tv_cash_commit));
        // The wrong code must not create any cash record on the server.
        assertTrue(server.records("13800000110", "cash").isEmpty());
        type(cash, R.id.et_cash_key, smsCode(cash, R.id.tv_cash_key));
        assertEquals("请先绑定提现账户", submit(cash, R.id.tv_cash_commit));
        assertFalse(cash.isFinishing());
        // Binds the Alipay account while the cash screen stays open; a later tap on its checkbox
        // can then use it.
        bind(BankChooseActivity.CHOOSE_TYPE_ALIPAY, "wang@example.com", "王五", null);
        click(cash, R.id.cb_alipay);
        assertEquals("申请成功，请等待审核", submit(cash, R.id.tv_cash_commit));
        assertTrue(cash.isFinishing());
        Map<String, String> record = server.records("13800000110", "cash").get(0);
        // Status "2" is the pending state the test name refers to.
        assertEquals("2", record.get("status"));
        assertEquals("支付宝(wang@example.com)", record.get("payname"));
        // 19.80 − 10 leaves 9.80 withdrawable, while the 10.00 moves to the pending (d_cash)
        // figure.
        assertEquals("9.80", server.user("13800000110").get("w_cash"));
        assertEquals("10.00", server.user("13800000110").get("d_cash"));
    }

    @Test
    public void withdrawalRecordsListThePendingWithdrawal() {
        MainActivity main = earner("13800000112", "13800000113");
        // Binds the bank card before opening the cash screen, so the bank checkbox has an account
        // behind it.
        bind(BankChooseActivity.CHOOSE_TYPE_BANK, "6222000000000000001", "王五", "中国银行北京分行");
        CashActivity cash = cashScreen(main);
        type(cash, R.id.et_cash_num, "12");
        type(cash, R.id.et_cash_key, smsCode(cash, R.id.tv_cash_key));
        click(cash, R.id.cb_bank);
        assertEquals("申请成功，请等待审核", submit(cash, R.id.tv_cash_commit));
        click(main, R.id.account_cash);
        // The withdrawal records list reached from the member centre must show the requested 12.
        List<String> all = rows(Host.follow(main), R.id.lv_account_record);
        assertTrue(all.toString(), all.contains("12"));
        // Opens AccountActivity directly, as its list entries are tested from there.
        AccountActivity account = (AccountActivity) Host.open(AccountActivity.class);
        click(account, R.id.account_dt);
        CashListActivity pending = (CashListActivity) Host.follow(account);
        // account_dt opens the list titled 待提佣金记录, which must show the amount and the bank plus
        // card number as payee.
        assertEquals("待提佣金记录", text(pending, R.id.tv_title));
        List<String> rows = rows(pending, R.id.lv_account_record);
        assertTrue(rows.toString(), rows.contains("12") && rows.contains("中国银行北京分行(6222000000000000001)"));
        assertEquals("刷新成功", pull(pending, server.port()));
        assertTrue(rows(pending, R.id.lv_account_record).contains("12"));
        click(account, R.id.account_yt);
        // The account_yt list holds nothing for this user, whose only withdrawal is still pending.
        assertTrue(rows(Host.follow(account), R.id.lv_account_record).isEmpty());
    }

    @Test
    public void failedListRefreshesEnd() {
        // The three list screens all hold the shop_refresh_view that pull drags, and none has a
        // logged-in user here.
        Activity[] lists = {Host.open(AccountListActivity.class), Host.open(CashListActivity.class),
                Host.open(LowerListActivity.class)};
        for (Activity a : lists) { // a network error, then the server's refusal (no such user)
            // Port 1 is closed, so the refresh meets a connection error.
            assertEquals("刷新失败", pull(a, 1));
            assertEquals("刷新失败", pull(a, server.port()));
        }
    }

    @Test
    public void withdrawalAccountsAreBoundAndListed() {
        member("13800000114", 0);
        BankManagerActivity manager = Host.open(BankManagerActivity.class);
        // Before any binding the WeChat info row is hidden.
        assertEquals(View.GONE, manager.findViewById(R.id.rl_wechat_info).getVisibility());
        click(manager, R.id.iv_title_right);
        BankChooseActivity choose = (BankChooseActivity) Host.follow(manager);
        click(choose, R.id.rl_choose_wechat);
        BankAndAlipayActivity form = (BankAndAlipayActivity) Host.follow(choose);
        assertEquals("添加微信", text(form, R.id.tv_title));
        type(form, R.id.et_wechat_account, "wx_zhao114");
        type(form, R.id.et_wechat_name, "赵 六&Co");
        assertEquals("绑定成功", submit(form, R.id.tv_commit));
        assertTrue(form.isFinishing());
        BankManagerActivity shown = Host.open(BankManagerActivity.class);
        // The bound name loads asynchronously, so the test waits for it before checking the row's
        // visibility and number.
        await(() -> "赵 六&Co".equals(text(shown, R.id.tv_wechat_name)));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.rl_wechat_info).getVisibility());
        assertEquals("wx_zhao114", text(shown, R.id.tv_wechat_num));
        click(shown, R.id.rl_wechat_info);
        // Tapping the row opens the form prefilled with the bound account.
        assertEquals("wx_zhao114", text(Host.follow(shown), R.id.et_wechat_account));
    }

    @Test
    public void downlineListsAUserRegisteredThroughTheReferrerLink() {
        MainActivity main = centre("13800000115");
        // Registers the downline through the referrer page before the parent is a member.
        web("13800000115", "13800000116");
        // Paying row 0 makes the parent a member so the downline entry is no longer gated.
        join(main, 0);
        click(main, R.id.agent_lower);
        LowerListActivity lower = (LowerListActivity) Host.follow(main);
        // The team header counts the single registered downline.
        assertEquals("我的团队(1)", text(lower, R.id.user_info));
        List<String> rows = rows(lower, R.id.lv_account_list);
        assertTrue(rows.toString(), rows.contains("13800000116") && rows.contains("未设置"));
        assertEquals("刷新成功", pull(lower, server.port()));
        assertTrue(rows(lower, R.id.lv_account_list).contains("13800000116"));
    }

    @Test
    public void downlineRowWithoutAvatarDropsTheAvatarItShowedBefore() {
        // A Lowerbean with default fields has no avatar to show.
        LowerAdapter adapter = new LowerAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(new Lowerbean()));
        View row = adapter.getView(0, null, null);
        ImageView icon = (ImageView) row.findViewById(R.id.lower_icon);
        // Puts a 44×44 bitmap in the row as if a previous entry had filled it.
        icon.setImageBitmap(Bitmap.createBitmap(44, 44, Bitmap.Config.ARGB_8888)); // an earlier entry's avatar
        Drawable avatar = icon.getDrawable();
        // Passing the same row back as convertView makes the adapter reuse it; the test passes
        // only if binding the avatar-less entry replaces or clears that drawable.
        adapter.getView(0, row, null);
        // Compares references, so any new drawable, or none, passes.
        assertTrue(avatar != icon.getDrawable());
    }

    @Test
    public void qrCodeHoldsTheReferrerLinkAndShares() throws Exception {
        MainActivity main = member("13800000117", 0);
        click(main, R.id.account_extension);
        MyQRCodeActivity qr = (MyQRCodeActivity) Host.follow(main);
        // The expected link is the referrer page address with the member's server uid as pk.
        String url = "http://biz.example/reg/index.php?pk=" + server.user("13800000117").get("uid");
        // Reads the shown bitmap's ARGB pixels into one array, row by row, so ZXing can binarize
        // and decode it.
        Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        BinaryBitmap bits = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)));
        // The decoded QR text must equal the referrer link exactly.
        assertEquals(url, new QRCodeReader().decode(bits).getText());
        click(qr, R.id.qr_share);
        Intent chooser = shadowOf(qr).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND intent whose text must contain the same link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(url));
    }

    @Test
    public void partnerApplicationIsPendingUnlessTheDataFileApprovesIt() {
        MainActivity main = member("13800000118", 0);
        // Advances 1.6 s so the delayed partner status load runs and the button offers 升级为代理.
        later(1600);
        await(() -> "升级为代理".equals(text(main, R.id.tv_up)));
        apply(main, false);
        // Applying with the default province box stores type "1" and leaves the user a
        // non-partner.
        assertEquals("1", server.records("13800000118", "partner").get(0).get("type"));
        assertEquals("0", server.user("13800000118").get("partner"));
        // The server's data file approves this phone's application, so ticking city gives type "2"
        // and partner "1".
        MainActivity approved = member("13900000009", 0);
        apply(approved, true);
        assertEquals("2", server.records("13900000009", "partner").get(0).get("type"));
        assertEquals("1", server.user("13900000009").get("partner"));
        later(1600);
        // After another 1.6 s the button reads 代理中心 and opens the partner centre instead of the
        // form.
        await(() -> "代理中心".equals(text(approved, R.id.tv_up)));
        click(approved, R.id.tv_up);
        PartnerApplyActivity centre = (PartnerApplyActivity) Host.follow(approved);
        assertEquals("代理管理中心", text(centre, R.id.tv_titile));
        // Waits 2.1 s of looper time for the partner centre's figures to load, both zero here.
        later(2100);
        await(() -> "代理佣金：0".equals(text(centre, R.id.tv_withdrawal_num)));
        assertEquals("累計會員：0", text(centre, R.id.tv_all_member));
    }

    @Test
    public void memberCentreCopesWithAnErrorPageAndBeingLeftWhileLoading() throws Exception {
        MainActivity main = centre("13800000122");
        RecommendFragment f = (RecommendFragment) main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        // A local server on a free port (0) answers every path with 200 and an HTML page instead
        // of the data the app expects; length 0 in sendResponseHeaders means a chunked body.
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", x -> {
            x.sendResponseHeaders(200, 0);
            x.getResponseBody().write("<html>Service Unavailable</html>".getBytes());
            x.close();
        });
        page.start();
        try {
            // via routes the app's requests to that server while loadPartner runs and settles.
            via(page.getAddress().getPort(), () -> {
                f.loadPartner();
                Host.settle();
            });
        } finally {
            // Stopping in finally releases the port even if loading throws.
            page.stop(0);
        }
        // The error page must leave the button at the non-member text.
        assertEquals("升级为会员", text(main, R.id.tv_up));
        // Port 1 makes every request fail while the fragment is removed mid-load; the test passes
        // if the late callbacks, run by later(1600), do not crash the detached fragment.
        via(1, () -> { // the member centre is left while its requests are under way
            f.loadPartner();
            main.getSupportFragmentManager().beginTransaction().remove(f).commit();
            main.getSupportFragmentManager().executePendingTransactions();
            later(1600);
        });
    }

    @Test
    public void accountFormsCheckLengths() {
        register("13800000119", "123456");
        // d15 holds 15 digits and name31 31 characters; the cases probe just past each bound.
        String d15 = "622200000000000", name31 = "王王王王王王王王王王王王王王王王王王王王王王王王王王王王王王王";
        // Worked bounds: padded "  abcd  " is eight characters yet refused while "abcde" binds, so
        // the spaces do not count; a 51-character account and " 王 " are refused; cards of 15 and
        // 23 digits fail but 16 binds; bank info of 3 characters fails but 4 binds.
        String[][] cases = { // type, account, name, bank info, toast
                {"1", "  abcd  ", "王五", "", "支付宝账号长度有误，请重新输入"},
                {"1", name31 + "aaaaaaaaaaaaaaaaaaaa", "王五", "", "支付宝账号长度有误，请重新输入"},
                {"1", "abcde", " 王 ", "", "支付宝姓名长度有误，请重新输入"},
                {"2", "wx_ab", name31, "", "微信姓名长度有误，请重新输入"},
                {"3", d15, "王五", "中国银行", "银行卡账号长度有误，请重新输入"},
                {"3", d15 + "12345678", "王五", "中国银行", "银行卡账号长度有误，请重新输入"},
                {"3", d15 + "1", "王五", "中国银", "银行卡信息长度有误，请重新输入"},
                {"1", "abcde", "王五", "", "绑定成功"},
                {"3", d15 + "1", "王五", "中国银行", "绑定成功"}};
        // Row t − 1 holds the account and name field ids for type t: 1 Alipay, 2 WeChat, 3 bank.
        int[][] ids = {{R.id.et_alipay_account, R.id.et_alipay_name}, {R.id.et_wechat_account, R.id.et_wechat_name},
                {R.id.et_bank_account, R.id.et_bank_name}};
        for (String[] c : cases) {
            int t = Integer.parseInt(c[0]);
            BankAndAlipayActivity form = Host.open(new Intent(RuntimeEnvironment.getApplication(),
                    BankAndAlipayActivity.class).putExtra("type", t));
            type(form, ids[t - 1][0], c[1]);
            type(form, ids[t - 1][1], c[2]);
            type(form, R.id.et_bank_info, c[3]);
            // The account and name are the failure message so a broken case is easy to spot.
            assertEquals(c[1] + "/" + c[2], c[4], submit(form, R.id.tv_commit));
            // Only a successful bind finishes the form; every refusal keeps it open.
            assertEquals(c[1] + "/" + c[2], c[4].equals("绑定成功"), form.isFinishing());
        }
    }

    @Test
    public void withdrawalAmountChecks() {
        centre("13800000120");
        CashActivity cash = Host.open(CashActivity.class);
        assertEquals("最低提现金额为10元", ((TextView) cash.findViewById(R.id.et_cash_num)).getHint().toString());
        click(cash, R.id.tv_cash_commit);
        assertEquals("请输入提现金额", toast());
        // An 11-digit amount is refused as not a valid amount.
        type(cash, R.id.et_cash_num, "99999999999");
        click(cash, R.id.tv_cash_commit);
        assertEquals("请输入正确的提现金额", toast());
        type(cash, R.id.et_cash_num, "9");
        click(cash, R.id.tv_cash_commit);
        // 9 is under the 10 minimum from the hint.
        assertEquals("提现金额不能少于10", toast());
        type(cash, R.id.et_cash_num, "10");
        click(cash, R.id.tv_cash_commit);
        // With a valid amount, the next check is that one account box is ticked.
        assertEquals("请选择一个提现账户", toast());
        click(cash, R.id.cb_alipay);
        click(cash, R.id.cb_bank);
        // The checkboxes are exclusive: ticking bank unticks Alipay.
        assertFalse(((CheckBox) cash.findViewById(R.id.cb_alipay)).isChecked());
        click(cash, R.id.tv_cash_commit);
        // centre leaves this user with 0.00, so 10 is more than the balance and no cash record is
        // made.
        assertEquals("余额不足", toast());
        assertTrue(server.records("13800000120", "cash").isEmpty());
    }

    @Test
    public void accountFxInfoSavesReadsAndCleans() {
        Context ctx = RuntimeEnvironment.getApplication();
        AccountFxInfo afi = AccountFxInfo.instace();
        // Sets non-default values of each field type (boolean, money string, int, account,
        // minimum) before saving.
        afi.isagent = true;
        afi.w_cash = "19.80";
        afi.level2 = 3;
        afi.alipay_num = "wang@example.com";
        afi.min_price = "10";
        afi.islowerpwd = true;
        afi.save(ctx);
        afi.isagent = false;
        afi.w_cash = "0.00";
        afi.level2 = 0;
        afi.alipay_num = "";
        afi.min_price = "0";
        afi.islowerpwd = false;
        // read must restore every saved value over the overwritten ones.
        afi.read(ctx);
        assertTrue(afi.isagent && afi.islowerpwd);
        assertEquals("19.80|3|wang@example.com|10", afi.w_cash + "|" + afi.level2 + "|" + afi.alipay_num + "|" + afi.min_price);
        // After clean, read yields the defaults "0.00", 0, "" and "0", so clean removes what save
        // wrote.
        afi.clean(ctx);
        afi.read(ctx);
        assertFalse(afi.isagent || afi.islowerpwd);
        assertEquals("0.00|0||0", afi.w_cash + "|" + afi.level2 + "|" + afi.alipay_num + "|" + afi.min_price);
    }

    // ---------------------------------------------------------------- helpers

    /** Registers the phone and shows the member centre tab, as after a fresh start (the account refresh runs). */
    private MainActivity centre(String phone) {
        // fresh true registers a new account rather than logging an existing one in.
        return shown(phone, true);
    }

    private MainActivity relogin(String phone) {
        // Logs an already registered phone back in, as after the downline was registered through
        // the web page.
        return shown(phone, false);
    }

    private MainActivity shown(String phone, boolean fresh) {
        AccountFxInfo afi = AccountFxInfo.instace();
        // Clears the singletons left by an earlier user so the awaited fields can only come from
        // this login.
        afi.clean(RuntimeEnvironment.getApplication());
        UserConfig.getInstance().nickname_l = null;
        UserConfig.getInstance().user_icon_l = null;
        MainActivity.flash = true;
        MainActivity main = fresh ? register(phone, "123456") : login(phone, "123456");
        // create_time filled and min_price "10" mark the finished account refresh.
        await(() -> !afi.create_time.isEmpty() && afi.min_price.equals("10"));
        click(main, R.id.tv_huiyuan);
        // The member tab is ready once its upgrade button is visible.
        await(() -> main.findViewById(R.id.tv_up).getVisibility() == View.VISIBLE);
        return main;
    }

    /** A registered member who bought level row `row`. */
    private MainActivity member(String phone, int row) {
        MainActivity main = centre(phone);
        // Row 0 is the cheapest paid level; earner and other helpers rely on it making the user a
        // member.
        join(main, row);
        return main;
    }

    private void join(MainActivity main, int row) {
        click(main, R.id.account_member);
        Activity agent = Host.follow(main);
        // Waits for the level list so pay can click a laid-out child.
        rows(agent, R.id.agent_apply);
        pay(agent, row, true);
        // isagent turning true shows the app saw the paid membership.
        await(() -> AccountFxInfo.instace().isagent);
    }

    /** A member whose downline (registered by the referrer link) bought 金牌会员: 19.80 commission. */
    private MainActivity earner(String phone, String downline) {
        // The parent must have a uid on the server before the referrer link is built.
        member(phone, 0);
        web(phone, downline);
        // The downline pays row 1 (金牌会员), which earns the parent the commission.
        join(relogin(downline), 1);
        // Logging the parent back in refreshes AccountFxInfo with the new commission.
        MainActivity main = relogin(phone);
        await(() -> "19.80".equals(AccountFxInfo.instace().w_cash));
        return main;
    }

    /** Registers phone on the referrer page that the member's QR code links to. */
    private void web(String parent, String phone) {
        // setDoOutput turns the request into a POST with the form body written below.
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://biz.example/reg/index.php?pk="
                    + server.user(parent).get("uid")).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("phone=" + phone + "&pwd=123456").getBytes("UTF-8"));
            }
            // Reading the response code sends the request and fails the test unless the page
            // answered 200.
            assertEquals(200, c.getResponseCode());
            c.disconnect();
        } catch (java.io.IOException e) {
            // Turns an I/O failure into a test failure.
            throw new AssertionError(e);
        }
        // The server must record the link's owner as the new user's parent.
        assertEquals(parent, server.user(phone).get("parent"));
    }

    /** Picks list row `row` of the goods screen and pays it by Alipay: paid through ShadowPayTask, or the stand-in's unpaid answer. */
    private ChargeChooseActivity pay(Activity goods, int row, final boolean paid) {
        // The goods list id depends on the screen: levels on AgentActivity, packages otherwise.
        ListView list = (ListView) goods.findViewById(goods instanceof AgentActivity ? R.id.agent_apply : R.id.member_package);
        // position and id both equal row, matching the adapter row clicked.
        list.performItemClick(list.getChildAt(row), row, row);
        final ChargeChooseActivity pay = (ChargeChooseActivity) Host.follow(goods);
        // Clears old toasts so a previous 支付失败 is not taken as this payment's answer.
        ShadowToast.reset();
        // ShadowPayTask reads this static flag to decide whether the Alipay call reports payment.
        ShadowPayTask.paid = paid;
        try {
            click(pay, R.id.rl_charge_alipay);
            // A paid order finishes the pay screen; an unpaid one shows the failure toast instead.
            await(() -> paid ? pay.isFinishing() : "支付失败".equals(toast()));
        } finally {
            // Resets the flag even when the wait fails, so later payments default to unpaid.
            ShadowPayTask.paid = false;
        }
        return pay;
    }

    private String lastOrder(String phone) {
        List<Map<String, String>> l = server.records(phone, "order");
        // The last record is the newest order; an empty list throws here.
        return l.get(l.size() - 1).get("order_no");
    }

    private AccoutInfoActivity profile(MainActivity main) {
        // recommed_info opens the profile screen from the member centre.
        click(main, R.id.recommed_info);
        return (AccoutInfoActivity) Host.follow(main);
    }

    /** Picks a gallery picture, crops it and uploads it as the avatar (the member centre refreshes). */
    private void avatar(MainActivity main) {
        AccoutInfoActivity info = profile(main);
        click(info, R.id.accout_icon);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Only the file's path, ending in .jpg, is handed back; nothing is written to it.
        File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.jpg");
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(pic)));
        Intent crop = shadowOf(info).getNextStartedActivity();
        // A picked path with an extension must lead to a crop request.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888)));
        assertEquals("上传成功", submit(info, R.id.iv_title_right2));
        // The refreshed member centre fills icon once the upload lands.
        await(() -> !AccountFxInfo.instace().icon.isEmpty());
    }

    /** Sets the pay password on the 设置二级密码 screen (with the SMS code) and follows to the next screen. */
    private Activity setPayPwd(TestCodeActivity code, String pwd) {
        type(code, R.id.test_key, pwd);
        type(code, R.id.test_rekey, pwd);
        type(code, R.id.et_pwd_key, smsCode(code, R.id.tv_pwd_key));
        // next waits for the password screen to finish, then returns the screen it opened.
        return next(code, R.id.test_commit);
    }

    /** Taps 获取验证码 and returns the code once the server's outbox holds it. */
    private String smsCode(Activity a, int button) {
        click(a, button);
        // The phone of the logged-in user keys the server's outbox.
        String phone = UserConfig.getInstance().phone;
        // Waits until the code the app stored under verification_code matches the server's latest
        // code for that phone.
        await(() -> SPUtils.get(a, "verification_code", "").equals(server.lastCode(phone)));
        return server.lastCode(phone);
    }

    /** AccountActivity 提现 → set the pay password → the withdrawal screen. */
    private CashActivity cashScreen(MainActivity main) {
        click(main, R.id.user_commission);
        Activity account = Host.follow(main);
        click(account, R.id.tv_account_cash);
        // A new earner has no pay password, so the screen is in set mode and finishing it opens
        // CashActivity.
        return (CashActivity) setPayPwd((TestCodeActivity) Host.follow(account), "654321");
    }

    /** Binds a withdrawal account through 添加绑定账号. */
    private void bind(int type, String account, String name, String bank) {
        BankChooseActivity choose = Host.open(BankChooseActivity.class);
        // Any type other than the bank constant picks the Alipay row.
        click(choose, type == BankChooseActivity.CHOOSE_TYPE_BANK ? R.id.rl_choose_bank : R.id.rl_choose_alipay);
        Activity form = Host.follow(choose);
        boolean card = type == BankChooseActivity.CHOOSE_TYPE_BANK;
        type(form, card ? R.id.et_bank_account : R.id.et_alipay_account, account);
        type(form, card ? R.id.et_bank_name : R.id.et_alipay_name, name);
        if (card) {
            // Only the bank form has a bank info field to fill.
            type(form, R.id.et_bank_info, bank);
        }
        assertEquals("绑定成功", submit(form, R.id.tv_commit));
    }

    /** Applies from the member centre's 升级为代理: for 市级代理, or with the ticked default 省级. */
    private void apply(MainActivity main, boolean city) {
        click(main, R.id.tv_up);
        PartnerApplyActivity apply = (PartnerApplyActivity) Host.follow(main);
        assertEquals("代理申请", text(apply, R.id.tv_titile));
        if (city) {
            // cb_city switches the application from the ticked default to the city level.
            click(apply, R.id.cb_city);
        }
        type(apply, R.id.ed_apply_name, "钱七");
        type(apply, R.id.ed_apply_phone, "13700000000");
        assertEquals("提交成功，请耐心等待审核", submit(apply, R.id.tv_app_up));
    }

    /** Taps the view and waits for the toast it leads to (a server reply may come first). */
    private static String submit(Activity a, int id) {
        // Clears earlier toasts so only one caused by this tap is returned.
        ShadowToast.reset();
        click(a, id);
        // Waits for any toast, as it may follow a server reply.
        await(() -> toast() != null);
        return toast();
    }

    /** Taps the view and follows to the screen it opens once the activity finished (after a server reply). */
    private static Activity next(Activity a, int id) {
        click(a, id);
        // The screen finishes only after the server accepts, so the wait covers the reply.
        await(a::isFinishing);
        return Host.follow(a);
    }

    /** The texts of a list's rows once its data arrived. */
    private static List<String> rows(Activity a, int id) {
        ListView list = (ListView) a.findViewById(id);
        // Ready once an adapter is set and it is either empty or has laid-out rows, so an empty
        // list returns without waiting for children.
        await(() -> list.getAdapter() != null && (list.getAdapter().getCount() == 0 || list.getChildCount() > 0));
        return Host.texts(list);
    }

    /** Pulls the screen's list down and lets go, its requests sent to port (1: closed); returns the refresh head's text. */
    private static String pull(Activity a, int port) {
        ViewGroup v = (ViewGroup) a.findViewById(R.id.shop_refresh_view);
        via(port, () -> {
            // MotionEvent.obtain takes down time, event time, action, x, y, meta state: DOWN (0),
            // MOVE (2) and UP (1) at x 10 drag from y 0 to 500.
            for (int[] e : new int[][]{{0, 0}, {2, 500}, {1, 500}}) { // down, move, up
                v.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
            }
            // Settles inside via so the refresh requests go to the chosen port.
            Host.settle();
        });
        // 600 ms of looper time let the head show its result text.
        later(600);
        // Child 1 of the refresh view is the head whose text reports success or failure.
        return ((TextView) v.getChildAt(1)).getText().toString();
    }

    /** Runs r with the app's http requests sent to port on this machine. */
    private static void via(int port, Runnable r) {
        String was = System.getProperty("http.proxyPort");
        // Requests go through a proxy on this machine at the given port.
        System.setProperty("http.proxyPort", "" + port);
        try {
            r.run();
        } finally {
            // Puts the previous value back even if r throws.
            System.setProperty("http.proxyPort", was);
        }
    }

    /** Advances the paused main looper's clock, then settles. */
    private static void later(int ms) {
        // idleFor runs every task scheduled within ms from now, then settles any work they
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Host.settle();
    }

    /** Settles the app until the condition holds (at most ~20 s). */
}
