// Stand-in for liblinphone's org.linphone.core.LinphoneCall: a call of the in-memory core.
package org.linphone.core;

public class LinphoneCall {

    public enum State {
        IncomingReceived, OutgoingInit, OutgoingRinging, Connected, StreamsRunning, CallEnd, CallReleased, Error
    }

    private final CallDirection direction;
    private final LinphoneAddress remoteAddress;
    private final LinphoneCallLog callLog;
    State state;
    long connectedAt;

    LinphoneCall(CallDirection direction, LinphoneAddress remoteAddress, LinphoneCallLog callLog) {
        this.direction = direction;
        this.remoteAddress = remoteAddress;
        this.callLog = callLog;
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

    public LinphoneCallLog getCallLog() {
        return callLog;
    }

    /** Seconds since the call was connected, 0 before. */
    public int getDuration() {
        return connectedAt == 0 ? 0 : (int) ((System.currentTimeMillis() - connectedAt) / 1000);
    }

    public LinphoneCallParams getCurrentParamsCopy() {
        return new LinphoneCallParams();
    }

    public boolean cameraEnabled() {
        return false;
    }
}
