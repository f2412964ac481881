// Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi.IWXAPI); billing is not rebuilt.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(PayReq req);
}
