// Stand-in for liblinphone's org.linphone.core.LinphoneFriend; the in-memory core has no presence
// lists, the app names the type only in method signatures.
package org.linphone.core;

public interface LinphoneFriend {
}
