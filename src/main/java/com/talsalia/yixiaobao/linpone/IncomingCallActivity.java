/*
 * Screen for a ringing SIP call. onCreate takes the core's current call, fills the caller views
 * and wires answer and decline; with no call it closes at once. Answering accepts through
 * LinphoneManager and hands over to InCallActivity with video off, while declining terminates the
 * current call. The registered receiver closes the screen on the call-change broadcast.
 */
package com.talsalia.yixiaobao.linpone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.talsalia.yixiaobao.MainActivity;
import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.mode.ContactsManager;
import com.talsalia.yixiaobao.tools.Common;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;

/**
 * 来电: shows the caller with answer and decline; answers at once when auto-answer is on. Closes
 * when the call ends (MainActivity.SOCHANGE_ACTION).
 */
public class IncomingCallActivity extends Activity implements View.OnClickListener {

    private final BroadcastReceiver mEndReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incoming_call);
        // Registered before the early finish below, so onDestroy, which always unregisters, has a
        // receiver to remove.
        registerReceiver(mEndReceiver, new IntentFilter(MainActivity.SOCHANGE_ACTION));
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        LinphoneCall call = lc == null ? null : lc.getCurrentCall();
        // No core (service not running) or no current call means there is nothing to answer.
        if (call == null) {
            finish();
            return;
        }
        showCaller(this, call, (TextView) findViewById(R.id.tv_incoming_name), (TextView) findViewById(R.id.tv_incoming_number));
        findViewById(R.id.bt_answer).setOnClickListener(this);
        findViewById(R.id.bt_decline).setOnClickListener(this);
        // Auto-answer skips the user's choice; answer() also finishes this screen.
        if (Common.mIsAutoAnswer) {
            answer();
        }
    }

    /** The contact's name and the number, or the number alone when no contact has it. */
    static void showCaller(Activity activity, LinphoneCall call, TextView tvName, TextView tvNumber) {
        String number = call.getRemoteAddress().getUserName();
        String name = new ContactsManager(activity.getContentResolver()).getContactName(number);
        // An empty name counts as no contact, so the number becomes the title and the second line
        // is hidden rather than repeating it.
        boolean named = name != null && name.length() > 0;
        tvName.setText(named ? name : number);
        tvNumber.setText(number);
        tvNumber.setVisibility(named ? View.VISIBLE : View.GONE);
    }

    private void answer() {
        try {
            // Returns false when the current call is no longer ringing, so InCallActivity only
            // opens for a call actually accepted; the screen closes either way, also after an
            // exception.
            if (LinphoneManager.getInstance().acceptCallIfIncomingPending()) {
                startActivity(new Intent(this, InCallActivity.class).putExtra("VideoEnabled", false));
            }
        } catch (LinphoneCoreException e) {
            Log.e("IncomingCallActivity", "accept: " + e.getMessage());
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_answer) {
            answer();
        } else {
            LinphoneManager.getInstance().terminateCall();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mEndReceiver);
        super.onDestroy();
    }
}
