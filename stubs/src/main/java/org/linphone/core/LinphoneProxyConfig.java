// Stand-in for liblinphone's org.linphone.core.LinphoneProxyConfig: an account (identity, proxy).
package org.linphone.core;

public class LinphoneProxyConfig {

    private final String identity;
    private final String proxy;
    private final boolean registerEnabled;
    boolean registered;

    LinphoneProxyConfig(String identity, String proxy, boolean registerEnabled) {
        this.identity = identity;
        this.proxy = proxy;
        this.registerEnabled = registerEnabled;
    }

    public String getIdentity() {
        return identity;
    }

    public boolean registerEnabled() {
        return registerEnabled;
    }

    public boolean isRegistered() {
        return registered;
    }

    /** The domain of the identity, or of the proxy when the identity has none; "" when neither parses. */
    public String getDomain() {
        LinphoneAddress a = LinphoneAddress.parse(identity);
        if (a == null || a.getDomain().length() == 0) {
            a = LinphoneAddress.parse(proxy);
        }
        if (a == null) {
            return "";
        }
        return a.getDomain().length() > 0 ? a.getDomain() : a.getUserName();
    }
}
