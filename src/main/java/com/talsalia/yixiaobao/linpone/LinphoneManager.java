/*
 * Holds the single SIP core and fans its events out. LinphoneService calls createAndStart and
 * destroy, and screens reach the core through the static getters. callState and registrationState
 * pass each event to every registered listener of the matching sub-interface. Listener
 * registration is static, so it survives the manager being destroyed and recreated. When no
 * call-state listener is registered, an incoming call is handed to LinphoneService to open its
 * chosen activity.
 */
package com.talsalia.yixiaobao.linpone;

import android.content.Context;
import android.util.Log;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListener;
import org.linphone.core.LinphoneProxyConfig;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Owns the SIP core (created by LinphoneService) and hands its call and registration events to
 * the registered LinphoneSimpleListeners. The core delivers its events on the main thread.
 */
public class LinphoneManager implements LinphoneCoreListener {

    private static LinphoneManager sInstance;
    /** kept apart from the instance, so listeners may register before the service has started */
    private static final CopyOnWriteArrayList<LinphoneSimpleListener> sListeners = new CopyOnWriteArrayList<>();
    private LinphoneCore mLc;

    private LinphoneManager() {
    }

    /**
     * A second call returns the existing manager unchanged; the core gets this manager as its
     * listener and the application context rather than the caller's.
     */
    static synchronized LinphoneManager createAndStart(Context context) throws LinphoneCoreException {
        if (sInstance == null) {
            LinphoneManager m = new LinphoneManager();
            m.mLc = LinphoneCoreFactory.instance().createLinphoneCore(m, context.getApplicationContext());
            sInstance = m;
        }
        return sInstance;
    }

    static synchronized void destroy() {
        if (sInstance != null) {
            try {
                sInstance.mLc.destroy();
            } catch (Exception e) {
                Log.e("LinphoneManager", "destroy: " + e.getMessage());
            }
            // Cleared even when the core's destroy throws, so a later createAndStart builds a
            // fresh core.
            sInstance = null;
        }
    }

    public static LinphoneManager getInstance() {
        return sInstance;
    }

    public static boolean isInstanciated() {
        return sInstance != null;
    }

    /**
     * Unlike getLcIfManagerNotDestroyedOrNull this dereferences the instance, so it throws
     * NullPointerException before createAndStart or after destroy.
     */
    public static LinphoneCore getLc() {
        return getInstance().mLc;
    }

    public static LinphoneCore getLcIfManagerNotDestroyedOrNull() {
        // Read once into a local, so a destroy on another thread between the check and the field
        // read cannot cause a NullPointerException.
        LinphoneManager m = sInstance;
        return m == null ? null : m.mLc;
    }

    public static void addListener(LinphoneSimpleListener listener) {
        // addIfAbsent keeps a listener from getting each event twice; the copy-on-write list lets
        // listeners add or remove themselves inside a callback.
        sListeners.addIfAbsent(listener);
    }

    public static void removeListener(LinphoneSimpleListener listener) {
        sListeners.remove(listener);
    }

    /** Answers the ringing incoming call; false when there is none. */
    public boolean acceptCallIfIncomingPending() throws LinphoneCoreException {
        LinphoneCall call = mLc.getCurrentCall();
        // Only a call still in IncomingReceived is accepted; a connected or outgoing current call
        // returns false untouched.
        if (call != null && call.getState() == LinphoneCall.State.IncomingReceived) {
            mLc.acceptCall(call);
            return true;
        }
        return false;
    }

    /** Calls number at the registered domain (a full SIP address is called as it is); no account: throws. */
    public void newOutgoingCall(String number) throws LinphoneCoreException {
        LinphoneProxyConfig lpc = mLc.getDefaultProxyConfig();
        if (lpc == null) {
            throw new LinphoneCoreException("SIP not registered");
        }
        // A plain number gets the default account's domain: 1001 becomes sip:1001@ followed by
        // that domain. Anything containing @ goes to invite unchanged.
        mLc.invite(number.contains("@") ? number : "sip:" + number + "@" + lpc.getDomain());
    }

    public void terminateCall() {
        try {
            LinphoneCall call = mLc.getCurrentCall();
            if (call != null) {
                mLc.terminateCall(call);
            }
        } catch (Exception e) {
            Log.e("LinphoneManager", "terminateCall: " + e.getMessage());
        }
    }

    @Override
    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
        // Any call-state listener counts as showing the call, whatever it does with it.
        boolean shown = false;
        for (LinphoneSimpleListener l : sListeners) {
            if (l instanceof LinphoneSimpleListener.LinphoneOnCallStateChangedListener) {
                ((LinphoneSimpleListener.LinphoneOnCallStateChangedListener) l).onCallStateChanged(call, state, message);
                shown = true;
            }
        }
        // Nobody shows the call: the service opens the activity set for incoming calls.
        if (!shown && state == LinphoneCall.State.IncomingReceived && LinphoneService.isReady()) {
            LinphoneService.instance().onIncomingReceived();
        }
    }

    @Override
    public void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String message) {
        for (LinphoneSimpleListener l : sListeners) {
            if (l instanceof LinphoneSimpleListener.LinphoneOnRegistrationStateChangedListener) {
                ((LinphoneSimpleListener.LinphoneOnRegistrationStateChangedListener) l).onRegistrationStateChanged(state);
            }
        }
    }
}
