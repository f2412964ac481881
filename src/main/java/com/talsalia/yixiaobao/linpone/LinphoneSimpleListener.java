package com.talsalia.yixiaobao.linpone;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneCore;

/**
 * Marker for the listeners LinphoneManager.addListener takes; each gets the core events of its
 * kind on the main thread.
 */
public interface LinphoneSimpleListener {

    interface LinphoneOnCallStateChangedListener extends LinphoneSimpleListener {
        void onCallStateChanged(LinphoneCall call, LinphoneCall.State state, String message);
    }

    interface LinphoneOnMessageReceivedListener extends LinphoneSimpleListener {
        void onMessageReceived(LinphoneAddress from, LinphoneChatMessage message);
    }

    interface LinphoneOnRegistrationStateChangedListener extends LinphoneSimpleListener {
        void onRegistrationStateChanged(LinphoneCore.RegistrationState state);
    }
}
