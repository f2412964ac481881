package com.talsalia.yixiaobao.linpone;

import android.content.Context;
import android.text.TextUtils;

import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.tools.Common;

import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneProxyConfig;

/**
 * Registers the user's number as the SIP account (replacing any earlier one).
 */
public class Loginsip {
    private Context mContext;

    public Loginsip(Context context) {
        mContext = context;
    }

    /** An empty domain means the sip_domain of raw/aicall. uid is not part of the SIP account. */
    public void genericLogIn(String username, String password, String domain, int uid) throws LinphoneCoreException {
        if (TextUtils.isEmpty(domain)) {
            domain = Common.getValueForPro(mContext.getResources().openRawResource(R.raw.aicall), "sip_domain");
        }
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc == null) {
            throw new IllegalStateException("LinphoneService not ready");
        }
        LinphoneCoreFactory lcf = LinphoneCoreFactory.instance();
        lc.clearProxyConfigs();
        lc.clearAuthInfos();
        lc.addAuthInfo(lcf.createAuthInfo(username, password, null, domain));
        LinphoneProxyConfig cfg = lcf.createProxyConfig("sip:" + username + "@" + domain, "sip:" + domain, null, true);
        lc.addProxyConfig(cfg);
        lc.setDefaultProxyConfig(cfg);
    }
}
