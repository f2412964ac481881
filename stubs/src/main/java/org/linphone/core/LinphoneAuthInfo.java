// Stand-in for liblinphone's org.linphone.core.LinphoneAuthInfo: the credentials kept by the core.
package org.linphone.core;

public class LinphoneAuthInfo {

    private final String password;
    private final String domain;

    LinphoneAuthInfo(String password, String domain) {
        this.password = password;
        this.domain = domain;
    }

    public String getPassword() {
        return password;
    }

    public String getDomain() {
        return domain;
    }
}
