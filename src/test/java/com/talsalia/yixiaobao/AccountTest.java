/*
 * Robolectric tests that drive the account screens through their views. Each checks the outcome in
 * four places: the toast shown, the next activity started, the values in the default
 * SharedPreferences, and the user records of the inherited server. Many tests first call register
 * so that a known account exists both on the server and on the device. The small helpers here read
 * stored strings and started activities for the assertions.
 */
package com.talsalia.yixiaobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.CheckBox;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talsalia.yixiaobao.UI.activity.SettingActivity;
import com.talsalia.yixiaobao.UI.activity.aboutus.AboutUsActivity;
import com.talsalia.yixiaobao.UI.activity.aboutus.HeipActivity;
import com.talsalia.yixiaobao.UI.activity.changsepsw.ChangePswActivity;
import com.talsalia.yixiaobao.UI.activity.chogzhi.chongAcitivity;
import com.talsalia.yixiaobao.UI.activity.huanhao.HuanHaoActivity;
import com.talsalia.yixiaobao.UI.activity.login.LoginActivity;
import com.talsalia.yixiaobao.UI.activity.register.RegisterActivity;
import com.talsalia.yixiaobao.UI.activity.setpsw.SetPswActivity;
import com.talsalia.yixiaobao.UI.activity.yijianfankui.YiJianActivity;
import com.talsalia.yixiaobao.fxnet.AppActionImpl;
import com.talsalia.yixiaobao.fxnet.UserConfig;
import com.talsalia.yixiaobao.linpone.LinphoneManager;
import com.talsalia.yixiaobao.tools.Common;
import com.talsalia.yixiaobao.tools.Misc;
import com.talsalia.yixiaobao.tools.SPUtils;

import host.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

public class AccountTest extends AppTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Goes through SPUtils with a String default, so an absent key reads as "".
     */
    private static String sp(String key) {
        return (String) SPUtils.get(app(), key, "");
    }

    /**
     * getNextStartedActivity removes the intent it returns. Each call therefore sees a newer
     * start, and null means nothing was started since the last look.
     */
    private static Class<?> started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : forName(i.getComponent().getClassName());
    }

    /**
     * Wraps the checked exception so the lookup fits inside an expression.
     */
    private static Class<?> forName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Settles until the condition holds (background requests may outlast a quiet settle), at most ~10 s. */

    /** Clicks and asserts the toast it shows and that no screen opened. */
    private static void refused(Activity a, int button, String msg) {
        // Cleared first so a toast from an earlier step cannot pass as this click's answer. The
        // wait covers messages that arrive only after a server request.
        ShadowToast.reset();
        click(a, button);
        await(() -> toast() != null);
        assertEquals(msg, toast());
        assertNull(started(a));
    }

    @Test
    public void launcherOpensLoginWithoutUserAndMainWithStoredUser() {
        // With empty preferences the launcher goes to login. With a stored user it goes to the
        // main screen and finishes.
        assertEquals(LoginActivity.class, started(Host.open(MyLauncherActivity.class)));
        SPUtils.put(app(), "user_phone", "13800000001");
        // The password is stored in the form Misc.cryptDataByPwd gives, and the test expects
        // UserConfig to hold it decoded as "secret1".
        SPUtils.put(app(), "user_psw", Misc.cryptDataByPwd("secret1"));
        SPUtils.put(app(), "uid", "7");
        SPUtils.put(app(), "user_uid", "7");
        Activity launcher = Host.open(MyLauncherActivity.class);
        assertEquals(MainActivity.class, started(launcher));
        assertTrue(launcher.isFinishing());
        assertEquals("13800000001", UserConfig.getInstance().phone);
        assertEquals("7", UserConfig.getInstance().uid);
        assertEquals("secret1", UserConfig.getInstance().pwd);
    }

    @Test
    public void registerWithSmsCodeCreatesUserAndOpensMain() {
        MainActivity main = register("13800000011", "secret11");
        assertFalse(main.isFinishing());
        Map<String, String> u = server.user("13800000011");
        assertEquals("secret11", u.get("pwd"));
        assertEquals(u.get("uid"), sp("user_uid"));
        assertEquals("13800000011", sp("user_phone"));
        assertEquals("13800000011", UserConfig.getInstance().phone);
        // The typed password must not appear unchanged among the stored preference values.
        assertFalse(storesPlain("secret11"));
    }

    private static boolean storesPlain(String pwd) {
        // Checks every value in the default file, whatever its key.
        return PreferenceManager.getDefaultSharedPreferences(app()).getAll().containsValue(pwd);
    }

    @Test
    public void loginOpensMainAndWrongPasswordShowsServerMessage() {
        register("13800000021", "secret21");
        // Emptied so the check below shows that the login itself wrote the phone.
        SPUtils.put(app(), "user_phone", "");
        login("13800000021", "secret21");
        assertEquals("登录成功", toast());
        assertEquals("13800000021", sp("user_phone"));
        assertFalse(storesPlain("secret21"));
        assertEquals(server.user("13800000021").get("uid"), sp("uid"));

        LoginActivity login = Host.open(LoginActivity.class);
        type(login, R.id.et_user_phone, "13800000021");
        type(login, R.id.et_user_psw, "wrong21");
        // A wrong password and then an unknown number are each refused with the server's message.
        // The password field still holds "wrong21" for the second try.
        refused(login, R.id.btn_login, "密码错误");
        type(login, R.id.et_user_phone, "13800000029");
        refused(login, R.id.btn_login, "用户不存在");
    }

    @Test
    public void recoverPasswordShowsTheStoredPassword() {
        register("13800000031", "secret31");
        SetPswActivity set = Host.open(SetPswActivity.class);
        type(set, R.id.et_user_phone, "13800000031");
        click(set, R.id.btn_varcode);
        // The code request is asynchronous, so the test waits until the server has issued a code
        // before typing it.
        await(() -> server.lastCode("13800000031") != null);
        type(set, R.id.et_user_vercode, server.lastCode("13800000031"));
        type(set, R.id.et_user_psw, "newpwd31");
        type(set, R.id.et_user_confirm_psw, "newpwd31");
        click(set, R.id.btn_commit);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // the first commit's screen only asks FINDPWD: it shows the password, the typed new one is not sent
        assertEquals("密码找回成功,您的密码为:secret31", shadowOf(d).getMessage().toString());
        assertEquals("secret31", server.user("13800000031").get("pwd"));
        login("13800000031", "secret31");
    }

    @Test
    public void settingsOpenTheirScreensAndStoreAutoAnswer() {
        register("13800000041", "secret41");
        SettingActivity s = Host.open(SettingActivity.class);
        // Rows and screens pair by index. Because started consumes each intent, every click is
        // checked against its own screen.
        int[] rows = {R.id.rl_set_psw, R.id.rl_set_phone, R.id.rl_set_recharge, R.id.rl_set_help,
                R.id.rl_set_feedback, R.id.rl_set_about};
        Class<?>[] screens = {ChangePswActivity.class, HuanHaoActivity.class, chongAcitivity.class,
                HeipActivity.class, YiJianActivity.class, AboutUsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(s, rows[i]);
            assertEquals(screens[i], started(s));
        }
        CheckBox cb = (CheckBox) s.findViewById(R.id.cb_auto_ring);
        // Fresh preferences leave auto answer off.
        assertFalse(cb.isChecked());
        // Clicking the row, not the box itself, toggles the box and stores auto_ring as a Boolean
        // true.
        click(s, R.id.rl_set_auto_ring);
        assertTrue(cb.isChecked());
        assertEquals(true, SPUtils.get(app(), "auto_ring", false));
        // Reset so the check after opening the main screen shows that the screen read the stored
        // setting.
        Common.mIsAutoAnswer = false;
        Host.open(MainActivity.class);
        assertTrue(Common.mIsAutoAnswer);
        assertTrue(((CheckBox) Host.open(SettingActivity.class).findViewById(R.id.cb_auto_ring)).isChecked());
    }

    @Test
    public void changePasswordFromSettingsChangesServerPassword() {
        register("13800000051", "secret51");
        SettingActivity s = Host.open(SettingActivity.class);
        click(s, R.id.rl_set_psw);
        Activity c = Host.follow(s);
        type(c, R.id.et_old_psw, "secret51");
        type(c, R.id.et_new_psw, "newpwd51");
        type(c, R.id.et_confirm_psw, "newpwd51");
        click(c, R.id.btn_commit);
        await(() -> toast() != null);
        assertEquals("密码修改成功", toast());
        assertTrue(c.isFinishing());
        assertEquals("newpwd51", server.user("13800000051").get("pwd"));
        assertFalse(storesPlain("newpwd51"));
        // after a restart the SIP login (once the SIP service is up) uses the new password
        Host.follow(Host.open(MyLauncherActivity.class));
        // Advances the main looper by one second so delayed start-up work runs before the settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.settle();
        assertEquals("newpwd51", UserConfig.getInstance().pwd);
        assertEquals("newpwd51", LinphoneManager.getLc().getAuthInfosList()[0].getPassword());
        login("13800000051", "newpwd51");
    }

    @Test
    public void changeNumberMovesAccountAndLaterRequestsUseNewNumber() {
        register("13800000061", "secret61");
        SettingActivity s = Host.open(SettingActivity.class);
        click(s, R.id.rl_set_phone);
        Activity h = Host.follow(s);
        // The screen shows the current number as the old one.
        assertEquals("13800000061", text(h, R.id.et_old_phone));
        type(h, R.id.et_new_phone, "13800000062");
        type(h, R.id.et_confirm_psw, "secret62");
        // A wrong confirmation password is refused, and no account appears under the new number.
        refused(h, R.id.btn_commit, "密码错误,请重新输入");
        assertNull(server.user("13800000062"));
        type(h, R.id.et_confirm_psw, "secret61");
        click(h, R.id.btn_commit);
        await(() -> toast() != null);
        assertEquals("切换成功!", toast());
        assertTrue(h.isFinishing());
        assertEquals("13800000062", server.user("13800000062").get("phone"));
        assertEquals("13800000062", sp("user_phone"));
        assertEquals("13800000062", UserConfig.getInstance().phone);
        // A one-element array lets the anonymous listener hand the answer back to the test.
        final JSONObject[] answer = new JSONObject[1];
        new AppActionImpl(app()).GetFxUserInfo(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                answer[0] = response;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error answer is turned into a failure instead of being ignored.
                throw new AssertionError(error);
            }
        });
        await(() -> answer[0] != null);
        // The test expects code 1 here, from a request made after the switch to the new number.
        assertEquals(1, answer[0].optInt("code"));
    }

    @Test
    public void registerAndRecoverFormsCheckTheirInput() {
        RegisterActivity r = Host.open(RegisterActivity.class);
        // Each refused step fixes one field so the next rule fires, which pins the order of
        // checks: empty phone, bad phone, empty password, length 6 to 15, mismatched confirmation,
        // empty code, wrong code.
        refused(r, R.id.btn_register, "手机号码不能为空");
        // The second digit is 2, so the number format is refused.
        type(r, R.id.et_user_phone, "12800000071");
        refused(r, R.id.btn_register, "请输入正确的手机号码");
        type(r, R.id.et_user_phone, "13800000071");
        refused(r, R.id.btn_register, "密码不能为空");
        type(r, R.id.et_user_psw, "12345");
        refused(r, R.id.btn_register, "请输入6-15位密码");
        type(r, R.id.et_user_psw, "1234567890123456");
        // Sixteen digits are typed but fifteen kept, so the field caps the length at fifteen.
        assertEquals("123456789012345", text(r, R.id.et_user_psw));
        type(r, R.id.et_user_psw, "secret71");
        type(r, R.id.et_user_confirm_psw, "secret72");
        refused(r, R.id.btn_register, "两次输入的密码不一致,请重新输入");
        type(r, R.id.et_user_confirm_psw, "secret71");
        refused(r, R.id.btn_register, "验证码不能为空");
        click(r, R.id.btn_varcode);
        String code = sp("verification_code");
        // The code is read right after the click from what the app stored. Whatever it holds, even
        // "", the typed code differs from it.
        type(r, R.id.et_user_vercode, code.equals("123456") ? "654321" : "123456");
        refused(r, R.id.btn_register, "验证码错误,请重新输入");
        assertNull(server.user("13800000071"));

        SetPswActivity p = Host.open(SetPswActivity.class);
        refused(p, R.id.btn_commit, "手机号码不能为空");
        // Ten digits, one short of a full number.
        type(p, R.id.et_user_phone, "1380000007");
        refused(p, R.id.btn_commit, "请输入正确的手机号码");
        type(p, R.id.et_user_phone, "13800000071");
        refused(p, R.id.btn_commit, "验证码不能为空");
        type(p, R.id.et_user_vercode, "000000");
        refused(p, R.id.btn_commit, "验证码错误,请重新输入");
        // None of the refused commits opened the recovery dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void loginAndChangePasswordFormsCheckTheirInput() {
        LoginActivity l = Host.open(LoginActivity.class);
        refused(l, R.id.btn_login, "手机号码不能为空");
        type(l, R.id.et_user_phone, "23800000081");
        refused(l, R.id.btn_login, "请输入正确的手机号码");
        type(l, R.id.et_user_phone, "13800000081");
        refused(l, R.id.btn_login, "密码不能为空");
        type(l, R.id.et_user_psw, "12345");
        refused(l, R.id.btn_login, "请输入6-15位密码");
        type(l, R.id.et_user_psw, "1234567890123456");
        assertEquals("123456789012345", text(l, R.id.et_user_psw));

        register("13800000082", "secret82");
        ChangePswActivity c = Host.open(ChangePswActivity.class);
        // The same empty-password message comes twice: first for the old password, then for the
        // new one once the old one passes.
        refused(c, R.id.btn_commit, "密码不能为空");
        type(c, R.id.et_old_psw, "12345");
        refused(c, R.id.btn_commit, "请输入6-15位密码");
        type(c, R.id.et_old_psw, "secret82");
        refused(c, R.id.btn_commit, "密码不能为空");
        type(c, R.id.et_new_psw, "1234567890123456");
        refused(c, R.id.btn_commit, "请输入6-15位密码");
        type(c, R.id.et_new_psw, "newpwd82");
        type(c, R.id.et_confirm_psw, "newpwd83");
        refused(c, R.id.btn_commit, "两次输入的密码不一致,请重新输入");
        // After the mismatch the screen stays open and the server keeps the old password.
        assertFalse(c.isFinishing());
        assertEquals("secret82", server.user("13800000082").get("pwd"));
    }

    @Test
    public void verificationButtonRefusesBadPhoneAndCountsDown() {
        RegisterActivity r = Host.open(RegisterActivity.class);
        Button b = (Button) r.findViewById(R.id.btn_varcode);
        // The idle label, kept to compare against once the countdown ends.
        String label = b.getText().toString();
        type(r, R.id.et_user_phone, "1380000009");
        refused(r, R.id.btn_varcode, "请输入正确的手机号码");
        // A refused number leaves the button enabled and gets no code issued.
        assertTrue(b.isEnabled());
        assertNull(server.lastCode("1380000009"));

        type(r, R.id.et_user_phone, "13800000091");
        click(r, R.id.btn_varcode);
        await(() -> server.lastCode("13800000091") != null);
        // The code kept on the device equals the one the server issued, and it is six characters
        // long.
        assertEquals(sp("verification_code"), server.lastCode("13800000091"));
        assertEquals(6, sp("verification_code").length());
        assertFalse(b.isEnabled());
        assertEquals("60秒后重发", b.getText().toString());
        // Thirty of the sixty seconds pass here, then 31 more, 61 in all. That is past the end of
        // the countdown, so the button is enabled again with its old label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("30秒后重发", b.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(b.isEnabled());
        assertEquals(label, b.getText().toString());
    }

    @Test
    public void passwordsWithAmpersandOrHashReachTheServerWhole() {
        // Unencoded, "&phone=1" would split off as a form field of its own, so the server must
        // store the whole string.
        register("13800000101", "ab12&phone=1");
        assertEquals("ab12&phone=1", server.user("13800000101").get("pwd"));
        LoginActivity l = Host.open(LoginActivity.class);
        type(l, R.id.et_user_phone, "13800000101");
        // the password goes in the form body, encoded: "#" stays part of it, so this one is just wrong
        type(l, R.id.et_user_psw, "ab12#cd34");
        refused(l, R.id.btn_login, "密码错误");
    }
}
