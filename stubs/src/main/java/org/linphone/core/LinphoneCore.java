// Stand-in for liblinphone's org.linphone.core.LinphoneCore (the SIP engine is not rebuilt): an
// in-memory core. It keeps accounts and credentials, reports a registration as soon as an account
// is added, runs calls through their states without media, and keeps the call history. Events go to
// the listener on the main thread, in order: each is queued and the queue is drained by iterate(),
// which the core also posts to the main looper.
package org.linphone.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class LinphoneCore {

    public enum RegistrationState {
        RegistrationOk, RegistrationCleared
    }

    private final LinphoneCoreListener listener;
    private final List<LinphoneProxyConfig> proxyConfigs = new ArrayList<>();
    private final List<LinphoneAuthInfo> authInfos = new ArrayList<>();
    private LinphoneProxyConfig defaultProxyConfig;
    private final List<LinphoneCall> calls = new ArrayList<>();
    /** Newest first. */
    private final List<LinphoneCallLog> callLogs = new ArrayList<>();
    private final ArrayDeque<Runnable> events = new ArrayDeque<>();
    private boolean destroyed;

    LinphoneCore(LinphoneCoreListener listener) {
        this.listener = listener;
    }

    // ---- accounts ----

    public void addProxyConfig(final LinphoneProxyConfig cfg) {
        if (!proxyConfigs.contains(cfg)) {
            proxyConfigs.add(cfg);
        }
        if (cfg.registerEnabled()) {
            cfg.registered = true;
            registration(cfg, RegistrationState.RegistrationOk, "Registration successful");
        }
    }

    public void setDefaultProxyConfig(LinphoneProxyConfig cfg) {
        defaultProxyConfig = cfg;
    }

    public LinphoneProxyConfig getDefaultProxyConfig() {
        return defaultProxyConfig;
    }

    public void clearProxyConfigs() {
        for (LinphoneProxyConfig cfg : proxyConfigs) {
            if (cfg.registered) {
                cfg.registered = false;
                registration(cfg, RegistrationState.RegistrationCleared, "Unregistration done");
            }
        }
        proxyConfigs.clear();
        defaultProxyConfig = null;
    }

    public void addAuthInfo(LinphoneAuthInfo info) {
        authInfos.add(info);
    }

    public void clearAuthInfos() {
        authInfos.clear();
    }

    public LinphoneAuthInfo[] getAuthInfosList() {
        return authInfos.toArray(new LinphoneAuthInfo[0]);
    }

    public void setPresenceInfo(int minutesAway, String alternativeContact, OnlineStatus status) {
        // nothing to publish: the in-memory core has no presence server
    }

    // ---- calls ----

    /** Calls a number or SIP address (a bare number goes to the default account's domain); null if malformed. */
    public LinphoneCall invite(String destination) {
        LinphoneAddress to = LinphoneAddress.parse(destination);
        if (to == null) {
            return null;
        }
        if (to.getDomain().length() == 0 && defaultProxyConfig != null) {
            to = new LinphoneAddress(to.getUserName(), defaultProxyConfig.getDomain(), 0);
        }
        LinphoneCall call = newCall(CallDirection.Outgoing, to);
        setState(call, LinphoneCall.State.OutgoingInit, "Starting outgoing call");
        setState(call, LinphoneCall.State.OutgoingRinging, "Remote ringing");
        return call;
    }

    /** The host's part (a run or a test): a call from {@code from} arrives. */
    public LinphoneCall receiveCall(String from) {
        LinphoneAddress address = LinphoneAddress.parse(from);
        if (address == null) {
            address = new LinphoneAddress(from, "", 0);
        }
        LinphoneCall call = newCall(CallDirection.Incoming, address);
        setState(call, LinphoneCall.State.IncomingReceived, "Incoming call");
        return call;
    }

    public void acceptCall(LinphoneCall call) {
        if (calls.contains(call) && call.state == LinphoneCall.State.IncomingReceived) {
            setState(call, LinphoneCall.State.Connected, "Connected");
            setState(call, LinphoneCall.State.StreamsRunning, "Streams running");
        }
    }

    public void terminateCall(LinphoneCall call) {
        if (calls.remove(call)) {
            setState(call, LinphoneCall.State.CallEnd, "Call terminated");
            setState(call, LinphoneCall.State.CallReleased, "Call released");
        }
    }

    /** Re-negotiates a call: audio only here, so nothing changes; 0 for a live call, -1 otherwise. */
    public int updateCall(LinphoneCall call, LinphoneCallParams params) {
        return calls.contains(call) ? 0 : -1;
    }

    public void setDeviceRotation(int rotation) {
        // audio only: there is no video to rotate
    }

    /** The newest call not yet terminated (also one still ringing in), or null. */
    public LinphoneCall getCurrentCall() {
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    /** Newest first. */
    public LinphoneCallLog[] getCallLogs() {
        return callLogs.toArray(new LinphoneCallLog[0]);
    }

    // ---- events ----

    /** Delivers the queued events; call it on the main thread. */
    public void iterate() {
        while (true) {
            Runnable event;
            synchronized (events) {
                event = destroyed ? null : events.poll();
            }
            if (event == null) {
                return;
            }
            event.run();
        }
    }

    public void destroy() {
        synchronized (events) {
            destroyed = true;
            events.clear();
        }
        calls.clear();
    }

    private LinphoneCall newCall(CallDirection direction, LinphoneAddress remote) {
        LinphoneAddress local = defaultProxyConfig == null ? null : LinphoneAddress.parse(defaultProxyConfig.getIdentity());
        if (local == null) {
            local = new LinphoneAddress("anonymous", "", 0);
        }
        callLogs.add(0, new LinphoneCallLog(direction, direction == CallDirection.Outgoing ? remote : local));
        LinphoneCall call = new LinphoneCall(direction, remote);
        calls.add(call);
        return call;
    }

    private void setState(final LinphoneCall call, final LinphoneCall.State state, final String message) {
        call.state = state;
        queue(new Runnable() {
            @Override
            public void run() {
                listener.callState(LinphoneCore.this, call, state, message);
            }
        });
    }

    private void registration(final LinphoneProxyConfig cfg, final RegistrationState state, final String message) {
        queue(new Runnable() {
            @Override
            public void run() {
                listener.registrationState(LinphoneCore.this, cfg, state, message);
            }
        });
    }

    private void queue(Runnable event) {
        synchronized (events) {
            if (destroyed) {
                return;
            }
            events.add(event);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                iterate();
            }
        });
    }
}
