// Stand-in for liblinphone's org.linphone.core.LinphoneAddress: a SIP address "sip:user@domain[:port]".
package org.linphone.core;

public class LinphoneAddress {

    private final String userName;
    private final String domain;
    private final int port;

    LinphoneAddress(String userName, String domain, int port) {
        this.userName = userName;
        this.domain = domain;
        this.port = port;
    }

    /** Parses "[sip:]user[@domain[:port]][;params]"; null when malformed. */
    static LinphoneAddress parse(String address) {
        if (address == null) {
            return null;
        }
        String s = address.trim();
        if (s.startsWith("sip:")) {
            s = s.substring(4);
        }
        if (s.indexOf(';') >= 0) {
            s = s.substring(0, s.indexOf(';'));
        }
        String user = s;
        String domain = "";
        int port = 0;
        int at = s.indexOf('@');
        if (at >= 0) {
            user = s.substring(0, at);
            domain = s.substring(at + 1);
            int colon = domain.indexOf(':');
            if (colon >= 0) {
                try {
                    port = Integer.parseInt(domain.substring(colon + 1));
                } catch (NumberFormatException e) {
                    return null;
                }
                domain = domain.substring(0, colon);
            }
            if (domain.length() == 0) {
                return null;
            }
        }
        // A display-name form such as "Name <sip:user@domain>" gives null in this stub, because
        // the angle brackets and space fail the pattern, while liblinphone parses such addresses;
        // URI parameters after ';' were already cut off.
        if (user.length() == 0 || !s.matches("[^\\s<>\"@]+(@[^\\s<>\"@]+)?")) {
            return null;
        }
        return new LinphoneAddress(user, domain, port);
    }

    public String getUserName() {
        return userName;
    }

    public String getDomain() {
        return domain;
    }

    public String asStringUriOnly() {
        return "sip:" + userName + (domain.length() > 0 ? "@" + domain : "") + (port > 0 ? ":" + port : "");
    }

    @Override
    public String toString() {
        return asStringUriOnly();
    }
}
