// Stand-in for liblinphone's org.linphone.core.LinphoneCoreFactory: makes the in-memory core and its objects.
package org.linphone.core;

import android.content.Context;

public class LinphoneCoreFactory {

    private static final LinphoneCoreFactory INSTANCE = new LinphoneCoreFactory();

    public static LinphoneCoreFactory instance() {
        return INSTANCE;
    }

    public LinphoneCore createLinphoneCore(LinphoneCoreListener listener, Context context) {
        return new LinphoneCore(listener);
    }

    public LinphoneProxyConfig createProxyConfig(String identity, String proxy, String route, boolean enableRegister) {
        return new LinphoneProxyConfig(identity, proxy, enableRegister);
    }

    /**
     * This stub keeps only password and domain and ignores username and realm, which liblinphone's
     * auth info stores.
     */
    public LinphoneAuthInfo createAuthInfo(String username, String password, String realm, String domain) {
        return new LinphoneAuthInfo(password, domain);
    }
}
