/*
 * onCreate hands the launching intent to the shared WXHandle with this activity as the event
 * handler, then finishes at once. Only a PayResp is acted on: its errCode is stored under its
 * prepayId in the shared map. Requests and every other kind of response are ignored.
 */
package com.rallerel.mglive.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.rallerel.mglive.ui.handle.WXHandle;
import com.rallerel.mglive.ui.user.UserMgMoneyActivity;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.PayResp;

/**
 * WeChat pay callback screen. It records the payment's result by prepay id in
 * UserMgMoneyActivity.mWxPayResultMaps, which the coin screen checks when it resumes, and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXHandle.getInstance().handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof PayResp) {
            UserMgMoneyActivity.mWxPayResultMaps.put(((PayResp) resp).prepayId, resp.errCode);
        }
    }
}
