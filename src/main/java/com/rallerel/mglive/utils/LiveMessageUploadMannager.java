/*
 * Collects live-stream statistics on a fixed timer, reports them as GET requests, and triggers a
 * stream reconnect when too many ticks show heavy frame loss. startUploadMessage stores the
 * session values, resets the counters and schedules MyTimerTask. Each tick increments upLoadCount,
 * runs doDropCount and then upLiveQuality, which share the last-seen totals so each report carries
 * per-interval deltas. stopUploadMessage, or setmLiveStadus with LIVE_STADUS_STOP, cancels the
 * timer, and upServerMsg sends a separate report on demand. Requests go through a lazily created
 * HttpUtils whose replies are ignored.
 */
package com.rallerel.mglive.utils;

import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.duanqu.qupai.live.LiveRecorderManager;
import com.duanqu.qupai.live.LiveStreamStatus;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.MaxApplication;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.config.ConfigModel;
import com.rallerel.mglive.ui.live.StarLiveFragment;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 包主用来专门上传质量监控对
 */
public class LiveMessageUploadMannager implements HttpUtils.callBack {

    /**
     * Status codes sent as the e field of every quality report; mLiveStadus starts at
     * LIVE_STADUS_START and is not reset by startUploadMessage.
     */
    public static final int LIVE_STADUS_NOMAL = 0;
    public static final int LIVE_STADUS_NO = 1;
    public static final int LIVE_STADUS_START = 2;
    public static final int LIVE_STADUS_FAIL = 3;
    public static final int LIVE_STADUS_STOP = 4;
    public static final int LIVE_STADUS_AUTH_FAIL = 5;
    public static final int LIVE_STADUS_ANDROID_FAIL = 2001;
    public int mLiveStadus = LIVE_STADUS_START;

    private LiveRecorderManager liveRecorderManager;

    private Timer mTimer;
    private LiveMessageUploadMannager.MyTimerTask mTimerTask;
    private HttpUtils mHttp;
    /**
     * Target of the reconnect in doDropCount; it must be set with setStarFragment before a
     * reconnect is triggered.
     */
    private StarLiveFragment mStarLiveFragment;


    public void setStarFragment(StarLiveFragment starFragment) {
        mStarLiveFragment = starFragment;
    }

    private String mLiveUrl;
    private String mAuid;

    private Context mContext;

    /**
     * Ticks since the last start; the t field reports it as elapsed seconds, and the reconnect
     * window and cooldown are measured in it.
     */
    private int upLoadCount = 0;

    //视频数据量
    private long lastVData = 0;
    //音频数据量
    private long lastAData = 0;
    //上传帧数
    private long lastFE = 0;
    //视频帧数
    private long lastFS = 0;
    //丢帧数
    private long lastDropFC = 0;
    //累积延时时长
    private long lastDelay = 0;

    //高掉帧率次数
    private int dropCount;

    //视频编码器
    private String videoCodec = "h264";
    //音频版码器
    private String audioCodec = "aac";
    //推流格式
    private String streamFormat = "flv";

    /** 事件类型 */
    private String eventType = "1";

    //视频分辨率
    private String videoResolution;
    //音频采样频率
    private String audioSampleRate;
    //音频声道
    private String audioChannels;
    //视频大小
    private String videoSize;

    //ip
    private String ip;
    //publicIp
    private String publicIp;
    //上传速度
    private String uploadSpeed;

    //间隔时间 默认是10s
    public static int UP_LIVE_MSG_PER = 10*1000;
    /**
     * Both report endpoints share a base host read from the mglive.host system property, with a
     * built-in fallback; the reply callbacks compare URLs against these exact strings.
     */
    public static String UP_SERVER_MSG = System.getProperty("mglive.host", "https://v1.log.example") + "/a.gif";
    public static String UP_LIVE_QUALITY = System.getProperty("mglive.host", "https://v1.log.example") + "/b.gif";

    //质量监控专属字段
    private static final String MEMORY = "mm";
    private static final String SURPLUS_MEMORY = "smm";

    // 断连接参数
    private static final String PUSH_IP = "ip";
    private static final String UPLOAD_SPEED = "us";

    //用于判断掉帧率多长时间出现一次
    private boolean isCanReConnect = true;// 初次进来就须能连接
    /**
     * upLoadCount value at which the current reconnect window or cooldown began.
     */
    private int lastPr;
    /**
     * Lengths are in ticks: with the default 10 s period, 12 ticks is a 120 s window and 60 ticks
     * a 600 s pause after a reconnect; more than 5 high-loss ticks inside a window trigger a
     * reconnect.
     */
    private static final int MAX_RECONNECT_PR = 2 * 6;
    private static final int MAX_NO_RECONNECT_PR = 5 * 12;
    private static final int MAX_DROPCOUNT_PR = 5;

    private LiveMessageUploadMannager() {

    }

    /**
     * Any status is stored for the next report; LIVE_STADUS_STOP also cancels the timer.
     */
    public void setmLiveStadus(int mLiveStadus) {
        this.mLiveStadus = mLiveStadus;
        if (mLiveStadus == LIVE_STADUS_STOP) {
            stopUploadMessage();
        }
    }

    public void setAttr(String videoResolution, String audioSampleRate, String audioChannels, String videoSize) {
        this.videoResolution = videoResolution;
        this.audioSampleRate = audioSampleRate;
        this.audioChannels = audioChannels;
        this.videoSize = videoSize;
    }

    private static LiveMessageUploadMannager instance;

    public static LiveMessageUploadMannager getInstance() {
        if (instance == null) {
            instance = new LiveMessageUploadMannager();
        }
        return instance;
    }

    /**
     * 初始化所有参数并开始定时上传
     */
    public void startUploadMessage(Context context, String auid, String liveUrl, String liveIp, String liveUpV,
                                   LiveRecorderManager liveRecorderManager) {
        this.mContext = context;
        this.mAuid = auid;
        this.mLiveUrl = liveUrl;
        this.ip = liveIp;
        this.uploadSpeed = liveUpV;
        this.mLiveUrl = liveUrl;
        this.liveRecorderManager = liveRecorderManager;

        // Zeroing the running totals makes the first report's deltas count only from this start;
        // the reconnect fields are reset separately by resetReconnectParams.
        lastVData = 0;
        lastAData = 0;
        lastFE = 0;
        upLoadCount = 0;

        lastFS = 0;
        lastDropFC = 0;
        // The period returns to 10 s on each start and is replaced by the configured report cycle,
        // in seconds, when that is positive; a cycle of 5 gives 5000 ms.
        UP_LIVE_MSG_PER = 10 * 1000;
        ConfigModel model = MaxApplication.getApp().getConfigModel();
        if(model != null){
            int recycle = model.getLiveReportCycle();
            if(recycle > 0){
                UP_LIVE_MSG_PER = recycle * 1000;
            }
        }
        // This cancels any running timer and nulls both fields, so a new Timer and task are always
        // built below; a cancelled Timer or TimerTask cannot be scheduled again.
        stopUploadMessage();
        if (mTimer == null){
            mTimer = new Timer();
        }
        if (mTimerTask == null){
            mTimerTask = new MyTimerTask();
        }
        // The first report comes one full period after start, then one comes every period.
        mTimer.schedule(mTimerTask, UP_LIVE_MSG_PER, UP_LIVE_MSG_PER);
        Log.i("LiveMsg", "---->start");
    }

    public void stopUploadMessage() {
        if (mTimer != null)
            mTimer.cancel();
        if (mTimerTask != null)
            mTimerTask.cancel();
        // Nulling both lets the next start build new objects; a second call finds both null and
        // only logs.
        mTimer = null;
        mTimerTask = null;
        Log.i("LiveMsg", "---->stop");
    }

    /**
     * Builds one report from the recorder's cumulative counters, turning them into per-interval
     * values by subtracting the totals saved at the previous tick and then storing the new totals.
     */
    private void upLiveQuality() {
        try {
            LiveStreamStatus status = liveRecorderManager.getLiveStreamStatus();
            int netType = 4; //1：3g 2：4g 3：wifi 4：其他
            if(NetworkUtils.getNetworkType() == NetworkUtils.NetType.G3){
                netType = 1;
            }else if(NetworkUtils.getNetworkType() == NetworkUtils.NetType.G4){
                netType = 2;
            }else if(NetworkUtils.getNetworkType() == NetworkUtils.NetType.Wifi){
                netType = 3;
            }
            String encode = "";//编码
            try {
                encode = URLEncoder.encode(mLiveUrl, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            String diviceMesg = Build.VERSION.RELEASE;//版本号

            long nowVData = status.getVideoData();
            long nowAData = status.getAudioData();
            // Bitrates are in kbit/s over the period: byte delta x 8 / (1024 x seconds). For
            // example, 1,280,000 new video bytes in 10 s gives 10,240,000 / 10,240 = 1000 for vb,
            // and ss adds the audio bytes.
            float ssFl = (nowAData - lastAData + nowVData - lastVData) * 8  / (1024F * (UP_LIVE_MSG_PER / 1000f));
            String ss = (int) ssFl + "";
            float vbFl = (nowVData - lastVData) * 8  / (1024F * (UP_LIVE_MSG_PER / 1000f));
            String vb = (int) vbFl + "";
            float abFl = (nowAData - lastAData) * 8  / (1024F * (UP_LIVE_MSG_PER / 1000f));
            String ab = (int) abFl + "";
            lastVData = nowVData;
            lastAData = nowAData;

            // fe sums the frame, buffer and dropped counts, so it covers every frame handled in
            // the interval; fs counts only the frame count's change and r only the dropped frames.
            long nowFE = status.getVideoFrameCount() + status.getVideoBufferCount() + status.getVideoDroppedFrameCount();
            String fe = (nowFE - lastFE) + "";
            lastFE = nowFE;

            long nowFS = status.getVideoFrameCount();
            String fs = (nowFS - lastFS) + "";
            lastFS = nowFS;

            long nowDropFC = status.getVideoDroppedFrameCount();
            String r = (nowDropFC - lastDropFC) + "";

            lastDropFC = nowDropFC;

            Map<String, String> body = new HashMap<String, String>();
            body.put("e", mLiveStadus + "");
            body.put("pl", encode);
            body.put("vr", videoResolution);
            body.put("vb", vb);
            body.put("as", audioSampleRate);
            body.put("ah", audioChannels);
            body.put("ab", ab);
            body.put("vs", videoSize);
            body.put("ss", ss);
            body.put("vc", videoCodec);
            body.put("ac", audioCodec);
            body.put("ff", streamFormat);
            body.put("et", eventType);
            body.put("fe", fe);
            body.put("bc", status.getVideoBufferCount() + "");
            body.put("d", status.getVideoDelay() + "");
            body.put("cv", "20160428");
            body.put("r", r);
            body.put("fs", fs);
            // Elapsed seconds; for example, tick 3 with a 10000 ms period gives 30.
            body.put("t", upLoadCount * UP_LIVE_MSG_PER / 1000 + "");
            body.put("uid", mAuid);
            body.put("n", netType + "");
            body.put("v", PackageUtil.getAppVersionName(mContext) + "." + PackageUtil.getAppVersionCode(mContext));
            body.put("o", diviceMesg);
            body.put("p","3");
            body.put("c", DeviceInfoUtil.getCpuUsedMsg()+"");
            body.put("y", UP_LIVE_MSG_PER / 1000 + "");
            body.put(MEMORY, DeviceInfoUtil.getAppMemory(MaxApplication.getAppContext()) + ""); //当前包
            body.put(SURPLUS_MEMORY, DeviceInfoUtil.getAvailMemory(MaxApplication.getAppContext()) + ""); //空闲内存

            // A missing ip is sent as an empty value and a missing speed as 0, so both keys are
            // always present.
            if(StringUtil.isNullorEmpty(ip)){
                body.put(PUSH_IP, "");
            }else{
                body.put(PUSH_IP, ip);
            }

            if(StringUtil.isNullorEmpty(uploadSpeed)){
                body.put(UPLOAD_SPEED, "0");
            }else{
                body.put(UPLOAD_SPEED, uploadSpeed);
            }
            Log.i("LIveMessage", body.toString());
            Log.i("cpu", "" + DeviceInfoUtil.getCpuUsedMsg());
            get(UP_LIVE_QUALITY,body);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * 计算掉帧率，掉帧过多时触发重连
     */
    private void doDropCount() {
        // Must run before upLiveQuality on each tick, because it reads lastFE and lastDropFC as
        // the previous tick's totals; after upLiveQuality they would equal the current totals and
        // the rate would be 0.
        LiveStreamStatus status = liveRecorderManager.getLiveStreamStatus();
        //frameCount+bufferCount+dropCount
        long nowF = status.getVideoFrameCount() + status.getVideoBufferCount() + status.getVideoDroppedFrameCount();

        long declareF = nowF - lastFE ;
        long nowDropCount = status.getVideoDroppedFrameCount();
        long dropCountPer = nowDropCount - lastDropFC;

        // Drop rate in percent for this interval: 60 dropped out of 100 handled frames gives
        // 100*60/100 = 60, a high-loss tick. With no frames handled the rate is 0.
        float dropPer = declareF != 0 ? 100 * dropCountPer/declareF : 0;

        if (dropPer >= 50)
        {
            dropCount++;
        }
        Log.i("Reconnect", "dropPer--->" + dropPer);

        // After a reconnect, detection stays off until more than 60 ticks have passed, then
        // restarts with a new window and a zero count.
        if (!isCanReConnect && (upLoadCount - lastPr > MAX_NO_RECONNECT_PR)) {
            isCanReConnect = true;
            lastPr = upLoadCount;
            dropCount = 0;
            Log.i("Reconnect", "开启重连--》" + dropPer);
        }
        if (isCanReConnect) {
            // More than 5 high-loss ticks within 12 ticks of the window start trigger a reconnect
            // and a toast on the activity's UI thread; detection is then turned off and the window
            // restarted.
            if (dropCount > MAX_DROPCOUNT_PR && (upLoadCount - lastPr <= MAX_RECONNECT_PR)) {
                mStarLiveFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mStarLiveFragment.reConnect();
                        Toast.makeText(MaxApplication.getAppContext(),R.string.look_ip,Toast.LENGTH_LONG).show();
                    }
                });
                isCanReConnect = false;
                dropCount = 0;
                lastPr = upLoadCount;
                Log.i("Reconnect", "开始重连--》" + (upLoadCount - lastPr));
            } else if (upLoadCount - lastPr > MAX_RECONNECT_PR) {
                lastPr = upLoadCount;
                dropCount = 0;
                Log.i("Reconnect", "没有重连--》" + (upLoadCount - lastPr));

            }
        }
    }

    /**
     * 上传服务器返回的字段
     */
    public void upServerMsg(String st,String h){
        // Sends st (URL-encoded, or raw if encoding throws) and h, with the same device fields as
        // the quality report, to the server-message endpoint. It relies on startUploadMessage
        // having set mContext and mAuid.
        try {
            String encode = st;//编码
            try {
                encode = URLEncoder.encode(st, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            int netType = 4; //1：3g 2：4g 3：wifi 4：其他
            if(NetworkUtils.getNetworkType() == NetworkUtils.NetType.G3){
                netType = 1;
            }else if(NetworkUtils.getNetworkType() == NetworkUtils.NetType.G4){
                netType = 2;
            }else if(NetworkUtils.getNetworkType() == NetworkUtils.NetType.Wifi){
                netType = 3;
            }

            String diviceMesg = Build.VERSION.RELEASE;//版本号
            Map<String, String> body = new HashMap<String, String>();
            body.put("st", encode);
            body.put("h", h);
            body.put("t", upLoadCount * UP_LIVE_MSG_PER / 1000 + "");
            body.put("uid", mAuid);
            body.put("n", netType + "");
            body.put("v", PackageUtil.getAppVersionName(mContext) + "." + PackageUtil.getAppVersionCode(mContext));
            body.put("o", diviceMesg);
            body.put("p","3");
            body.put("c", DeviceInfoUtil.getCpuUsedMsg()+"");
            body.put("y", UP_LIVE_MSG_PER / 1000 + "");
            Log.i("ServerMessage", body.toString());
            get(UP_SERVER_MSG,body);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }


    /**
     * Turns reconnect detection back on with an empty window and a zero high-loss count.
     */
    public void resetReconnectParams() {
        lastPr = 0;
        isCanReConnect = true;
        dropCount = 0;
    }

    // 发送质量监控消息
    private class MyTimerTask extends TimerTask{

        @Override
        public void run() {
            // The counter is raised before both steps, so the reconnect window and the t field see
            // the current tick.
            upLoadCount++;
            doDropCount();
            upLiveQuality();
        }
    }

    @Override
    public boolean get(String url, Map<String, String> param) {
        // Built on the first report with the context from startUploadMessage; replies come back to
        // this object's callbacks.
        if(mHttp == null){
            mHttp = new HttpUtils(mContext, this);
        }
        return mHttp.get(url,param);
    }

    @Override
    public boolean post(String url, Map<String, String> param) {
        return false;
    }

    @Override
    public Object asyncExecute(String url, ResultModel resultModel) {
        return null;
    }

    @Override
    public void onError(String url, Exception e) {

    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) throws JSONException, RemoteException {
        // Replies to both report URLs are ignored, on success and on failure alike.
        if (UP_LIVE_QUALITY.equals(url)) {
            return;
        }
        if (UP_SERVER_MSG.equals(url)) {
            return;
        }
    }

    @Override
    public void onFailure(String url, ResultModel resultModel){
        if (UP_LIVE_QUALITY.equals(url)) {
            return;
        }
        if (UP_SERVER_MSG.equals(url)) {
            return;
        }
    }
}
