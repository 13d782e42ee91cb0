/*
 * Runs a camera preview and pushes it as a live FLV stream, choosing the push address through a
 * network probe. A domain is resolved and the resolved IPs are speed-tested. The fastest IP, or an
 * empty string when any step fails, is posted to the server, whose reply supplies mPlayUrl, and a
 * handler message then builds the recorder with video and audio streams fed from the camera
 * client. Recorder status callbacks drive recovery: errors schedule reconnects with a delay that
 * grows by 3000 ms per attempt, a closed status releases the recorder and restarts it when a
 * reconnect is pending, and an auth failure reruns the whole probe.
 */
package com.rallerel.mglive.ui.live;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.duanqu.qupai.IpInfo;
import com.duanqu.qupai.android.camera.CameraClient;
import com.duanqu.qupai.android.camera.CameraSurfaceController;
import com.duanqu.qupai.android.camera.SessionRequest;
import com.duanqu.qupai.live.LiveAudioStream;
import com.duanqu.qupai.live.LiveRecorderManager;
import com.duanqu.qupai.live.LiveVideoStream;
import com.duanqu.qupai.render.BeautifierNode;
import com.duanqu.qupai.render.BlurNode;
import com.duanqu.qupai.render.CameraNode;
import com.duanqu.qupai.render.RendererClient;
import com.duanqu.qupai.render.RendererProcessor;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseFragment;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.common.MaxApplication;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.StarLiveDataModel;
import com.rallerel.mglive.data.config.ConfigModel;
import com.rallerel.mglive.ui.live.liveinterface.OnStarLiveCallBack;
import com.rallerel.mglive.utils.ConnectionSpeedDetectUtil;
import com.rallerel.mglive.utils.L;
import com.rallerel.mglive.utils.LiveMessageUploadMannager;
import com.rallerel.mglive.utils.MathUtil;
import com.rallerel.mglive.utils.StringUtil;
import com.rallerel.mglive.utils.Toast;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StarLiveFragment extends BaseFragment implements
        LiveRecorderManager.OnStatusCallback, ConnectionSpeedDetectUtil.onCSDUtilCallBack, LiveRecorderManager.OnNetWorkBusyListener, Serializable {

    /**
     * Host name resolved by startTestUpSpeed; its IPs are the ones detectSucceed ranks.
     */
    private final static String LIVE_UP_DOMAIL = "stream-push.example";
    /**
     * Payload length handed to detectSpeed for each probed IP.
     */
    private static final int PKG_LEN = 838860;

    //消息
    private final int WHAT_START_RECORDER = 0;
    /**
     * Message codes for mHandler: 0 starts the recorder on mPlayUrl, 1 grows the back-off and then
     * reconnects or releases.
     */
    private final int WHAT_RECONNECT_RECORDER = 1;
    /**
     * Grace period in milliseconds after the last onResume; stream errors inside it are still
     * retried but not reported through onStarLiveError.
     */
    private final int INIT_TIME = 8000;

    /**
     * Read only in init, so setCamera must run before onCreateView to change the initial facing;
     * later switches go through changeCamera.
     */
    private boolean mIsFrontCamera = true;


    private SurfaceView mSurfaceView;
    /**
     * Set when the preview surface is created and cleared when it is destroyed, so it is null
     * whenever no surface exists; resume and pause check for that.
     */
    private CameraSurfaceController _SurfaceControl;
    private CameraClient _Client;
    private GestureDetector mDetector;
    private ScaleGestureDetector mScaleDetector;
    /**
     * True between onPause and the next onResume, which then asks the server for a fresh push
     * address.
     */
    private boolean mIsPause = false;
    /**
     * Non-null from startRecorder until a closed status, an auth failure or the reconnect handler
     * releases it; startRecorder builds nothing new while it is set.
     */
    private LiveRecorderManager mLiveRecorder;
    private LiveVideoStream mVideoStream;
    private LiveAudioStream mAudioStream;
    private ConnectionSpeedDetectUtil mCSDUtil;
    private RendererClient mRendererClient;
    private RendererProcessor mProcessor;
    private CameraNode mCameraNode;
    private BeautifierNode mBeautifierNode;
    private BlurNode mBlurInNode;
    private BlurNode mBlurOutNode;

    private String mUid;
    /**
     * Measured upload speed as a string, handed to the upload manager together with the fastest
     * IP.
     */
    private String mUpV;
    private int mPort;
    /**
     * Fastest IP from the last successful speed test; sent again on resume so the server can issue
     * a new push address for it.
     */
    private String mFastIp;
    /**
     * Set by startRecorder and cleared by stopRecorder; it gates stopping, the encoder restart in
     * changeCamera and the handler's choice between reconnect and release.
     */
    private boolean mIsRecording;
    private int mFPS;
    /**
     * Holds the value from getVideoBitRate (default 800000) and is the third argument to the video
     * stream init; mMinFrameRate and mMaxFrameRate form the bit rate range given to that stream.
     */
    private int mFrameRate;
    private int mAudioRate;
    private int mSampleRate;
    private int mMinFrameRate;
    private int mMaxFrameRate;
    private int mIFrameInterval;
    /**
     * Push URL from the last successful server reply; empty until then.
     */
    private String mPlayUrl;
    private StarLiveDataModel mStarLiveModel;
    private OnStarLiveCallBack mCallBack;
    /**
     * Tracks whether the blur and beautifier nodes are in the render chain; init turns it on every
     * time the view is created.
     */
    private boolean mIsBautyOn;

    /**
     * False while a probe is in flight; onResume shows the lookup toast until a server reply or
     * failure sets it.
     */
    private boolean mIsTestSpDone = false;
    /**
     * Set at the end of init; onSucceed schedules a start only once it is true, and a reply that
     * came earlier is picked up by the delayed start in onCreateView through mPlayUrl.
     */
    private boolean mIsInitDone = false;
    /**
     * Set by reConnect; cleared once the closed status has restarted the recorder, or when the
     * address request fails.
     */
    private boolean mIsInReconect = false;
    /**
     * Time of the last onResume, compared with INIT_TIME before reporting errors.
     */
    private long mInTime;
    /**
     * Delay in milliseconds for the next reconnect message; reset to 0 when a connection is
     * established.
     */
    private long mDelayTiem;

    private final float mMaxZoomLevel = 3.0f;

    /**
     * 设置推流数据
     * @param model
     */
    public void setmStarLiveModel(StarLiveDataModel model) {
        mStarLiveModel = model;
    }

    /**
     * 用户ID
     * @param uid
     */
    public void setmUid(String uid) {
        mUid = uid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.fragment_star_live, null);
        mSurfaceView = (SurfaceView) v.findViewById(R.id.sfv_star_live);
        // init must come before the delayed start because startRecorder reads the camera client
        // and the rate fields that init fills.
        init();
        //延迟start
        if(!StringUtil.isNullorEmpty(mPlayUrl)) {
            // When a push URL is already known, preview and recording start after 1000 ms instead
            // of waiting for a new probe.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resume();
                    startRecorder(mPlayUrl);
                }
            }, 1000);
        }
        return v;
    }

    /**
     * init
     */
    private void init() {
        // An existing detector is reused; both timeouts stay 0 when no config is loaded.
        if (mCSDUtil == null) {
            int timeOutConnection = 0;
            int timeOut = 0;
            ConfigModel cModel = MaxApplication.getApp().getConfigModel();
            if (cModel != null) {
                timeOutConnection = cModel.getParseDomainTime();
                timeOut = cModel.getTestIpTime();
            }
            mCSDUtil = new ConnectionSpeedDetectUtil(this, timeOut, timeOutConnection);
        }
        // The camera binds to the surface in the holder callback once the surface exists, not
        // here.
        mSurfaceView.getHolder().addCallback(_CameraSurfaceCallback);
        this.mDetector = new GestureDetector(mSurfaceView.getContext(), mGestureListener);
        this.mScaleDetector = new ScaleGestureDetector(mSurfaceView.getContext(), mScaleGestureListener);

        // Facing 1 is used for the front camera and 0 for the back, picked from mIsFrontCamera.
        _Client = new CameraClient();
        if (mIsFrontCamera) {
            _Client.setCameraFacing(1);
        } else {
            _Client.setCameraFacing(0);
        }
        //设置推流端分辨率
        _Client.setContentSize(384, 640);
        // The 384x640 size set just above is also given to the video stream and reported to the
        // upload manager, so these places must change together.
        _Client.setCallback(mCameraClientCallback);
        mIsBautyOn = true;
        // _Client must already exist because initRenderer registers the render processor on it.
        initRenderer(getActivity().getAssets());
        // Runs after any setPushParams call, since it only fills fields that are still 0.
        initConfig();
        mIsInitDone = true;
    }

    /**
     * 获取配置
     */
    private void initConfig() {
        // Each setting is filled only when still 0: a positive config value wins, otherwise a
        // default applies. Example: with no config, mFPS becomes 30 and mIFrameInterval 2; if
        // setPushParams(15, ...) ran first, mFPS stays 15.
        ConfigModel cModel = MaxApplication.getApp().getConfigModel();
        if(mFPS == 0) {
            if(cModel != null && cModel.getVideoFPS() > 0)
                this.mFPS = cModel.getVideoFPS();
            else
                this.mFPS = 30;
        }
        if(mFrameRate == 0) {
            if(cModel != null && cModel.getVideoBitRate() > 0)
                this.mFrameRate = cModel.getVideoBitRate();
            else
                this.mFrameRate = 800000;
        }
        if(mAudioRate == 0) {
            if(cModel != null && cModel.getAudioBitRate() > 0)
                this.mAudioRate = cModel.getAudioBitRate();
            else
                this.mAudioRate = 32000;
        }
        if(mSampleRate == 0) {
            if(cModel != null && cModel.getAudioSampleRate() > 0)
                this.mSampleRate = cModel.getAudioSampleRate();
            else
                this.mSampleRate = 44100;
        }
        if(mMinFrameRate == 0) {
            if(cModel != null && cModel.getMinVideoBitRate() > 0)
                this.mMinFrameRate = cModel.getMinVideoBitRate();
            else
                this.mMinFrameRate = 400000;
        }
        if(mMaxFrameRate == 0) {
            if(cModel != null && cModel.getMaxVideoBitRate() > 0)
                this.mMaxFrameRate = cModel.getMaxVideoBitRate();
            else
                this.mMaxFrameRate = 1000000;
        }
        if(mIFrameInterval == 0) {
            if(cModel != null && cModel.getiFrameInterval() > 0)
                this.mIFrameInterval = cModel.getiFrameInterval();
            else
                this.mIFrameInterval = 2;
        }
    }

    /**
     * 初始化render
     * @param am
     */
    public void initRenderer(AssetManager am) {
        // Builds a node graph: blur-in reads the camera node, blur-out reads blur-in, and the
        // beautifier reads both camera and blur-out. Only the camera node is added to the client
        // here; switchBeauty adds or removes the other three.
        mRendererClient = new RendererClient();
        mProcessor = new RendererProcessor(mRendererClient, am);

        mCameraNode = new CameraNode();
        mCameraNode.setShaderCache(mProcessor.getCache());
        mRendererClient.addNode(mCameraNode);

        mBlurInNode = new BlurNode(1, 1);
        mBlurInNode.setShaderCache(mProcessor.getCache());
        mBlurInNode.addRelyNode(mCameraNode);

        mBlurOutNode = new BlurNode(-1, 1);
        mBlurOutNode.setShaderCache(mProcessor.getCache());
        mBlurOutNode.addRelyNode(mBlurInNode);

        mBeautifierNode = new BeautifierNode(am);
        mBeautifierNode.setShaderCache(mProcessor.getCache());
        mBeautifierNode.addRelyNode(mCameraNode);
        mBeautifierNode.addRelyNode(mBlurOutNode);

        // Routes camera frames into the render processor.
        _Client.setRendererCallback(mProcessor);
        // init sets mIsBautyOn before this call, so the chain starts with beauty on.
        switchBeauty(mIsBautyOn);
    }

    /**
     * 开关美颜
     * @param on
     */
    public void switchBeauty(boolean on) {
        // On adds the nodes in dependency order, resetting both blur radii to 4, and commits; off
        // removes them in reverse order. Either path needs initRenderer to have created the nodes.
        if (on) {
            mBlurInNode.setBlurRadius(4);
            mBlurOutNode.setBlurRadius(4);

            mRendererClient.addNode(mBlurInNode);
            mRendererClient.addNode(mBlurOutNode);
            mRendererClient.addNode(mBeautifierNode);
            mRendererClient.commit();
        } else {
            mRendererClient.removeNode(mBeautifierNode);
            mRendererClient.removeNode(mBlurOutNode);
            mRendererClient.removeNode(mBlurInNode);
            mRendererClient.commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the INIT_TIME grace window.
        this.mInTime = System.currentTimeMillis();
        // Returning from pause, where the recorder was stopped: a new address is requested with
        // the last fastest IP, which is null if no probe has succeeded.
        if (mIsPause) {
            updateStarLiveUrl(mFastIp);
        }
        this.mIsPause = false;
        if (!mIsTestSpDone) {
            Toast.makeText(getActivity(), R.string.look_ip, Toast.LENGTH_SHORT).show();
        }
        resume();
    }

    /**
     * 恢复预览
     */
    public void resume() {
        // Needs _Client from init; the surface is shown only if one exists.
        _Client.startPreview();
        if (_SurfaceControl != null) {
            _SurfaceControl.setVisible(true);
        }
    }

    @Override
    public void onPause() {
        // The flag is set before stopping so the next onResume requests a new address.
        mIsPause = true;
        stopRecorder();
        pause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the upload manager's reconnect state when the view goes away.
        LiveMessageUploadMannager.getInstance().resetReconnectParams();
    }

    /**
     * Reverse of resume: the surface is hidden first, then the preview stops.
     */
    public void pause() {
        if (_SurfaceControl != null) {
            _SurfaceControl.setVisible(false);
        }
        _Client.stopPreview();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 开始推流
     * @param url
     */
    private synchronized void startRecorder(String url) {
        // Does nothing when a recorder object still exists, recording is on, or url is empty; both
        // the delayed start and the handler call it, and it shares a lock with stopRecorder.
        if (mLiveRecorder == null && !mIsRecording && !StringUtil.isNullorEmpty(url)) {
            mLiveRecorder = new LiveRecorderManager();
            mLiveRecorder.init(url, "flv");
            mLiveRecorder.setNetworkThreshHold(90);

            mVideoStream = mLiveRecorder.addVideoStream();
            // Uses the fields filled by initConfig or setPushParams; mirroring follows the current
            // facing.
            mVideoStream.init(384, 640, mFrameRate, mFPS, mIFrameInterval);
            mVideoStream.setInput(_Client);
            mVideoStream.setMirrored(_Client.isFrontCamera());
            mVideoStream.setBitRateRange(mMinFrameRate, mMaxFrameRate);

            mAudioStream = mLiveRecorder.addAudioStream();
            mAudioStream.init(mSampleRate, mAudioRate);
            mLiveRecorder.setOnStatusCallback(this);
            mLiveRecorder.setOnNetWorkBusyListener(this);
            // From here status changes arrive in onNetworkStatusChange.
            mLiveRecorder.start();

            mIsRecording = true;
            Toast.makeText(getActivity(), R.string.push_start, Toast.LENGTH_SHORT).show();
            Log.i(TAG, "playUrl-->" + url);

            // The upload manager receives this fragment, the stream attributes, the user, URL,
            // fastest IP, measured speed and the recorder.
            LiveMessageUploadMannager.getInstance().setStarFragment(this);
            LiveMessageUploadMannager.getInstance().setAttr(mFPS + "", mSampleRate + "", "1", "384x640");
            LiveMessageUploadMannager.getInstance().startUploadMessage(getActivity(), mUid, url, mFastIp, mUpV, mLiveRecorder);
        }
    }

    /**
     * 停止推流
     */
    public synchronized void stopRecorder() {
        // Only stops; the recorder object stays in mLiveRecorder until a closed status or the
        // reconnect handler releases it.
        if (mIsRecording) {
            mLiveRecorder.stop();
            mIsRecording = false;
            LiveMessageUploadMannager.getInstance().stopUploadMessage();
        }
    }

    /**
     * 设置推流参数
     * @param fps
     * @param frameRate
     * @param minFrameRate
     * @param maxFrameRate
     * @param iFrameInterval
     * @param audioRate
     * @param sampleRate
     */
    public void setPushParams(int fps, int frameRate, int minFrameRate, int maxFrameRate, int iFrameInterval, int audioRate, int sampleRate) {
        // Values only take effect when initConfig and startRecorder run later; a 0 is replaced by
        // config or default, and a recorder that is already running is not changed.
        this.mFPS = fps;
        this.mFrameRate = frameRate;
        this.mMinFrameRate = minFrameRate;
        this.mMaxFrameRate = maxFrameRate;
        this.mAudioRate = audioRate;
        this.mSampleRate = sampleRate;
        this.mIFrameInterval = iFrameInterval;
    }

    /**
     * 开始测速
     */
    public void startTestUpSpeed() {
        // Clears the done flag so onResume shows the lookup toast again; the flow continues in
        // resolveSucceed or a failure callback.
        mIsTestSpDone = false;
        if (mCSDUtil == null) {
            int timeOutConnection = 0;
            int timeOut = 0;
            ConfigModel cModel = MaxApplication.getApp().getConfigModel();
            if (cModel != null) {
                timeOutConnection = cModel.getParseDomainTime();
                timeOut = cModel.getTestIpTime();
            }
            mCSDUtil = new ConnectionSpeedDetectUtil(this, timeOut, timeOutConnection);
        }
        mCSDUtil.resolveDomain(LIVE_UP_DOMAIL);
    }

    /**
     * 重新连接
     */
    public void reConnect() {
        // The flag makes onSucceed stop the current recorder instead of scheduling a start; the
        // closed status then restarts it on the new URL.
        this.mIsInReconect = true;
        startTestUpSpeed();
    }

    /**
     * 手机切换前后Camera
     * @param isFront
     */
    public void setCamera(boolean isFront) {
        mIsFrontCamera = isFront;
    }

    /**
     * 是否前置摄像头
     * @return
     */
    public boolean issFrontCamera() {
        // Returns false when no client exists yet.
        if (_Client != null) {
            return _Client.isFrontCamera();
        }
        return false;
    }

    public void changeCamera() {
        if (_Client != null) {
        	// The toast is chosen from the facing before the switch.
        	if(_Client.isFrontCamera()) {
                Toast.makeText(getContext(), getString(R.string.star_live_camera_back), Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(getContext(), getString(R.string.star_live_camera_front), Toast.LENGTH_SHORT).show();
            }
            // With no session nothing switches, though the toast is already shown. When recording,
            // the encoder is stopped around the switch and mirroring follows the new facing before
            // it restarts.
            if (_Client != null && _Client.hasSession()) {
                if (mIsRecording) {
                    mVideoStream.stopMediaCodec();
                }
                _Client.nextCamera();
                if (mIsRecording) {
                    mVideoStream.setMirrored(_Client.isFrontCamera());
                    mVideoStream.startMediaCodec();
                }
            }
            
        }


    }

    public void changeBeauty() {
        // The toast names the state being entered; then the flag flips and the chain is rebuilt.
        if (mIsBautyOn) {
            Toast.makeText(getContext(), getString(R.string.star_live_beauty_closed), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), getString(R.string.star_live_beauty_opened), Toast.LENGTH_SHORT).show();
        }
        mIsBautyOn = !mIsBautyOn;
        switchBeauty(mIsBautyOn);
    }

    public void changeFlashModel() {
        if (_Client != null) {
            // The toast is chosen from the light state before turnLight toggles it.
            if (!_Client.isLightOn()) {
                Toast.makeText(getContext(), getString(R.string.star_live_flashlight_closed), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), getString(R.string.star_live_flashlight_opened), Toast.LENGTH_SHORT).show();
            }
            _Client.turnLight();
        }
    }

    /**
     * The host must forward touch events here; each event goes to both detectors.
     */
    public void onTouched(MotionEvent motionEvent) {
        this.mDetector.onTouchEvent(motionEvent);
        this.mScaleDetector.onTouchEvent(motionEvent);
    }

    public void setOnStarLiveCallBack(OnStarLiveCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public void resolveSucceed(String domain, List<IpInfo> ips, int port) {
    	// Every resolved IP is probed with a PKG_LEN payload; the result comes back in
    	// detectSucceed, detectFailure or onTimeout.
    	mPort = port;
    	mCSDUtil.detectSpeed(ips, PKG_LEN);
    	L.d(TAG, "resolveSucced :  " + ips);
    }

    @Override
    public void resolveFailure() {
        // A failed resolution still requests a push address, with an empty ip, so the flow reaches
        // onSucceed or onFailure.
        updateStarLiveUrl("");
    	L.d(TAG, "resolveFailure :  ");
    }

    @Override
    public void detectSucceed(Map<String, Long> speedMap, String fastestHost, String slowestHost, int port) {
    	Set<String> keys = speedMap.keySet();
    	for(String key : keys) {
    		Long value = speedMap.get(key);
    		L.d(TAG, "========ip : "+key +"  "+ value);
    	}
    	L.d(TAG, "fastest :  " + fastestHost);
    	L.d(TAG, "slowest :  " + slowestHost);
    	// 测速包大小(KB)除以最快IP的耗时(秒)
    	float fastS = speedMap.get(fastestHost).longValue() / 1000.0f;
    	int fastV = (int) (819.1992f / fastS);
    	L.d(TAG, "fastV :  " + fastV);
        // The fastest IP and speed are kept for the upload manager and for the request on resume.
        this.mFastIp = fastestHost;
        mUpV = "" + fastV;
        updateStarLiveUrl(mFastIp);
    }

    @Override
    public void onTimeout() {
    	// A timed-out probe also falls back to requesting an address with an empty ip.
    	updateStarLiveUrl("");
        Log.i(TAG, "timeout--->");

    }

    @Override
    public void detectFailure() {
    	// Same empty-ip fallback as the other failure paths.
    	updateStarLiveUrl("");
    }

    @Override
    public void onNetworkStatusChange(int event) {
        // Status 2 resets the back-off and reports the start; 1 marks connecting; 4 handles a
        // closed stream; the auth code reruns the probe; the listed error codes and any other
        // value schedule a reconnect.
        switch(event) {
            case 2:
                LiveMessageUploadMannager.getInstance().setmLiveStadus(0);
                mDelayTiem = 0;
                if (mCallBack != null){
                    mCallBack.onStarLiveStart();
                }
                L.d(TAG,"Live stream connection is established!");
                break;
            case 1:
                L.d(TAG,"Start live stream connection!");
                LiveMessageUploadMannager.getInstance().setmLiveStadus(2);
                break;
            case 4:
                LiveMessageUploadMannager.getInstance().setmLiveStadus(4);
                L.d(TAG,"Live stream connection is closed!");
                // Releasing and nulling let startRecorder build a new recorder; with a reconnect
                // pending, the restart uses mPlayUrl from the latest reply.
                mLiveRecorder.release();
                mLiveRecorder = null;
                if (mIsInReconect) {
                    startRecorder(mPlayUrl);
                    mIsInReconect = false;
                }
                break;
            case -1313558101:
                L.d(TAG,"Live stream connection auth failure!");
                LiveMessageUploadMannager.getInstance().setmLiveStadus(5);
                // The recorder is stopped, released and the probe rerun; with mIsInReconect false,
                // the next reply schedules a fresh start on the new URL.
                stopRecorder();
                mLiveRecorder.release();
                mLiveRecorder = null;
                if (mCallBack!= null){
                    mCallBack.onAuthFailure();
                }
                startTestUpSpeed();
                break;
            case -110:
            case -101:
            case -32:
            case -22:
            case -12:
            case -5:
                // Errors within INIT_TIME of onResume are not reported. Example: the first error
                // schedules a reconnect at 0 ms and the handler raises the delay to 3000, the
                // second waits 3000 and raises it to 6000, until status 2 resets it.
                LiveMessageUploadMannager.getInstance().setmLiveStadus(3);
                long currTime = System.currentTimeMillis();
                if(mCallBack!= null &&currTime - mInTime > INIT_TIME){
                    mCallBack.onStarLiveError();
                }
                L.d(TAG,"Live stream connection error-->" + event);
                mHandler.sendEmptyMessageDelayed(WHAT_RECONNECT_RECORDER, mDelayTiem);
                break;
            default:
                // Unknown codes are handled like errors but recorded as state 2001.
                LiveMessageUploadMannager.getInstance().setmLiveStadus(2001);
                long currTime2 = System.currentTimeMillis();
                if(mCallBack!= null &&currTime2 - mInTime > INIT_TIME){
                    mCallBack.onStarLiveError();
                }
                mHandler.sendEmptyMessageDelayed(WHAT_RECONNECT_RECORDER, mDelayTiem);
                L.d(TAG,"Unexpected status code-->" + event);
                break;
        }
    }

    @Override
    public void onNetWorkBusy() {

    }

    /**
     * 获取推流端地址
     * @param ip
     */
    private void updateStarLiveUrl(String ip) {
        String nickName;
        String uId;

        // Uses the model from setmStarLiveModel or from the last reply, else the logged-in user
        // from the app.
        if (mStarLiveModel != null) {
            uId = mStarLiveModel.getUid();
            nickName = mStarLiveModel.getNickName();
        } else {
            nickName = MaxApplication.getInstance().getUserInfo().getNickName();
            uId = MaxApplication.getInstance().getUid();
        }

        Map<String, String> params = new FormEncodingBuilderEx()
                .add("uid", uId)
                .add("nickName", nickName)
                .add("ip", ip)
                .build();

        // The reply is parsed in asyncExecute and handled in onSucceed or onFailure, which match
        // on this URL.
        this.post(BuildConfig.URL_APPLY_LIVE_SHOW, params);
    }

    @Override
    public Object asyncExecute(String url, ResultModel resultModel) {
        // The data field is parsed into a StarLiveDataModel, which onSucceed reads back as the
        // data model; other URLs go to the base class.
        if (BuildConfig.URL_APPLY_LIVE_SHOW.equals(url)) {
            String data = resultModel.getData();
            return JSON.parseObject(data, StarLiveDataModel.class);
        }
        return super.asyncExecute(url, resultModel);
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) {
        super.onSucceed(url, resultModel);
        if (BuildConfig.URL_APPLY_LIVE_SHOW.equals(url)) {
            // The probe counts as done whether or not a URL came back.
            mIsTestSpDone = true;
            mStarLiveModel = (StarLiveDataModel) resultModel.getDataModel();
            mPlayUrl = mStarLiveModel.getPushUrl();
            Log.i(TAG, "URL--->" + mPlayUrl);
            // An empty push URL ends the session: reconnect cancelled, recorder stopped, the host
            // activity given status "7" and finished; the host must be a StarLiveActivity.
            if (StringUtil.isNullorEmpty(mPlayUrl)) {
                Toast.makeText(MaxApplication.getAppContext(), R.string.look_ip_faile, Toast.LENGTH_SHORT).show();
                mIsInReconect = false;
                stopRecorder();
                if(getActivity() != null){
                    ((StarLiveActivity)getActivity()).liveStatusNotify("7");
                    getActivity().finish();
                }
            } else {
                Log.i(TAG, "Init--->" + mIsInitDone);
                // Before init the start is skipped and onCreateView starts from mPlayUrl instead;
                // during a reconnect the recorder is only stopped here and restarted on the closed
                // status.
                if (mIsInitDone && !mIsInReconect) {
                    mHandler.sendEmptyMessage(WHAT_START_RECORDER);
                }
                if (mIsInReconect) {
                    stopRecorder();
                }
            }
        }
    }

    @Override
    public void onFailure(String url, ResultModel resultModel) {
        super.onFailure(url, resultModel);
        if (BuildConfig.URL_APPLY_LIVE_SHOW.equals(url)) {
            // A failed request ends the session the same way as an empty push URL.
            mIsTestSpDone = true;
            Toast.makeText(MaxApplication.getAppContext(), R.string.look_ip_faile, Toast.LENGTH_SHORT).show();
            mIsInReconect = false;
            stopRecorder();
            if(getActivity() != null){
                 ((StarLiveActivity)getActivity()).liveStatusNotify("7");
                 getActivity().finish();
            }
        }
    }

    /**
     * Made with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment; super.dispatchMessage runs before the switch.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case WHAT_START_RECORDER:
                    startRecorder(mPlayUrl);
                    break;
                case WHAT_RECONNECT_RECORDER:
                    // The delay grows before each reconnect, so the next error waits 3000 ms
                    // longer than this one.
                    if (mDelayTiem + 3000L < Long.MAX_VALUE) {
                        mDelayTiem += 3000L;
                    }
                    // A stopped recorder is released rather than reconnected, which lets a later
                    // startRecorder pass its null check. One that the closed status already
                    // released is left alone.
                    if (mIsRecording) {
                        mLiveRecorder.reconnect();
                    } else if (mLiveRecorder != null) {
                        mLiveRecorder.release();
                        mLiveRecorder = null;
                    }
                    break;
            }
        }
    };

    private CameraClient.Callback mCameraClientCallback = new CameraClient.Callback() {
        @Override
        public void onDeviceAttach(CameraClient client) {
            SessionRequest sreq = client.getSessionRequest();
            // On device attach, exposure compensation on the session request is set to a third of
            // the device maximum.
            sreq.mExposureCompensation = client.getCharacteristics().getMaxExposureCompensation() / 3;
        }

        @Override
        public void onSessionAttach(CameraClient client) {
            // Initial focus at the frame center in normalized coordinates.
            _Client.autoFocus(0.5f, 0.5f, _SurfaceControl);
        }

        @Override
        public void onCaptureUpdate(CameraClient client) {
        }

        @Override
        public void onSessionDetach(CameraClient client) {

        }

        @Override
        public void onDeviceDetach(CameraClient client) {

        }
    };

    private final SurfaceHolder.Callback _CameraSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Binds the preview to this holder; the returned controller is what resume, pause and
            // the gestures use.
            _SurfaceControl = _Client.addSurface(holder);
            _SurfaceControl.setVisible(true);
            _SurfaceControl.setDisplayMethod(96);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Preview resolution follows the surface size on every change.
            _SurfaceControl.setResolution(width, height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            _Client.removeSurface(holder);
            _SurfaceControl = null;
        }
    };

    /***
     * 手势事件监听器
     */
    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            // The tap becomes 0..1 fractions of the surface: a tap at (192, 320) on a 384x640
            // surface gives (0.5, 0.5), the same point as the initial focus.
            final float x = motionEvent.getX() / _SurfaceControl.getWidth();
            final float y = motionEvent.getY() / _SurfaceControl.getHeight();
            return _Client.autoFocus(x, y, _SurfaceControl);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };

    /**
     * 缩放手势事件
     */
    private ScaleGestureDetector.OnScaleGestureListener mScaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            // The current zoom ratio is multiplied by the gesture factor and clamped to
            // 1..mMaxZoomLevel; e.g. 2.5 × 1.4 = 3.5 becomes 3.0, and 0.8 becomes 1.
            float z = scaleGestureDetector.getScaleFactor() * _Client.zoomRatio;

            z = MathUtil.clamp(z, 1f, mMaxZoomLevel);
            _Client.setZoom(z, null);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            // Returning true lets the onScale events of this gesture follow.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {

        }
    };

}
