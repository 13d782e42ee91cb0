/*
 * Keeps one app-wide MQTT chat session: it binds MqttService, asks the chat server over HTTP for
 * connection credentials, opens or switches the MQTT connection with them, and passes incoming
 * JSON messages to the registered MqttCallback. A start runs startMqttService, then binds the
 * service if none is held, then sends connectChatRoom's GET. asyncExecute then starts MQTT with
 * the parsed token, and onSucceed reports connectionSuccess. These steps share the session fields
 * mFlag, mKey, tokenData and mCallback, and stopMQTTService clears them under mLock.
 */
package com.rallerel.mglive.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.MaxApplication;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.mqtt.MqttService;
import com.rallerel.mglive.mqtt.data.MqttResponseData;
import com.rallerel.mglive.mqtt.data.MqttTokenData;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Mqtt服务工具类
 */
public class MqttChatUtils implements org.eclipse.paho.client.mqttv3.MqttCallback, HttpUtils.callBack {

    private MqttService mqttService;

    private Context mContext;

    private HttpUtils mHttp;

    private MqttTokenData tokenData;

    private String mFlag;
    private String mKey;

    /**
     * Receives parsed messages and the success notice; it is set by startMqttService or
     * setCallback and cleared by stopMQTTService.
     */
    private MqttCallback mCallback;

    /**
     * MqttService 回调接口
     */
    public interface MqttCallback {
        void arrivedMessage(MqttResponseData responseData);
        void connectionSuccess();
    }

    private static MqttChatUtils INSTANCE;

    public static MqttChatUtils getInstance() {
        if (INSTANCE == null) {
            // Built with the application context, so the binding is not tied to any one screen.
            INSTANCE = new MqttChatUtils(MaxApplication.getAppContext());
        }
        return INSTANCE;
    }

    private final Object mLock = new Object();

    private ServiceConnection conn;

    /**
     * When true, a successful credential request does not fire connectionSuccess.
     */
    private boolean isReconnet = false;

    private MqttChatUtils(Context context) {
        this.mContext = context;
        mHttp = new HttpUtils(context, this);
    }

    public boolean isReconnet() {
        return isReconnet;
    }

    public void setIsReconnet(boolean isReconnet) {
        this.isReconnet = isReconnet;
    }

    /**
     * This entry always starts a non-reconnect session. The callback is stored only after the
     * private overload returns, and onSucceed reads it when the reply arrives.
     */
    public void startMqttService(String flag, String key, MqttCallback callback) {
        startMqttService(flag, key, false);
        mCallback = callback;
    }

    private void startMqttService(String flag, String key, boolean isReconnet) {
        setIsReconnet(isReconnet);
        mFlag = flag;
        mKey = key;
        // Binds only while no service is held; once bound, a later start just requests new
        // credentials, and asyncExecute uses them to switch the connection.
        if (mqttService == null) {
            conn = new ServiceConnection() {// 创建一个ServiceConnection的匿名类
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // The binder must be a MqttService.ServiceBinder; credentials are requested
                    // only once the service reference is set, so asyncExecute can start it.
                    mqttService = ((MqttService.ServiceBinder) service).getService();
                    connectChatRoom();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    Log.i("JUNE", "onServiceDisconnected===========无法获取到服务对象时的操作");
                    // Clearing the reference makes the next start bind again.
                    mqttService = null;
                }
            };
            Intent intent = new Intent(mContext, MqttService.class);
            mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        } else {
            connectChatRoom();
        }
    }

    /**
     * Does nothing if the service never bound. Session fields are cleared under mLock before the
     * service is stopped.
     */
    public void stopMQTTService() {
        if(mqttService != null) {
            synchronized (mLock) {
                tokenData = null;
                mCallback = null;
                mFlag = null;
                mKey = null;
            }
            mqttService.actionStop(mContext);
        }
    }

    public boolean isConnection() {
        // True only while all four session fields are set: after a token reply with a callback
        // registered and before stopMQTTService.
        return tokenData != null && mCallback != null && mFlag != null && mKey != null;
    }

    /*****
     * 请求连接聊天室
     */
    public void connectChatRoom() {
        Log.i("JUNE", "MqttChatUtils connectChatRoom url=" + BuildConfig.CHAT_REG_PATH + "?uuid=&flag=" + mFlag + "&key=" + mKey);
        Map<String, String> param = new HashMap<>();
        // uuid is always sent empty, while flag and key come from the latest start.
        param.put("uuid", "");
        param.put("flag", mFlag);
        param.put("key", mKey);
        get(BuildConfig.CHAT_REG_PATH, param);
    }

    public String getFlag() {
        return mFlag;
    }

    public String getKey() {
        return mKey;
    }

    public String getClientId() {
        return tokenData != null ? tokenData.getClientId() : null;
    }

    @Override
    public void connectionLost(Throwable throwable) {
        mqttService.connectionLost();
    }

    @Override
    public void messageArrived(String topic, MqttMessage mqttMessage) {
        try {
            String msg = new String(mqttMessage.getPayload());
            Log.i("JUNE", "收到推送信息如下 Topic: " + topic + " Message: " + msg + " QoS: " + mqttMessage.getQos());
            // Payloads that are empty or don't end with '}' are ignored; others are parsed as
            // MqttResponseData, and any parse or callback exception is caught and logged.
            if (StringUtil.isNullorEmpty(msg)) {
                return;
            }
            if (msg != null && msg.endsWith("}")) {
                MqttResponseData responseData = JSON.parseObject(msg, MqttResponseData.class);
                L.d("JUNE", "mCallback != null?" + (mCallback != null));
                if (mCallback != null) {
                    mCallback.arrivedMessage(responseData);
                }
            }
        } catch (Exception e) {
            L.e(MqttChatUtils.class.getSimpleName(), e);
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
        L.d(MqttChatUtils.class.toString(), "推送回调函数deliveryComplete方法执行");
    }

    @Override
    public boolean get(String url, Map<String, String> param) {
        // get and post go through the HttpUtils built in the constructor, and its replies come
        // back to asyncExecute, onSucceed and onFailure here.
        return mHttp.get(url, param);
    }

    @Override
    public boolean post(String url, Map<String, String> param) {
        return mHttp.post(url, param);
    }

    @Override
    public void onError(String url, Exception e) {
        e.printStackTrace();
    }

    /**
     * URLs are matched with contains, so a request with a query string still matches. The first
     * response starts MQTT with the token. Later ones, with tokenData already set, switch the
     * existing connection. Runs under mLock against stopMQTTService; a reply that comes after the
     * stop finds the session cleared and starts nothing.
     */
    @Override
    public Object asyncExecute(String url, ResultModel resultModel) {
        if (url.contains(BuildConfig.CHAT_REG_PATH)) {
            synchronized (mLock) {
                if (mKey == null) {
                    return null;
                }
                if(tokenData != null) {
                    tokenData = JSON.parseObject(resultModel.getData(), MqttTokenData.class);
                    if(mqttService != null) {
                        mqttService.actionChangeConnect(mContext, this, tokenData);
                    }
                } else {
                    tokenData = JSON.parseObject(resultModel.getData(), MqttTokenData.class);
                    if(mqttService != null) {
                        mqttService.actionStart(mContext, this, tokenData);
                    }
                }
                return tokenData;
            }
        }
        return null;
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) {
        if (url.contains(BuildConfig.CHAT_REG_PATH)) {
            if(mCallback != null && !isReconnet()) {
                mCallback.connectionSuccess();
            }
        }
    }

    @Override
    public void onFailure(String url, ResultModel resultModel) {

    }

    /**
     * The screen that now shows the room's messages (null for none).
     */
    public void setCallback(MqttCallback callback) {
        mCallback = callback;
    }
}
