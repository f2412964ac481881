package com.talsalia.yixiaobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talsalia.yixiaobao.linpone.InCallActivity;
import com.talsalia.yixiaobao.linpone.IncomingCallActivity;
import com.talsalia.yixiaobao.linpone.LinphoneManager;
import com.talsalia.yixiaobao.linpone.LinphoneService;
import com.talsalia.yixiaobao.tools.Common;
import com.talsalia.yixiaobao.tools.SPUtils;

import host.Host;

import org.junit.Test;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneProxyConfig;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class SipTest extends AppTest {
    private static final String PWD = "sip123";
    private static final String DOMAIN = "sip.service.example";

    /** Registers phone through the app's screens and lets MainActivity's SIP login (once the SIP service is up) run. */
    private MainActivity signIn(String phone) {
        MainActivity main = register(phone, PWD);
        sipWait();
        return main;
    }

    private static void sipWait() {
        Host.settle();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        Host.settle();
    }

    private static LinphoneCore lc() {
        return LinphoneManager.getLc();
    }

    /** The host's part: a call from number arrives; returns the screen MainActivity opened for it. */
    private static IncomingCallActivity ring(MainActivity main, String number) {
        lc().receiveCall("sip:" + number + "@" + DOMAIN);
        Host.settle();
        return (IncomingCallActivity) Host.follow(main);
    }

    // login opens MainActivity, which starts the SIP service and registers the user's number at raw/aicall's domain
    @Test
    public void sipLoginRegistersAccount() {
        signIn("13511112201");
        lc().clearProxyConfigs();
        login("13511112201", PWD);
        sipWait();
        LinphoneProxyConfig cfg = lc().getDefaultProxyConfig();
        assertEquals("sip:13511112201@" + DOMAIN, cfg.getIdentity());
        assertTrue(cfg.isRegistered());
        assertEquals(PWD, lc().getAuthInfosList()[0].getPassword());
    }

    @Test
    public void incomingCallShowsCallerAnswerAndDecline() {
        MainActivity main = signIn("13511112202");
        addContact("张三", "13700003301");
        IncomingCallActivity incoming = ring(main, "13700003301");
        assertEquals("张三", text(incoming, R.id.tv_incoming_name));
        assertEquals("13700003301", text(incoming, R.id.tv_incoming_number));
        click(incoming, R.id.bt_answer);
        assertTrue(incoming.isFinishing());
        InCallActivity inCall = (InCallActivity) Host.follow(incoming);
        assertEquals("张三", text(inCall, R.id.tv_incall_name));
        assertEquals("通话中", text(inCall, R.id.tv_incall_state));
        assertEquals(LinphoneCall.State.StreamsRunning, lc().getCurrentCall().getState());
        click(inCall, R.id.bt_hangup);

        incoming = ring(main, "13700003302");
        assertEquals("13700003302", text(incoming, R.id.tv_incoming_name));
        click(incoming, R.id.bt_decline);
        assertTrue(incoming.isFinishing());
        assertNull(lc().getCurrentCall());
        assertNull(shadowOf(incoming).getNextStartedActivity());
    }

    // the auto-answer setting (auto_ring) makes the incoming screen take the call at once
    @Test
    public void autoAnswerTakesIncomingCall() {
        SPUtils.put(RuntimeEnvironment.getApplication(), "auto_ring", true);
        try {
            MainActivity main = signIn("13511112203");
            IncomingCallActivity incoming = ring(main, "13700003303");
            assertTrue(incoming.isFinishing());
            LinphoneCall call = lc().getCurrentCall();
            assertEquals(LinphoneCall.State.StreamsRunning, call.getState());
            InCallActivity inCall = (InCallActivity) Host.follow(incoming);
            assertEquals("通话中", text(inCall, R.id.tv_incall_state));
            lc().terminateCall(call);
        } finally {
            Common.mIsAutoAnswer = false;
        }
    }

    // the caller giving up closes the ringing screen; hang-up ends the answered call and closes its screen
    @Test
    public void inCallHangUpAndCallEndCloseScreens() {
        MainActivity main = signIn("13511112204");
        IncomingCallActivity incoming = ring(main, "13700003304");
        lc().terminateCall(lc().getCurrentCall());
        Host.settle();
        assertTrue(incoming.isFinishing());

        incoming = ring(main, "13700003305");
        click(incoming, R.id.bt_answer);
        InCallActivity inCall = (InCallActivity) Host.follow(incoming);
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        click(inCall, R.id.bt_hangup);
        assertTrue(inCall.isFinishing());
        assertNull(lc().getCurrentCall());
        boolean sent = false;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            sent |= MainActivity.SOCHANGE_ACTION.equals(i.getAction());
        }
        assertTrue(sent);
    }

    // outphone places the call at the SIP domain and opens the in-call screen, which closes when the call ends
    @Test
    public void outgoingCallOpensInCallScreen() {
        MainActivity main = signIn("13511112205");
        MainActivity.outphone(main, "13900005501");
        Host.settle();
        LinphoneCall call = lc().getCurrentCall();
        assertEquals("sip:13900005501@" + DOMAIN, call.getRemoteAddress().asStringUriOnly());
        Activity screen = Host.follow(main);
        assertTrue(screen instanceof InCallActivity);
        assertEquals("13900005501", text(screen, R.id.tv_incall_name));
        assertEquals("正在呼叫…", text(screen, R.id.tv_incall_state));
        lc().terminateCall(call);
        Host.settle();
        assertTrue(screen.isFinishing());
    }

    // empty number places no call; a number while a call rings in answers that call instead
    @Test
    public void outphoneEmptyNumberOrRingingCall() {
        MainActivity main = signIn("13511112206");
        int logs = lc().getCallLogs().length;
        MainActivity.outphone(main, "");
        Host.settle();
        assertNull(lc().getCurrentCall());
        assertNull(shadowOf(main).getNextStartedActivity());

        lc().receiveCall("sip:13700003306@" + DOMAIN);
        Host.settle();
        shadowOf(main).getNextStartedActivity();
        MainActivity.outphone(main, "13900005502");
        Host.settle();
        LinphoneCall call = lc().getCurrentCall();
        assertEquals("13700003306", call.getRemoteAddress().getUserName());
        assertEquals(LinphoneCall.State.StreamsRunning, call.getState());
        assertEquals(logs + 1, lc().getCallLogs().length);
        lc().terminateCall(call);
    }

    // the SIP service coming up more than a second after the main screen still gets the user's login
    @Test
    public void sipLoginWaitsForASlowService() {
        signIn("13511112208");
        LinphoneService.instance().onDestroy();
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        Host.settle();
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        Robolectric.buildService(LinphoneService.class).create();
        sipWait();
        assertEquals("sip:13511112208@" + DOMAIN, lc().getDefaultProxyConfig().getIdentity());
    }

    // a main screen that is gone no longer takes calls: one incoming call opens one screen
    @Test
    public void destroyedMainScreenOpensNoIncomingScreen() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        first.pause().stop().destroy();
        MainActivity main = Host.open(MainActivity.class);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the main screen opened by itself
        }
        lc().receiveCall("sip:13700003307@" + DOMAIN);
        Host.settle();
        int screens = 0;
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            screens += IncomingCallActivity.class.getName().equals(i.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, screens);
        lc().terminateCall(lc().getCurrentCall());
    }

    // with no uid stored MainActivity skips the SIP login, and a call then is not placed
    @Test
    public void noSipLoginWithoutUidAndNoCall() {
        signIn("13511112207");
        lc().clearProxyConfigs();
        SPUtils.put(RuntimeEnvironment.getApplication(), "user_uid", "");
        MainActivity main = Host.open(MainActivity.class);
        sipWait();
        assertNull(lc().getDefaultProxyConfig());
        MainActivity.outphone(main, "13900005503");
        Host.settle();
        assertNull(lc().getCurrentCall());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
