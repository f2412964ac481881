// Stand-in for liblinphone's org.linphone.core.OnlineStatus (the SIP engine is not rebuilt).
package org.linphone.core;

public enum OnlineStatus {
    Online
}
