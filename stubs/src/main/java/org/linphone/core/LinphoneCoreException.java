// Stand-in for liblinphone's org.linphone.core.LinphoneCoreException (checked, as the app expects).
package org.linphone.core;

public class LinphoneCoreException extends Exception {
    public LinphoneCoreException(String message) {
        super(message);
    }
}
