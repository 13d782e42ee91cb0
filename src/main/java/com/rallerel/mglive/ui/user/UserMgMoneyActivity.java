/*
 * Runs the coin top-up screen: on creation it posts three requests for the balance, the recharge
 * options and the enabled payment modes, and onSucceed tells each reply apart by its URL. A tap on
 * an option goes through buy and loadPayParam to the server, and the reply is handed to the
 * Alipay, WeChat or Baidu Wallet SDK that mPType names. Each SDK result is matched back to the
 * server order id through mPayMaps and sent to validateOrder, whose "Finish" reply reloads the
 * balance. mPayMaps also blocks a second purchase while one is pending, and WeChat results come in
 * through a static map that onResume reads.
 */
package com.rallerel.mglive.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.baidu.android.common.logging.Log;
import com.baidu.android.pay.PayCallBack;
import com.baidu.wallet.api.BaiduWallet;
import com.blueware.agent.android.instrumentation.JSONArrayInstrumentation;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.bumptech.glide.Glide;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActivity;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.common.MaxApplication;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.config.ConfigModel;
import com.rallerel.mglive.data.pay.PayResultModel;
import com.rallerel.mglive.data.pay.WxPayModel;
import com.rallerel.mglive.data.user.MgMoneyData;
import com.rallerel.mglive.data.user.PayData;
import com.rallerel.mglive.data.user.PayModeData;
import com.rallerel.mglive.data.user.PayResult;
import com.rallerel.mglive.ui.WebViewActivity;
import com.rallerel.mglive.ui.handle.WXPayHandle;
import com.rallerel.mglive.ui.user.adapate.MgMoneyAdapate;
import com.rallerel.mglive.utils.DeviceInfoUtil;
import com.rallerel.mglive.utils.L;
import com.rallerel.mglive.utils.StringUtil;
import com.rallerel.mglive.utils.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 充值页面
 */
public class UserMgMoneyActivity extends BaseActivity implements View.OnClickListener, MgMoneyAdapate.BuyCallBack {

    private LinearLayout mBack;
    private TextView mGoldNumText;
    private TextView mPayAgreeText;
    private LinearLayout mOrdersBtn;

    /**
     * Recharge options from the rule request. onSucceed appends to this list and then calls
     * notifyDataSetChanged on the adapter that was built with it; nothing here ever clears it.
     */
    private List<MgMoneyData> mMgMoneyItems = new ArrayList<>();
    private ListView mMgMoneyList;
    private MgMoneyAdapate mListAdapter;

    // listview头部view
    private TextView mListHeadText;
    private View mListHeadView;

    //支付view
    private LinearLayout mPayLinear;
    private View mAliPayView;
    private ImageView mAliPayImage;
    private TextView mAliPayText;
    private View mWechatView;
    private ImageView mWechatImage;
    private TextView mWechatText;
    private View mBaiduView;
    private ImageView mBaiduImage;
    private TextView mBaiduText;
    private ImageView baiduTipImage;

    /**
     * Payment modes from the server. This stays null until that reply arrives, and buy ignores
     * taps while it is null or empty.
     */
    private List<PayModeData> mPayModeDatas;
    private PayData mPayData;
    /**
     * Selected payment mode, one of "ali-sdk", "weixin-sdk" or "baidu-sdk". doPayType and the
     * three tab listeners set it; buy reads it when a purchase starts, and onSucceed reads it
     * again when the pay parameters come back.
     */
    private String mPType;
    private String mPid;
    /**
     * WeChat results keyed by prepay id, where a value of 0 means success. The map is public and
     * static, so it outlives any one instance of this screen; onResume matches its entries against
     * mPayMaps and then clears it.
     */
    public static Map<String, Integer> mWxPayResultMaps = new HashMap<>();
    /**
     * Pending orders, mapping the SDK-side order number (Alipay out_trade_no, WeChat prepayid or
     * Baidu order_no) to the server oid. Any entry means a payment is in progress, so loadPayParam
     * refuses new purchases until a result handler or onResume clears the map.
     */
    private Map<String, String> mPayMaps = new HashMap<>();

    /**
     * Tip image URL and HTML tip text from the app config. Both are read once in initView and stay
     * null when no config is loaded.
     */
    private String baiduTipImg;
    private String baiduTipStr;

    /**
     * The what value for Alipay results that the pay thread posts to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Set once the WeChat SDK accepts a request, so that onResume clears mPayMaps when the user
     * returns to this screen.
     */
    private boolean isCallWXPay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_mg_money);
        // initView must run before loadData, because the replies handled in onSucceed write into
        // the views it binds.
        initView();
        loadData();
    }

    /**
     * Fires the three requests back to back. onSucceed tells the replies apart by URL, so the code
     * does not depend on the order in which they arrive.
     */
    void loadData() {
        loadMgMoney();
        loadMgMoneyRule();
        loadPayModel();
    }

    /**
     * Binds the views and hides the list, the payment tabs and the agreement link. doPayType shows
     * them again once the payment modes arrive, so nothing can be tapped before mPType has a
     * value.
     */
    private void initView() {
        //config info
        final ConfigModel configModel = MaxApplication.getApp().getConfigModel();
        // With no config, both tip fields stay null, and the header and the tip image are skipped
        // below.
        if (configModel != null) {
            baiduTipImg = configModel.getBaiduPayBarTipimg();
            baiduTipStr = configModel.getBaiduPayTopTip();
        }

        mMgMoneyList = (ListView) findViewById(R.id.mgMoneyList);

        //mg money list
        mListAdapter = new MgMoneyAdapate(getBaseContext(), mMgMoneyItems);

        // The header exists only when tip text is present. Otherwise mListHeadText stays null,
        // which the tab listeners check before toggling it.
        if (!StringUtil.isNullorEmpty(baiduTipStr)) {
            mListHeadView = LayoutInflater.from(this).inflate(R.layout.layout_user_mg_money_tip, null);
            mListHeadText = (TextView) mListHeadView.findViewById(R.id.money_tips);
            mListHeadText.setText(Html.fromHtml(baiduTipStr));
            // The header is added before setAdapter further down, because older ListView versions
            // reject header views added after an adapter is set.
            mMgMoneyList.addHeaderView(mListHeadView);
            mMgMoneyList.setHeaderDividersEnabled(false);
        }

        baiduTipImage = (ImageView) findViewById(R.id.baidu_tip_image);
        if (!StringUtil.isNullorEmpty(baiduTipImg)) {
            Glide.with(getContext()).load(baiduTipImg).fitCenter().into(baiduTipImage);
        }
        mMgMoneyList.setAdapter(mListAdapter);
        // Routes option taps from the adapter to buy.
        mListAdapter.setBuyCallBack(this);

        mBack = (LinearLayout) findViewById(R.id.goBackBtn);
        mBack.setOnClickListener(this);

        mGoldNumText = (TextView) findViewById(R.id.goldNumText);
        mPayAgreeText = (TextView) findViewById(R.id.payAgreeText);
        mPayAgreeText.setOnClickListener(this);

        mOrdersBtn = (LinearLayout) findViewById(R.id.ordersBtn);
        mOrdersBtn.setOnClickListener(this);

        //支付
        mPayLinear = (LinearLayout) findViewById(R.id.pay_type_lin);
        mAliPayView = findViewById(R.id.alipay_re);
        mWechatView = findViewById(R.id.wechat_re);
        mBaiduView = findViewById(R.id.baidu_re);
        mAliPayText = (TextView) findViewById(R.id.alipay_text);
        mWechatText = (TextView) findViewById(R.id.wechat_text);
        mBaiduText = (TextView) findViewById(R.id.baidu_text);
        mAliPayImage = (ImageView) findViewById(R.id.alipay_image);
        mWechatImage = (ImageView) findViewById(R.id.wechat_image);
        mBaiduImage = (ImageView) findViewById(R.id.baidu_image);

        mMgMoneyList.setVisibility(View.INVISIBLE);
        mPayLinear.setVisibility(View.INVISIBLE);
        mPayAgreeText.setVisibility(View.INVISIBLE);

    }

    /**
     * Shows a tab for each known pid and picks the default mode: WeChat when it is offered,
     * otherwise Alipay, even if Alipay is not in the list. Unknown pids are ignored. A null or
     * empty list falls back to a single Alipay tab.
     */
    private void doPayType(List<PayModeData> list) {
        if (list != null && list.size() >= 1) {
            boolean isContentAli = false;
            boolean isContentWechat = false;
            boolean isContentBaidu = false;
            for (PayModeData payModeData : list) {
                if ("ali-sdk".equals(payModeData.getPid())) {
                    isContentAli = true;
                } else if ("weixin-sdk".equals(payModeData.getPid())) {
                    isContentWechat = true;
                } else if ("baidu-sdk".equals(payModeData.getPid())) {
                    isContentBaidu = true;
                }
            }
            if (isContentWechat) {
                mWechatView.setVisibility(View.VISIBLE);
                mPType = "weixin-sdk";
                // When WeChat is offered, the Alipay tab is hidden only if the list lacks it;
                // otherwise it keeps its layout visibility.
                if (!isContentAli) {
                    mAliPayView.setVisibility(View.GONE);
                }
            } else {
                mAliPayView.setVisibility(View.VISIBLE);
                mWechatView.setVisibility(View.GONE);
                mAliPayView.setBackgroundColor(getResources().getColor(R.color.common_white));
                mAliPayText.setTextColor(getResources().getColor(R.color.common_black));
                mAliPayImage.setBackgroundResource(R.drawable.alipay_se);
                mPType = "ali-sdk";
            }
            if (isContentBaidu) {
                mBaiduView.setVisibility(View.VISIBLE);
            } else {
                mBaiduView.setVisibility(View.GONE);
            }

            // The weight sum equals the number of known modes so that the visible tabs share the
            // row. For example, Alipay plus Baidu gives 2, while a list of only unknown pids gives
            // 0, which is raised to 1 for the lone Alipay tab.
            int payCount = 0;
            if (isContentAli) {
                payCount++;
            }
            if (isContentWechat) {
                payCount++;
            }
            if (isContentBaidu) {
                payCount++;
            }
            if (payCount < 1) {
                payCount = 1;
            }
            mPayLinear.setWeightSum(payCount);

        } else {
            mPayLinear.setWeightSum(1);

            mAliPayView.setVisibility(View.VISIBLE);
            mWechatView.setVisibility(View.GONE);
            mBaiduView.setVisibility(View.GONE);

            mAliPayView.setBackgroundColor(getResources().getColor(R.color.common_white));
            mAliPayText.setTextColor(getResources().getColor(R.color.common_black));
            mAliPayImage.setBackgroundResource(R.drawable.alipay_se);
            mPType = "ali-sdk";
        }
        // Each of the three listeners restyles all tabs so that only the tapped one looks
        // selected, then sets mPType. The Baidu tab also shows the tip header; the other two hide
        // it.
        mAliPayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mBaiduView.setBackgroundColor(getResources().getColor(R.color.user_bg));
                mAliPayView.setBackgroundColor(getResources().getColor(R.color.common_white));
                mWechatView.setBackgroundColor(getResources().getColor(R.color.user_bg));
                mAliPayText.setTextColor(getResources().getColor(R.color.common_black));
                mAliPayImage.setBackgroundResource(R.drawable.alipay_se);
                mWechatText.setTextColor(getResources().getColor(R.color.common_gray));

                mWechatImage.setBackgroundResource(R.drawable.chat_pay_de);
                mBaiduText.setTextColor(getResources().getColor(R.color.common_gray));
                mBaiduImage.setBackgroundResource(R.drawable.baidu_pay_de);
                // mListHeadText is null when no tip text was configured, so header toggling is
                // skipped in that case.
                if (mListHeadText!=null) {
                    mListHeadText.setVisibility(View.GONE);
                    mMgMoneyList.setHeaderDividersEnabled(false);
                }
                mPType = "ali-sdk";
            }
        });
        mWechatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mBaiduView.setBackgroundColor(getResources().getColor(R.color.user_bg));
                mWechatView.setBackgroundColor(getResources().getColor(R.color.common_white));
                mAliPayView.setBackgroundColor(getResources().getColor(R.color.user_bg));
                mWechatText.setTextColor(getResources().getColor(R.color.common_black));
                mWechatImage.setBackgroundResource(R.drawable.chat_pay_se);

                mAliPayText.setTextColor(getResources().getColor(R.color.common_gray));
                mAliPayImage.setBackgroundResource(R.drawable.alipay_de);
                mBaiduText.setTextColor(getResources().getColor(R.color.common_gray));
                mBaiduImage.setBackgroundResource(R.drawable.baidu_pay_de);
                if (mListHeadText!=null) {
                    mListHeadText.setVisibility(View.GONE);
                    mMgMoneyList.setHeaderDividersEnabled(false);
                }
                mPType = "weixin-sdk";
            }
        });
        mBaiduView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mBaiduView.setBackgroundColor(getResources().getColor(R.color.common_white));
                mWechatView.setBackgroundColor(getResources().getColor(R.color.user_bg));
                mAliPayView.setBackgroundColor(getResources().getColor(R.color.user_bg));
                mWechatText.setTextColor(getResources().getColor(R.color.common_gray));
                mWechatImage.setBackgroundResource(R.drawable.chat_pay_de);
                mAliPayText.setTextColor(getResources().getColor(R.color.common_gray));
                mAliPayImage.setBackgroundResource(R.drawable.alipay_de);
                mBaiduText.setTextColor(getResources().getColor(R.color.common_black));
                mBaiduImage.setBackgroundResource(R.drawable.baidu_pay_se);
                if (mListHeadText!=null) {
                    mListHeadText.setVisibility(View.VISIBLE);
                    mMgMoneyList.setHeaderDividersEnabled(true);
                }
                mPType = "baidu-sdk";

            }
        });
        // The hidden views are revealed here, after mPType has been given a default.
        mMgMoneyList.setVisibility(View.VISIBLE);
        mPayLinear.setVisibility(View.VISIBLE);
        mPayAgreeText.setVisibility(View.VISIBLE);

    }

    /**
     * Requests the balance. It is also called again after an order validates as "Finish", to
     * refresh the shown amount.
     */
    private void loadMgMoney() {
        Map<String, String> bodys = new FormEncodingBuilderEx()
                .add("uid", getUid())
                .add("token", getToken())
                .build();
        post(BuildConfig.URL_USER_MG_MONEY, bodys);
    }

    private void loadMgMoneyRule() {
        Map<String, String> bodys = new FormEncodingBuilderEx()
                .add("uid", getUid())
                .add("token", getToken())
                .add("platform", "android")
                .add("version", "1.0")
                .build();
        post(BuildConfig.URL_MG_MONEY_RULE, bodys);
    }

    private void loadPayModel() {
        Map<String, String> bodys = new FormEncodingBuilderEx()
                .add("uid", getUid())
                .add("token", getToken())
                .add("platform", "android")
                .add("version", "1.0")
                .build();
        post(BuildConfig.URL_PAY_MODE, bodys);
    }

    /**
     * Asks the server for the SDK order string of product pid in the given mode, sending the app's
     * version name. A non-empty mPayMaps means an earlier payment is still unresolved, so the
     * request is refused with a toast instead.
     */
    private void loadPayParam(String pid, String paymentMode) {
        if (mPayMaps.size() == 0) {
            Map<String, String> bodys = new FormEncodingBuilderEx()
                    .add("uid", getUid())
                    .add("token", getToken())
                    .add("pid", pid)
                    .add("paymentMode", paymentMode)
                    .add("platform", "android")
                    .add("version", DeviceInfoUtil.getVersionName(getContext()))
                    .build();
            post(BuildConfig.URL_PAYA, bodys);
        } else {
            Toast.makeText(this, "正在支付，请不要重复购买。", 0).show();
        }
    }

    /**
     * An empty id is skipped. This happens, for example, when an SDK order number had no entry in
     * mPayMaps and the lookup returned null.
     */
    private void validateOrder(String orderId) {
        if (!StringUtil.isNullorEmpty(orderId)) {
            Map<String, String> bodys = new FormEncodingBuilderEx()
                    .add("uid", getUid())
                    .add("token", getToken())
                    .add("orderId", orderId)
                    .add("platform", "android")
                    .add("version", "1.0")
                    .build();
            post(BuildConfig.URL_VALIDATE_ORDER, bodys);
        }
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) throws JSONException {
        if (BuildConfig.URL_USER_MG_MONEY.equals(url)) {
            // The balance is read as a string and shown as sent.
            String balance = JSONObjectInstrumentation.init(resultModel.getData()).getString("balance");
            mGoldNumText.setText(balance);
        } else if (BuildConfig.URL_MG_MONEY_RULE.equals(url)) {
            JSONArray jsonArray = JSONArrayInstrumentation.init(resultModel.getData());
            mMgMoneyItems.addAll(MgMoneyData.toArray(jsonArray));
            mListAdapter.notifyDataSetChanged();
        } else if (BuildConfig.URL_PAY_MODE.equals(url)) {
            // fastjson builds the mode list, and doPayType then lays out the tabs and picks the
            // default mode.
            mPayModeDatas = JSON.parseArray(resultModel.getData(), PayModeData.class);
            doPayType(mPayModeDatas);
        } else if (BuildConfig.URL_PAYA.equals(url)) {

            mPayData = JSON.parseObject(resultModel.getData(), PayData.class);
            if (mPayData != null) {
                if ("ali-sdk".equals(mPType)) {
                    // The Alipay order string carries out_trade_no as key="value", so getKey
                    // extracts it. The same key is read back from the Alipay result in
                    // parasePayResult to find the oid.
                    mPayMaps.put(getKey(mPayData.getPaymentUrl(), "out_trade_no"), mPayData.getOid());
                    L.d(TAG, getKey(mPayData.getPaymentUrl(), "out_trade_no"));
                    payAli(mPayData.getPaymentUrl());
                } else if ("weixin-sdk".equals(mPType)) {
                    // The order is recorded only if the WeChat handle accepted the request. On
                    // refusal no pending entry exists, so another purchase can start at once.
                    if (payWx(mPayData.getPaymentUrl())) {
                        mPayMaps.put(getParamValue(mPayData.getPaymentUrl(), "prepayid"), mPayData.getOid());
                        isCallWXPay = true;

                    }

                } else if ("baidu-sdk".equals(mPType)) {
                    String payStr = mPayData.getPaymentUrl();
                    // The Baidu order string is &-separated, so order_no is read up to the next &.
                    // handlepayResult later reads the same number in braces from the result.
                    String orderNo = getBaiduPreOrderNo(payStr);
                    Log.i("baiduOrderNo", orderNo);
                    mPayMaps.put(orderNo, mPayData.getOid());
                    Log.i("baiduPay", payStr);
                    payBaidu(payStr);

                }

            }

        } else if (BuildConfig.URL_VALIDATE_ORDER.equals(url)) {
            PayResultModel payResult = JSON.parseObject(resultModel.getData(), PayResultModel.class);

            String orderId = payResult.getOid();
            // "Ready" produces no toast and no reload. Statuses other than the four named here are
            // also ignored.
            if (!"Ready".equals(payResult.getStatus())) {
                L.d(TAG + "_remove", orderId);
                if ("None".equals(payResult.getStatus())) {
                    Toast.makeText(this, "订单不存在", 0).show();
                } else if ("Finish".equals(payResult.getStatus())) {
                    loadMgMoney();
                    Toast.makeText(this, "订单确认成功", 0).show();
                } else if ("Bad".equals(payResult.getStatus())) {
                    Toast.makeText(this, "支付失败", 0).show();
                }
            }
        }
    }

    /**
     * PayTask.pay blocks until the user finishes in the Alipay flow, so it runs on a new thread.
     * Its raw result is posted to mHandler, because parasePayResult shows toasts and starts
     * requests.
     */
    public void payAli(final String param) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(UserMgMoneyActivity.this);
                String result = alipay.pay(param);
                L.d(TAG, param);
                L.d(TAG, result);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that creates it. This field is
     * initialised when the activity is constructed, so handleMessage runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    parasePayResult(msg.obj.toString());
                    break;
                }
                default:
                    break;
            }
        }

    };

    /**
     * On status "9000", out_trade_no is read from the result info and looked up in mPayMaps. For
     * example, out_trade_no="A7" with A7 mapped to O9 leads to validateOrder("O9"). The map is
     * cleared on every path, which allows a new purchase.
     */
    private void parasePayResult(String reult) {
        PayResult payResult = new PayResult(reult);

        String resultInfo = payResult.getResult();
        String resultStatus = payResult.getResultStatus();
        // 判断resultStatus 为“9000”则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            String outTradeNo = getKey(resultInfo, "out_trade_no");
            String orderId = mPayMaps.get(outTradeNo);
            if ((orderId != null) && !("".equals(orderId))) {
                validateOrder(orderId);
                L.d(TAG+" orderId1",orderId);
                Toast.makeText(this, "支付成功,正在确认订单。", 0).show();
            } else{
                Toast.makeText(this, "支付成功,订单未找到。", 0).show();
            }
        } else {
            // “8000”代表支付结果确认中
            if (TextUtils.equals(resultStatus, "8000")) {
                Toast.makeText(this, "支付结果确认中", 0).show();
            } else {
                Toast.makeText(this, "支付失败", 0).show();
            }
        }
        // The lookup above has to happen before this clear, or the oid would already be gone.
        mPayMaps.clear();
    }


    /**
     * Splits the server's &-joined string into the fields of a WeChat pay request, using
     * getParamValue for each one. It returns what WXPayHandle.pay returns, which onSucceed uses to
     * decide whether to record the pending order.
     */
    public boolean payWx(String param) {
        String appid = getParamValue(param, "appid");
        String partnerid = getParamValue(param, "partnerid");
        String p_package = getParamValue(param, "package");
        String noncestr = getParamValue(param, "noncestr");
        String timestamp = getParamValue(param, "timestamp");
        String sign = getParamValue(param, "sign");
        String prePayId = getParamValue(param, "prepayid");
        L.d("params=", param);
        L.d("appid=", appid);
        L.d("partnerid=", partnerid);
        L.d("package=", p_package);
        L.d("noncestr=", noncestr);
        L.d("timestamp=", timestamp);
        L.d("sign=", sign);
        WxPayModel wxPayModel = new WxPayModel();
        wxPayModel.setAppid(appid);
        wxPayModel.setPartnerId(partnerid);
        wxPayModel.setPrepayId(prePayId);
        wxPayModel.setPackageValue(p_package);
        wxPayModel.setNonceStr(noncestr);
        wxPayModel.setTimeStamp(timestamp);
        wxPayModel.setSign(sign);
        return WXPayHandle.getInstance().pay(wxPayModel);
    }

    /**
     * Handles Baidu Wallet codes: 0 means paid, 1 means processing and 2 means cancelled. Any
     * other code only clears the map and logs. On code 0 the braced order_no is mapped back to the
     * oid before the map is cleared.
     */
    private void handlepayResult(int errorCode, String result) {
        switch (errorCode) {
            case 0: //支付成功
                Toast.makeText(this, "支付成功", 0).show();
                String orderNo = getBaiduResultOrderNo(result);
                Log.i("baiduOrderNo", orderNo);
                String paySupportOrderId = mPayMaps.get(orderNo);
                validateOrder(paySupportOrderId);
                break;
            case 1://支付处理中，等待支付结果
                Toast.makeText(this, "支付处理中", 0).show();
                break;
            case 2://支付取消
                Toast.makeText(this, "支付取消", 0).show();
                break;
        }

        mPayMaps.clear();
        Log.i("baiduPay", errorCode + "--->" + result);
    }

    /**
     * token is the order string returned by the server, and every result goes to handlepayResult.
     */
    private void payBaidu(String token) {
        BaiduWallet.getInstance().doPay(this, token, new PayCallBack() {
            @Override
            public void onPayResult(int errorCode, String result) {
                handlepayResult(errorCode, result);
            }

            @Override
            public boolean isHideLoadingDialog() {
                return true;
            }

        });
    }

    @Override
    protected void onResume() {
        // WeChat results are matched against mPayMaps before it is cleared below. For example, the
        // entry ("P1", 0) with P1 mapped to O9 calls validateOrder("O9"), while a non-zero result
        // only shows a failure toast.
        if (mWxPayResultMaps.size() > 0) {

            for (Map.Entry<String, Integer> wxResultEntry : mWxPayResultMaps.entrySet()) {
                String prepayId = wxResultEntry.getKey();
                int payResult = wxResultEntry.getValue();
                String oid = mPayMaps.get(prepayId);
                if (payResult == 0) {
                    validateOrder(oid);
                } else {

                    Toast.makeText(this, "支付失败", 0).show();
                }

            }
            // Clearing the map stops the same results from being handled again on a later resume.
            mWxPayResultMaps.clear();
        }
        //删除无用的map数据
        if (isCallWXPay) {
            isCallWXPay = false;
            mPayMaps.clear();
        }
        super.onResume();
    }

    @Override
    public void buy(MgMoneyData mgMoneyData) {
        // Taps are ignored until the payment modes have arrived, because mPType has no value
        // before doPayType runs.
        if(mPayModeDatas != null && mPayModeDatas.size()>=1){
            mPid = mgMoneyData.getPid();
            loadPayParam(mPid, mPType);
        }

    }

    @Override
    public void onClick(View v) {
        // Both links open WebViewActivity, passing the page through the KEY_URL and KEY_TITLE
        // extras.
        switch (v.getId()) {
            case R.id.goBackBtn:
                finish();
                break;
            case R.id.ordersBtn:
                Intent magOrders = new Intent(this, WebViewActivity.class);
                magOrders.putExtra("KEY_URL", "http://h5.shop.example/myorders");
                magOrders.putExtra("KEY_TITLE", "我的订单");
                startActivity(magOrders);
                break;
            case R.id.payAgreeText:
                Intent payAgree = new Intent(this, WebViewActivity.class);
                payAgree.putExtra("KEY_URL", "http://help.shop.example/pay");
                payAgree.putExtra("KEY_TITLE", "支付协议");
                startActivity(payAgree);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(String url, ResultModel resultModel) {
        // This covers failures of every request. A failed pay-parameter request leaves mPayMaps
        // unchanged, because entries are added only on success.
        Toast.makeText(this, resultModel.getMsg(), 0).show();
    }

    /**
     * Returns the quoted value that follows keyName=". For example, with out_trade_no="A7"&b="3",
     * regStr is out_trade_no=", temp becomes A7"&b="3", end is 2, and the result is A7. A closing
     * quote must follow the value, or substring throws.
     */
    private String getKey(String result, String keyName) {
        String regStr = keyName + "=\"";
        int start = result.indexOf(regStr);
        int realStart = start + regStr.length();
        String temp = result.substring(realStart);
        int end = temp.indexOf("\"");
        String reStr = temp.substring(0, end);
        return reStr;
    }

    /**
     * Reads order_no= up to the next &. For example, x=1&order_no=B55&sign=Z gives temp
     * B55&sign=Z, end 3, and the result B55. An & must follow the value, or substring throws.
     */
    private String getBaiduPreOrderNo(String result) {
        String keyName = "order_no";
        String regStr = keyName + "=";
        int start = result.indexOf(regStr);
        int realStart = start + regStr.length();
        String temp = result.substring(realStart);
        int end = temp.indexOf("&");
        String reStr = temp.substring(0, end);
        return reStr;
    }

    /**
     * Reads order_no={...} up to the closing brace. For example, order_no={B55},x gives temp
     * B55},x, end 3, and the result B55.
     */
    private String getBaiduResultOrderNo(String result) {
        String keyName = "order_no";
        String regStr = keyName + "={";
        int start = result.indexOf(regStr);
        int realStart = start + regStr.length();
        String temp = result.substring(realStart);
        int end = temp.indexOf("}");
        String reStr = temp.substring(0, end);
        return reStr;
    }


    /**
     * 获取参数
     */
    public String getParamValue(String params, String name) {
        // The value runs to the next &, or to the end of the string when no & follows it. For
        // example, appid=wx1&sign=S gives wx1 for appid and S for sign. Because the cut happens
        // only when end > 0, an empty value such as a=&b=1 returns the rest of the string, &b=1.
        String regStr = name + "=";
        int start = params.indexOf(regStr);
        int realStart = start + regStr.length();
        String temp = params.substring(realStart);
        int end = temp.indexOf("&");
        String reStr = temp;
        if (end > 0) {
            reStr = temp.substring(0, end);
        }
        return reStr;
    }
}
