/*
 * Shows a confirmation dialog for one server result code and, when the user confirms, posts the
 * original request's identity back to the server. Callers pass each result to doMessageShow on the
 * shared instance. The dialog's OK listener lazily builds an HttpUtils that reports back to this
 * object. This object's post forwards to that HttpUtils, and its other callbacks do nothing with
 * the reply.
 */
package com.rallerel.mglive.utils;

import android.app.Activity;
import android.content.Context;
import android.os.RemoteException;

import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.widget.SureMessageDialog;

import java.util.Map;

import org.json.JSONException;

public class HttpShowMessageMannager implements HttpUtils.callBack {


    private HttpUtils mHttp;

    private static HttpShowMessageMannager mInstance;

    private HttpShowMessageMannager() {

    }

    /**
     * Synchronized, so concurrent first calls still create only one shared instance.
     */
    public static synchronized HttpShowMessageMannager getInstance() {
        if (mInstance == null) {
            mInstance = new HttpShowMessageMannager();
        }
        return mInstance;
    }

    public void doMessageShow(final Context context, final HttpUtils.RequestModel requestModel, final ResultModel resultModel) {

        String code = resultModel.getCode();
        String message = resultModel.getMsg();
        // Acts only on code "1509" with a non-empty message, which carries up to three
        // '|'-separated parts: title, message and description.
        if ("1509".equals(code) && !StringUtil.isNullorEmpty(message)) {
            String title = null;
            String msg = null;
            String desc = null;
            // The bar is escaped because split takes a regex, and trailing empty parts are
            // dropped, so "Title||" gives only the title and leaves msg and desc null.
            String[] args = message.split("\\|");
            if (args != null && args.length > 0) {
                title = args[0];
                if (args.length > 1) {
                    msg = args[1];
                }
                if (args.length > 2) {
                    desc = args[2];
                }
            }
            // A non-Activity context needs the app in front, and an Activity must be the top one;
            // otherwise the result is dropped with no dialog.
            if ((!(context instanceof Activity) && PackageUtil.isTopApplication(context)) || ((context instanceof Activity) && PackageUtil.isTopActivity(context, ((Activity) context).getLocalClassName()))) {
                final SureMessageDialog httpMessageDialog = new SureMessageDialog(context, title, msg, desc);
                httpMessageDialog.setOkListener(new SureMessageDialog.OKListener() {
                    @Override
                    public void onClick() {
                        if(mHttp == null){
                            // Built once, with the context of the first confirmed dialog, and
                            // reused for later confirmations.
                            mHttp = new HttpUtils(context, HttpShowMessageMannager.this);
                        }
                        Map<String, String> params = requestModel.getParam();
                        // The request's buid, cuid and token are resent under the names uid, cid
                        // and token.
                        String buid = params.get("buid");
                        String cuid = params.get("cuid");
                        String token = params.get("token");

                        FormEncodingBuilderEx okbulid = new FormEncodingBuilderEx();
                        okbulid.add("uid",buid).add("cid",cuid).add("token",token);
                        Map<String,String> param = okbulid.build();

                        mHttp.post(BuildConfig.URL_GIT_LIMIT_CONFIRM,param);
                    }
                });
                httpMessageDialog.show();

            }
        }
    }

    @Override
    public boolean get(String url, Map<String, String> param) {
        return false;
    }

    @Override
    public boolean post(String url, Map<String, String> param) {
        return mHttp.post(url,param);
    }

    @Override
    public void onError(String url, Exception e) {

    }

    @Override
    public Object asyncExecute(String url, ResultModel resultModel) {
        return null;
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) throws JSONException, RemoteException {

    }

    @Override
    public void onFailure(String url, ResultModel resultModel) {
    }

}
