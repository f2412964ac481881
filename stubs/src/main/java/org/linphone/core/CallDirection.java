// Stand-in for liblinphone's org.linphone.core.CallDirection (the SIP engine is not rebuilt).
package org.linphone.core;

public enum CallDirection {
    Incoming, Outgoing
}
