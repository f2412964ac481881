// Stand-in for liblinphone's org.linphone.core.LinphoneCoreListener: the core's events the app uses.
package org.linphone.core;

public interface LinphoneCoreListener {
    void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message);

    void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String message);
}
