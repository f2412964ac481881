/*
 * Shows the current call with its state and a hang-up button. onCreate takes the core's current
 * call, fills the name and number through IncomingCallActivity.showCaller and shows the initial
 * state. It then registers with LinphoneManager for state changes; onDestroy removes that listener
 * and the broadcast receiver. The screen closes on a SOCHANGE_ACTION broadcast, on hang-up, or at
 * once when there is no call.
 */
package com.talsalia.yixiaobao.linpone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talsalia.yixiaobao.MainActivity;
import com.talsalia.yixiaobao.R;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

/**
 * 通话中: shows the other party and the call's state with a hang-up button. Closes when the call
 * ends (MainActivity.SOCHANGE_ACTION).
 */
public class InCallActivity extends Activity implements View.OnClickListener,
        LinphoneSimpleListener.LinphoneOnCallStateChangedListener {

    private TextView mTvState;
    /**
     * Any SOCHANGE_ACTION broadcast closes the screen; the intent's extras are not read.
     */
    private final BroadcastReceiver mEndReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incall);
        // Registered before the early return below, because onDestroy always unregisters it, and
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered.
        registerReceiver(mEndReceiver, new IntentFilter(MainActivity.SOCHANGE_ACTION));
        mTvState = (TextView) findViewById(R.id.tv_incall_state);
        findViewById(R.id.bt_hangup).setOnClickListener(this);
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        LinphoneCall call = lc == null ? null : lc.getCurrentCall();
        // With no core or no current call there is nothing to show, so the screen closes and the
        // state listener is never added.
        if (call == null) {
            finish();
            return;
        }
        IncomingCallActivity.showCaller(this, call, (TextView) findViewById(R.id.tv_incall_name),
                (TextView) findViewById(R.id.tv_incall_number));
        // Runs the state handler once by hand, so the label matches the call's state before any
        // change is reported.
        onCallStateChanged(call, call.getState(), null);
        LinphoneManager.addListener(this);
    }

    @Override
    public void onCallStateChanged(LinphoneCall call, LinphoneCall.State state, String message) {
        // Any state not named in these two branches shows as calling.
        if (state == LinphoneCall.State.Connected || state == LinphoneCall.State.StreamsRunning) {
            mTvState.setText("通话中");
        } else if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error
                || state == LinphoneCall.State.CallReleased) {
            mTvState.setText("通话结束");
        } else {
            mTvState.setText("正在呼叫…");
        }
    }

    @Override
    public void onClick(View v) {
        // Ends the call and closes without waiting for the CallEnd state.
        LinphoneManager.getInstance().terminateCall();
        finish();
    }

    @Override
    protected void onDestroy() {
        LinphoneManager.removeListener(this);
        unregisterReceiver(mEndReceiver);
        super.onDestroy();
    }
}
