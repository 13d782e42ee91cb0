/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi) and the WeChat app behind it, a
 * sign-in and billing service that can't be had here. Like the app it answers each request by
 * starting the app's <package>.wxapi.WXEntryActivity (sign-in) or WXPayEntryActivity (pay) with
 * its answer, which handleIntent reads back:
 * - sign-in is granted with the authorisation code authCode (the backend stand-in turns it into
 *   its user);
 * - pay answers payErrCode, by default -2 (not paid); only a test's own assignment may set 0.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class WXAPIFactory {

    /** The code the stand-in WeChat app grants on sign-in. */
    public static String authCode = "wx-auth-code";
    /** The stand-in's answer to a pay request: -2 = not paid. */
    public static int payErrCode = BaseResp.ERR_USER_CANCEL;

    private static final String KEY_KIND = "_wxapi_command_type";

    private WXAPIFactory() {
    }

    /**
     * appId is ignored here, while the SDK keeps it for registration and requests.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    private static final class StandInApi implements IWXAPI {
        private final Context context;

        StandInApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            // This always returns true, where the SDK returns false when the WeChat app is not
            // installed.
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Bundle bundle = new Bundle();
            String activity;
            if (req instanceof SendAuth.Req) {
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = BaseResp.ERR_OK;
                resp.transaction = req.transaction;
                resp.state = ((SendAuth.Req) req).state;
                resp.token = authCode;
                resp.toBundle(bundle);
                bundle.putString(KEY_KIND, "auth");
                activity = ".wxapi.WXEntryActivity";
            } else if (req instanceof PayReq) {
                PayResp resp = new PayResp();
                resp.errCode = payErrCode;
                resp.transaction = req.transaction;
                resp.prepayId = ((PayReq) req).prepayId;
                resp.toBundle(bundle);
                bundle.putString(KEY_KIND, "pay");
                activity = ".wxapi.WXPayEntryActivity";
            } else {
                return false;
            }
            Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), context.getPackageName() + activity);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            String kind = intent == null ? null : intent.getStringExtra(KEY_KIND);
            if (kind == null || handler == null) {
                return false;
            }
            BaseResp resp = "pay".equals(kind) ? new PayResp() : new SendAuth.Resp();
            resp.fromBundle(intent.getExtras());
            handler.onResp(resp);
            return true;
        }
    }
}
