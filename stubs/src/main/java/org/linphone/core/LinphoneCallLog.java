// Stand-in for liblinphone's org.linphone.core.LinphoneCallLog: one call's record in the core's history.
package org.linphone.core;

public class LinphoneCallLog {

    private final CallDirection direction;
    private final LinphoneAddress to;

    LinphoneCallLog(CallDirection direction, LinphoneAddress to) {
        this.direction = direction;
        this.to = to;
    }

    public CallDirection getDirection() {
        return direction;
    }

    public LinphoneAddress getTo() {
        return to;
    }
}
