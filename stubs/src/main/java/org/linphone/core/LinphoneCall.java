// Stand-in for liblinphone's org.linphone.core.LinphoneCall: a call of the in-memory core.
package org.linphone.core;

public class LinphoneCall {

    public enum State {
        IncomingReceived, OutgoingInit, OutgoingRinging, Connected, StreamsRunning, CallEnd, CallReleased, Error
    }

    private final CallDirection direction;
    private final LinphoneAddress remoteAddress;
    State state;

    LinphoneCall(CallDirection direction, LinphoneAddress remoteAddress) {
        this.direction = direction;
        this.remoteAddress = remoteAddress;
    }

    public State getState() {
        return state;
    }

    public CallDirection getDirection() {
        return direction;
    }

    public LinphoneAddress getRemoteAddress() {
        return remoteAddress;
    }

    public LinphoneCallParams getCurrentParamsCopy() {
        return new LinphoneCallParams();
    }

    /**
     * Fixed at false in this stub, unlike liblinphone, where it reports whether the call's camera
     * is on.
     */
    public boolean cameraEnabled() {
        return false;
    }
}
