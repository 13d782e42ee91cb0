/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi): the WeChat app's answer to a pay
 * request, naming the prepay id it was for.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class PayResp extends BaseResp {
    public String prepayId;

    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
        prepayId = bundle.getString("_wxapi_payresp_prepayid");
    }

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        bundle.putString("_wxapi_payresp_prepayid", prepayId);
    }
}
