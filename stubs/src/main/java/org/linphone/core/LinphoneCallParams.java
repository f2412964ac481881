// Stand-in for liblinphone's org.linphone.core.LinphoneCallParams: the in-memory core has audio calls only.
package org.linphone.core;

public class LinphoneCallParams {
    public boolean getVideoEnabled() {
        return false;
    }
}
