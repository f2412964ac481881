/*
 * Runs the app's main screen: five fragment tabs on a FragmentTabHost, switched from a custom
 * bottom bar of LinearLayouts whose clicks go through onClick to setCurrentFragment and repaint
 * the bar's icons and labels. onCreate builds the static handler and the tabs, loads stored
 * account values into Common, then starts a contact sync service and the Linphone service. A
 * ServiceWaitThread waits for that service, posts the SIP login to the handler and registers this
 * activity as a Linphone listener. The call callbacks open the incoming or in-call screen and
 * broadcast SOCHANGE_ACTION when a call ends. The handler and flags are public statics,
 * getInstance hands out the last created activity, and checkPhone and outphone are static helpers
 * for validating and placing calls.
 */
package com.talsalia.yixiaobao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.talsalia.yixiaobao.UI.activity.dial.DialActivity;
import com.talsalia.yixiaobao.UI.main.CallLogFragment;
import com.talsalia.yixiaobao.UI.main.ContactFragment;
import com.talsalia.yixiaobao.UI.main.DialFragment;
import com.talsalia.yixiaobao.UI.main.FragmentTabHost;
import com.talsalia.yixiaobao.UI.main.MoreFragment;
import com.talsalia.yixiaobao.fenxiao.RecommendFragment;
import com.talsalia.yixiaobao.fxnet.PreloadingHttp;
import com.talsalia.yixiaobao.linpone.InCallActivity;
import com.talsalia.yixiaobao.linpone.IncomingCallActivity;
import com.talsalia.yixiaobao.linpone.LinphoneManager;
import com.talsalia.yixiaobao.linpone.LinphoneService;
import com.talsalia.yixiaobao.linpone.LinphoneSimpleListener;
import com.talsalia.yixiaobao.linpone.Loginsip;
import com.talsalia.yixiaobao.linpone.NetWorkUtils;
import com.talsalia.yixiaobao.service.ContacterSyncService;
import com.talsalia.yixiaobao.skin.ColorImageView;
import com.talsalia.yixiaobao.skin.ColorTextView;
import com.talsalia.yixiaobao.tools.Common;
import com.talsalia.yixiaobao.tools.Misc;
import com.talsalia.yixiaobao.tools.Preferences;
import com.talsalia.yixiaobao.tools.SPUtils;
import com.talsalia.yixiaobao.tools.TUtlis;

import org.linphone.core.CallDirection;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallLog;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneFriend;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.OnlineStatus;

public class MainActivity extends FragmentActivity implements View.OnClickListener,LinphoneSimpleListener.LinphoneOnCallStateChangedListener,LinphoneSimpleListener.LinphoneOnMessageReceivedListener,LinphoneSimpleListener.LinphoneOnRegistrationStateChangedListener {

    private FragmentTabHost mTabHost;
    /**
     * Last snapped device angle (0, 90, 180 or 270); -1 means none yet, so the first known reading
     * always passes the equality check in LocalOrientationEventListener and pushes a rotation.
     */
    private int mAlwaysChangingPhoneAngle = -1;
    /**
     * Parallel to mImageViewArray and mTextViewArray: initView uses the same index i in all three
     * while looping over this array's length, so the other two need at least as many entries or
     * tab creation throws ArrayIndexOutOfBoundsException.
     */
    private Class mFragmentArray[] = { DialFragment.class,ContactFragment.class,CallLogFragment.class,MoreFragment.class,RecommendFragment.class };
    private int mImageViewArray[] = { R.drawable.ic_tab_dial_n, R.drawable.ic_tab_calllog_n, R.drawable.ic_tab_contact_n, R.drawable.ic_tab_more_n,R.drawable.ic_tab_more_n};
    private String mTextViewArray[] = { "拨号", "通话记录", "通讯录", "更多","会员中心"};
    private OrientationEventListener mOrientationHelper;
    /**
     * Overwritten with the running activity in onCreate; until then it holds a directly
     * constructed object, which is why getInstance never returns null.
     */
    private static MainActivity mInstance = new MainActivity();
    /**
     * Reset to false when mHandler handles EXIT_INFO.
     */
    public static boolean isExit = false;
    /**
     * Gate for the account refresh: onPostResume only sends FLASH_ACCOUNT_INFO while this is true
     * and clears it, and the FLASH message sent 6000 ms later sets it back.
     */
    public static boolean flash = true;
    public static final int FLASH=1008;
    public static final int FLASH_ACCOUNT_INFO=1009;
    public static final int EXIT_INFO=1010;
    ColorImageView img1,img2,img3,img4,img5;
    ColorTextView txt1,txt2,txt3,txt4,txt5;
    public LinearLayout mTabbar;
    /**
     * Static so it can be reached without an activity reference; created in onCreate before
     * startsip, because ServiceWaitThread posts the login through it.
     */
    public static Handler    mHandler;
    private Thread           mThread;
    /**
     * Broadcast action sent from onCallStateChanged on every CallEnd, Error or CallReleased state.
     */
    public static final String SOCHANGE_ACTION = "ACTION_SOCHANGE";
    LinearLayout   mtvDial;//拨号
    LinearLayout   mtvContact;//通讯录
    LinearLayout   mtvCalllog;//通话记录
    LinearLayout   mtvMore;//更多;
    LinearLayout   tv_huiyuan;//会员中心

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tab_main);
        // Created with no Looper argument, so it binds to the thread running onCreate, the main
        // thread, and everything posted to it runs there.
        mHandler=new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case FLASH_ACCOUNT_INFO:
                        // The refresh only runs with a network, but the FLASH re-arm below is sent
                        // either way, so flash never stays false.
                        if (NetWorkUtils.isNetWorkAvailable(getApplicationContext())) {
                            new PreloadingHttp(getApplicationContext());
                        }
                        // Example: a resume at 0 s refreshes and clears flash, a resume at 3 s is
                        // skipped, and the FLASH message at 6 s lets the next resume refresh
                        // again.
                        Message m = new Message();
                        m.what = FLASH;
                        mHandler.sendMessageDelayed(m, 6000);
                        break;
                    case FLASH:
                        flash = true;
                        break;
                    case EXIT_INFO:
                        isExit = false;
                        break;
                }
            }
        };
        mInstance = this;
        initView();
        // Copies the stored phone, password and auto-answer flag into static fields on Common
        // before either service is started.
        Preferences pfs = new Preferences(this);
        Common.myPhone = pfs.getPreferenceStringValue("my_phone");
        Common.myPassword = pfs.getPreferenceStringValue("my_password");
        Common.mIsAutoAnswer = pfs.getPreferenceBooleanValue("auto_ring");
        startService(new Intent(this, ContacterSyncService.class));
        // Starts the Linphone service if needed plus the thread that waits for it; the handler
        // above must already exist at this point.
        startsip();
    }

    /**
     * Also runs after the first resume that follows onCreate, so with flash initially true the
     * first refresh happens at launch.
     */
    protected void onPostResume() {
        super.onPostResume();
        if(flash){
            flash = false;
            mHandler.sendMessage(mHandler.obtainMessage(FLASH_ACCOUNT_INFO, null));
        }
    }

    //获取账号信息
    public void getUserInfo() {

        // All three values default to an empty string when nothing is stored.
        String uid=(String) SPUtils.get(this,"user_uid","");
        String psw=(String) SPUtils.get(this,"user_psw","");
        String phone=(String) SPUtils.get(this,"user_phone","");
        Log.i("登录sip",phone+uid);
        try{
            Loginsip ls = new Loginsip(this);
            // An empty or non-numeric uid makes Integer.parseInt throw NumberFormatException; the
            // catch below logs it and no login is attempted. The password goes through
            // Misc.cryptDataByPwd before reaching Loginsip.
            ls.genericLogIn(phone, Misc.cryptDataByPwd(psw),"",Integer.parseInt(uid));
        }catch (Exception ex){
            Log.e("登录sip错误","loginsipchat出错"+ex.getMessage());
        }

    }
    /**
     * Falls back to a new object if mInstance is null, so callers never receive null.
     */
    public static MainActivity getInstance() {
        return mInstance != null ? mInstance : new MainActivity();
    }

    /**
     * 初始化Tab页和底部导航按钮
     */
    private void initView() {
        // The TabHost is looked up by android.R.id.tabhost; setup attaches the support fragment
        // manager and uses realtabcontent as the fragment container.
        mTabHost = ((FragmentTabHost) findViewById(android.R.id.tabhost));
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        int i=0;
        for (int count = mFragmentArray.length; i< count; i++) {
            // Tab i gets label mTextViewArray[i], icon mImageViewArray[i] and fragment class
            // mFragmentArray[i]; the label string is also passed as the tab's tag.
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextViewArray[i]).setIndicator(mTextViewArray[i], getResources().getDrawable(mImageViewArray[i]));
            mTabHost.addTab(tabSpec, mFragmentArray[i], null);
        }
        // The bar items below, not the TabHost's own indicators, are what the user taps; each one
        // routes to onClick.
        mTabbar=(LinearLayout)findViewById(R.id.tabbar);
        mtvDial=((LinearLayout)findViewById(R.id.tv_dial));
        mtvDial.setOnClickListener(this);
        mtvDial.setSelected(true);
        mtvContact=((LinearLayout)findViewById(R.id.tv_contact));
        mtvContact.setOnClickListener(this);
        mtvCalllog=((LinearLayout)findViewById(R.id.tv_calllog));
        mtvCalllog.setOnClickListener(this);
        mtvMore=((LinearLayout)findViewById(R.id.tv_more));
        mtvMore.setOnClickListener(this);
        tv_huiyuan=((LinearLayout)findViewById(R.id.tv_huiyuan));
        tv_huiyuan.setOnClickListener(this);
        // Start on tab 0, with the dial item and the first icon and label highlighted below to
        // match.
        mTabHost.setCurrentTab(0);
        mtvDial.setSelected(true);

        txt1=((ColorTextView)findViewById(R.id.txt1));
        txt2=((ColorTextView)findViewById(R.id.txt2));
        txt3=((ColorTextView)findViewById(R.id.txt3));
        txt4=((ColorTextView)findViewById(R.id.txt4));
        txt5=((ColorTextView)findViewById(R.id.txt5));

        img1=((ColorImageView)findViewById(R.id.img1));
        img2=((ColorImageView)findViewById(R.id.img2));
        img3=((ColorImageView)findViewById(R.id.img3));
        img4=((ColorImageView)findViewById(R.id.img4));
        img5=((ColorImageView)findViewById(R.id.img5));

        setColorImageViewEnabled(img1,true);
        setColorImageViewEnabled(img2,false);
        setColorImageViewEnabled(img3,false);
        setColorImageViewEnabled(img4,false);
        setColorImageViewEnabled(img5,false);

        setColorTextViewEnabled(txt1,true);
        setColorTextViewEnabled(txt2,false);
        setColorTextViewEnabled(txt3,false);
        setColorTextViewEnabled(txt4,false);
        setColorTextViewEnabled(txt5,false);


    }

    /** 启动sip服务，并等待其就绪后登录 */
    public void startsip(){
        // The service is started only if it is not ready yet, but the wait thread starts every
        // time and goes straight to login and listener setup when the service already is ready.
        if(!LinphoneService.isReady()){
            startService(new Intent(Intent.ACTION_MAIN).setClass(MainActivity.this, LinphoneService.class));
        }
        mThread = new ServiceWaitThread();
        mThread.start();
    }
    private void startLiphoneMangerListen(){
        try {
            // Removing first keeps a repeated call from adding this activity twice, provided
            // removeListener drops an existing entry. Presence is then set Online; any exception
            // is logged and swallowed.
            LinphoneManager.removeListener(this);
            LinphoneManager.addListener(this);
            refreshStatus(OnlineStatus.Online);
        }catch (Exception ex){
            Log.e("lindd","Linphon管理出错： "+ex.getMessage());
        }
    }

    private void refreshStatus(OnlineStatus onlineStatus) {
        if (LinphoneManager.isInstanciated())
            LinphoneManager.getLcIfManagerNotDestroyedOrNull().setPresenceInfo(0, "", onlineStatus);
    }


    @Override
    protected void onDestroy() {
        // Unregisters so Linphone callbacks stop reaching a destroyed activity; the orientation
        // listener exists only if startIncallActivity has run.
        LinphoneManager.removeListener(this);
        if (mOrientationHelper != null) {
            mOrientationHelper.disable();
        }
        super.onDestroy();
    }

    /** 注销：停止监听，并注销startsip登录的sip账号 */
    public void exit(){
        // Stops call callbacks, then drops all proxy configs and auth infos so the core no longer
        // holds the account's proxy settings or credentials; with no live core only the listener
        // is removed.
        LinphoneManager.removeListener(this);
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            lc.clearProxyConfigs();
            lc.clearAuthInfos();
        }
    }
    /**
     * Clears all five bar items so exactly one can be marked selected afterwards.
     */
    private void clearIndicatorState() {
        mtvDial.setSelected(false);
        mtvContact.setSelected(false);
        mtvCalllog.setSelected(false);
        mtvMore.setSelected(false);
        tv_huiyuan.setSelected(false);
    }

    /**
     * Fragment切换
     *
     * @param index [0:拨号, 1:通讯录, 2:通话记录, 3:更多, 4:会员中心] 详见mFragmentArray
     */
    public void setCurrentFragment(int index) {
        // Only a different index switches tabs and moves the selection mark; an index outside 0..4
        // clears every item and marks none.
        if (mTabHost.getCurrentTab() != index) {
            mTabHost.setCurrentTab(index);
            clearIndicatorState();
            switch (index) {
                case 0:
                    mtvDial.setSelected(true);
                    break;
                case 1:
                    mtvContact.setSelected(true);
                    break;
                case 2:
                    mtvCalllog.setSelected(true);
                    break;
                case 3:
                    mtvMore.setSelected(true);
                    break;
                case 4:
                    tv_huiyuan.setSelected(true);
                    break;
            }
        } else {
            // Tapping the dial item while already on tab 0 toggles the dial pad instead; repeat
            // taps on the other tabs do nothing. Example: on tab 2, setCurrentFragment(0) switches
            // and marks the dial item, and a second call with 0 toggles the pad.
            if ((mTabHost.getCurrentTab() == 0) && (index == 0)) {
                DialFragment.getInstance().showOrHideDial();
            }
        }
    }

    @Override
    public void onClick(View v){
        // Each case switches the tab, then lights one icon and label pair and dims the other four.
        // The view numbers follow the bar layout rather than the tab index: contact (tab 1) lights
        // the third pair and call log (tab 2) lights the second.
        switch (v.getId()){
            case R.id.tv_dial:
                setCurrentFragment(0);
                setColorImageViewEnabled(img1,true);
                setColorImageViewEnabled(img2,false);
                setColorImageViewEnabled(img3,false);
                setColorImageViewEnabled(img4,false);
                setColorImageViewEnabled(img5,false);

                setColorTextViewEnabled(txt1,true);
                setColorTextViewEnabled(txt2,false);
                setColorTextViewEnabled(txt3,false);
                setColorTextViewEnabled(txt4,false);
                setColorTextViewEnabled(txt5,false);
                break;
            case R.id.tv_contact:
                setCurrentFragment(1);
                setColorImageViewEnabled(img1,false);
                setColorImageViewEnabled(img2,false);
                setColorImageViewEnabled(img3,true);
                setColorImageViewEnabled(img4,false);
                setColorImageViewEnabled(img5,false);

                setColorTextViewEnabled(txt1,false);
                setColorTextViewEnabled(txt2,false);
                setColorTextViewEnabled(txt3,true);
                setColorTextViewEnabled(txt4,false);
                setColorTextViewEnabled(txt5,false);
                break;
            case  R.id.tv_calllog:
                setCurrentFragment(2);
                setColorImageViewEnabled(img1,false);
                setColorImageViewEnabled(img2,true);
                setColorImageViewEnabled(img3,false);
                setColorImageViewEnabled(img4,false);
                setColorImageViewEnabled(img5,false);

                setColorTextViewEnabled(txt1,false);
                setColorTextViewEnabled(txt2,true);
                setColorTextViewEnabled(txt3,false);
                setColorTextViewEnabled(txt4,false);
                setColorTextViewEnabled(txt5,false);
                break;
            case R.id.tv_more:
                setCurrentFragment(3);
                setColorImageViewEnabled(img1,false);
                setColorImageViewEnabled(img2,false);
                setColorImageViewEnabled(img3,false);
                setColorImageViewEnabled(img4,true);
                setColorImageViewEnabled(img5,false);

                setColorTextViewEnabled(txt1,false);
                setColorTextViewEnabled(txt2,false);
                setColorTextViewEnabled(txt3,false);
                setColorTextViewEnabled(txt4,true);
                setColorTextViewEnabled(txt5,false);
                break;
            case R.id.tv_huiyuan:
                setCurrentFragment(4);
                setColorImageViewEnabled(img1,false);
                setColorImageViewEnabled(img2,false);
                setColorImageViewEnabled(img3,false);
                setColorImageViewEnabled(img4,false);
                setColorImageViewEnabled(img5,true);

                setColorTextViewEnabled(txt1,false);
                setColorTextViewEnabled(txt2,false);
                setColorTextViewEnabled(txt3,false);
                setColorTextViewEnabled(txt4,false);
                setColorTextViewEnabled(txt5,true);
                break;

            default:
                break;
        }
    }

    /**
     * Selected state and color filter are always set together so an icon's tint matches its
     * selection.
     */
    private void setColorImageViewEnabled(ColorImageView colorImageView, boolean enabled) {
        colorImageView.setSelected(enabled);
        colorImageView.setColorFilterEnabled(enabled);

    }

    private void setColorTextViewEnabled(ColorTextView colorTextView, boolean enabled) {
        colorTextView.setSelected(enabled);
        colorTextView.setColorFilterEnabled(enabled,"0");
    }

    /**
     * 按两次___退出
     */
    private long exitTime = 0;
    /**
     * exitTime holds the time of the last back press that showed the hint; starting at 0 makes the
     * first press always show it.
     */
    @Override
    public void onBackPressed() {
        // Example: a press at t shows the hint and stores t; a press at t+1.5 s finishes the
        // activity, while one at t+2.5 s shows the hint again and restarts the window.
        if (System.currentTimeMillis() - exitTime > 2000) {
            TUtlis.showToast(MainActivity.this, "再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }
    @Override
    public void onCallStateChanged(LinphoneCall call, LinphoneCall.State state, String message) {
        // Incoming calls always open IncomingCallActivity, while outgoing calls open the in-call
        // screen only when video is off in the call's current parameters.
        if (state == LinphoneCall.State.IncomingReceived) {
            startActivity(new Intent(this, IncomingCallActivity.class));
        } else if (state == LinphoneCall.State.OutgoingInit) {
            if (!call.getCurrentParamsCopy().getVideoEnabled()) {
                startIncallActivity(call);
            }

        } else if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error || state == LinphoneCall.State.CallReleased) {
            // Sent for all three end states before the message is inspected, whatever its text.
            Intent intent = new Intent(SOCHANGE_ACTION);
            sendBroadcast(intent);
            if (message != null && message.equals("Call declined.")) {
                // 挂断的广播---暂不处理

            } else if (message != null && message.equals("User not found.")) {

            } else if (message == null) {

            } else if (message!=null && message.equals("Incompatible media parameters.")) {

            }
        }

    }

    public void startIncallActivity(LinphoneCall currentCall) {
        Intent intent = new Intent(this, InCallActivity.class);
        // The in-call screen is always told video is off, and the orientation listener is enabled
        // before the screen starts.
        intent.putExtra("VideoEnabled", false);
        startOrientationSensor();
        MainActivity.this.startActivityForResult(intent,19 );
    }
    @Override
    public void onMessageReceived(LinphoneAddress from, LinphoneChatMessage message) {

    }

    @Override
    public void onRegistrationStateChanged(LinphoneCore.RegistrationState state) {
    }

    public void onNewSubscriptionRequestReceived(LinphoneFriend lf, String url) {

    }

    public void onNotifyPresenceReceived(LinphoneFriend lf) {

    }

    /**
     * @return true if instantiated.
     */
    public static final boolean isInstanciated() {
        // getInstance falls back to a new object, so this returns true in every case and
        // noInstanciated returns false.
        return getInstance() != null;
    }

    /**
     * @return true if NOT instantiated.
     */
    public static final boolean noInstanciated() {
        return getInstance() == null;
    }
    /**
     * Synchronized so concurrent callers create one listener; it is reused on later calls, enabled
     * each time, and disabled in onDestroy.
     */
    private synchronized void startOrientationSensor() {
        if (mOrientationHelper == null) {
            mOrientationHelper = new LocalOrientationEventListener(this);
        }
        mOrientationHelper.enable();
    }

    /**
     * Checks run in order and the first failure shows a long toast and returns false: fewer than
     * six characters (an empty string included), a start other than 0, 1, + or 4, then no network.
     * Example: "12345" fails on length, "81234567" on the prefix, and "0101234567" reaches the
     * network check.
     */
    public static Boolean checkPhone(Context ct,String num)
    {
        try
        {
            if(num.length() == 0 && !"".equals(num) && num != null)
            {
                return false;
            }
            else
            {
                if(num.length() < 6)
                {
                    Toast.makeText(ct,"号码错误,输入的号码长度不够！", Toast.LENGTH_LONG).show();
                    return false;
                }
                else if(!num.startsWith("0") && !num.startsWith("1") && !num.startsWith("+") && !num.startsWith("4"))
                {
                    Toast.makeText(ct,"号码错误,固定电话需添加区号方可拨打,请重新输入!", Toast.LENGTH_LONG).show();
                    return false;
                }
                else if(!NetWorkUtils.isNetWorkAvailable(ct))
                {
                    Toast.makeText(ct, "手机网络不可用,请检查网络设置!!", Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        }
        catch(Exception e)
        {
            // A null num throws on num.length(); it is caught here and returns false with no
            // toast.
            return false;
        }
        return true;
    }


    /**
     * Uses startActivity, so no result comes back. NO_HISTORY keeps
     * DialActivity off the back stack once the user leaves it.
     */
    public void startDialActivity(String phone){
        Intent intent=new Intent(this, DialActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra("phone_number", phone);
        startActivity(intent);
    }

    public static void outphone(Context ct,String num){

        try{
            // A pending incoming call is answered instead of dialing num. Otherwise a non-empty
            // num starts an outgoing call; a null num throws NullPointerException out of this
            // method, since only LinphoneCoreException is caught.
            if (!LinphoneManager.getInstance().acceptCallIfIncomingPending()) {
                if (num.length() > 0)
                    LinphoneManager.getInstance().newOutgoingCall(num);
                else {
                    if (ct.getResources().getBoolean(R.bool.call_last_log_if_adress_is_empty)) {
                        LinphoneCallLog[] logs = LinphoneManager.getLc().getCallLogs();
                        LinphoneCallLog log = null;
                        // Keeps the first outgoing entry in the order getCallLogs returns them.
                        for (LinphoneCallLog l : logs) {
                            if (l.getDirection() == CallDirection.Outgoing) {
                                log = l;
                                break;
                            }
                        }
                        if (log != null) {
                            LinphoneProxyConfig lpc = LinphoneManager.getLc().getDefaultProxyConfig();
                            // Returns when a default proxy exists and the found entry's callee
                            // domain equals that proxy's domain.
                            if (lpc != null && log.getTo().getDomain().equals(lpc.getDomain())) {
                                return;
                            }
                        }
                    }
                }
            }
        }catch (LinphoneCoreException e) {
            // If accepting or dialing throws LinphoneCoreException, the current call is
            // terminated.
            LinphoneManager.getInstance().terminateCall();
        }

    }


    private class LocalOrientationEventListener extends OrientationEventListener {
        public LocalOrientationEventListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int o) {
            // Unknown readings, reported when the device lies close to flat, leave the stored
            // angle and rotation unchanged.
            if (o == OrientationEventListener.ORIENTATION_UNKNOWN) {
                return;
            }

            // Snaps the raw angle to a quarter turn: above 315 or below 45 gives 0, 45 to 134
            // gives 90, 135 to 224 gives 180, and 225 to 315 stays 270.
            int degrees = 270;
            if (o < 45 || o > 315)
                degrees = 0;
            else if (o < 135)
                degrees = 90;
            else if (o < 225)
                degrees = 180;

            if (mAlwaysChangingPhoneAngle == degrees) {
                return;
            }
            mAlwaysChangingPhoneAngle = degrees;
            // The core gets the opposite rotation: 90 gives 270, 270 gives 90, and 0 stays 0
            // through the % 360.
            int rotation = (360 - degrees) % 360;
            LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
            if (lc != null) {
                lc.setDeviceRotation(rotation);
                LinphoneCall currentCall = lc.getCurrentCall();
                // Only a call with the camera on and video in its current parameters is updated;
                // otherwise the new rotation is just stored on the core.
                if (currentCall != null && currentCall.cameraEnabled() && currentCall.getCurrentParamsCopy().getVideoEnabled()) {
                    lc.updateCall(currentCall, null);
                }
            }
        }
    }
    /**
     * Polls LinphoneService.isReady() until the service is up. Then the login is posted to the main
     * handler, and listeners are registered on this thread.
     */
    private class ServiceWaitThread extends Thread {
        public void run() {
            // Polls every 30 ms; an interrupt ends the thread with no login and no listener
            // registration.
            while (!LinphoneService.isReady()) {
                try {
                    sleep(30);
                } catch (InterruptedException e) {
                    return;
                }
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Makes the service bring up MainActivity on incoming calls, then logs the
                    // stored account in on the main thread.
                    LinphoneService.instance().setActivityToLaunchOnIncomingReceived(MainActivity.class);
                    getUserInfo();
                }
            });
            // Runs on this worker thread, after the login has been posted but possibly before it
            // has run.
            startLiphoneMangerListen();
            // Drops the reference once done; each startsip call creates a new thread.
            mThread =null;
        }
    }
}
