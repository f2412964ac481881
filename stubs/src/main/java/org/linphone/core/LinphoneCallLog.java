// Stand-in for liblinphone's org.linphone.core.LinphoneCallLog: one call's record in the core's history.
package org.linphone.core;

public class LinphoneCallLog {

    private final CallDirection direction;
    private final LinphoneAddress from;
    private final LinphoneAddress to;
    private final long timestamp = System.currentTimeMillis();
    int duration;

    LinphoneCallLog(CallDirection direction, LinphoneAddress from, LinphoneAddress to) {
        this.direction = direction;
        this.from = from;
        this.to = to;
    }

    public CallDirection getDirection() {
        return direction;
    }

    public LinphoneAddress getFrom() {
        return from;
    }

    public LinphoneAddress getTo() {
        return to;
    }

    /** Start of the call, in ms since the epoch. */
    public long getTimestamp() {
        return timestamp;
    }

    /** Connected time in seconds (0 for a call never answered). */
    public int getCallDuration() {
        return duration;
    }
}
