// Stand-in for liblinphone's org.linphone.core.LinphoneChatMessage; the in-memory core has no chat,
// the app names the type only in a listener signature.
package org.linphone.core;

public interface LinphoneChatMessage {
}
