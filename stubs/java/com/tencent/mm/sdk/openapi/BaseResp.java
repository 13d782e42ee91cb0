/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi): the WeChat app's answer to a
 * request (errCode 0 = done, -2 = cancelled by the user), handed to an IWXAPIEventHandler.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public abstract class BaseResp {
    public static final int ERR_OK = 0;
    public static final int ERR_USER_CANCEL = -2;

    /**
     * There is no errStr field here, unlike the SDK, whose answers also carry an error text.
     */
    public int errCode;
    public String transaction;

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("_wxapi_baseresp_errcode");
        transaction = bundle.getString("_wxapi_baseresp_transaction");
    }

    public void toBundle(Bundle bundle) {
        bundle.putInt("_wxapi_baseresp_errcode", errCode);
        bundle.putString("_wxapi_baseresp_transaction", transaction);
    }
}
