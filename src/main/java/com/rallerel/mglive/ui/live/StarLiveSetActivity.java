/*
 * Sets up a live broadcast before it starts. A device below Android 4.3 (JELLY_BEAN_MR2) gets a
 * toast and the screen closes. Otherwise it lays out the screen, wires the clicks, and runs a
 * front-camera preview with a beauty renderer on a SurfaceView. Pressing start posts the title,
 * uid and nickname to the apply-live URL. asyncExecute parses the reply into a StarLiveDataModel,
 * and onSucceed stores it and either opens StarLiveActivity at once or first launches the selected
 * share. Because onResume also tries the jump, resuming with a stored model, for example after a
 * share, moves on to StarLiveActivity.
 */
package com.rallerel.mglive.ui.live;

import android.content.Intent;
import android.hardware.Camera.CameraInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.duanqu.qupai.android.camera.CameraClient;
import com.duanqu.qupai.android.camera.CameraSurfaceController;
import com.duanqu.qupai.render.BeautyRenderer;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActivity;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.StarLiveDataModel;
import com.rallerel.mglive.data.login.UserInfoData;
import com.rallerel.mglive.utils.ShareUtil;
import com.rallerel.mglive.utils.Toast;

import java.util.Map;

import org.json.JSONException;

public class StarLiveSetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Null until the apply request succeeds; jumpToStarLive and share only act once it is set.
     */
    private StarLiveDataModel mStarLiveModel;
    /**
     * Static, so it outlives this activity. A new instance is made on each successful onCreate and
     * here is only used to call startTestUpSpeed.
     */
    public static StarLiveFragment mStarLiveFragment;
    private CameraClient mCameraClient;
    private EditText mEdtTitle; // 房间标题编辑
    private ShareUtil mShareUtil;
    /**
     * The share icon currently selected, or null for none; onSucceed uses it to decide between
     * sharing first and jumping straight to the live screen.
     */
    private View mSelectedIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On the old-OS branch nothing else is initialised, so mCameraClient and the views stay
        // null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Toast.makeText(this, getString(R.string.live_toast_system_os_version_old), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Stops the layout, including the camera surface, from resizing when the keyboard
            // opens for the title field.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            setContentView(R.layout.activity_star_live_set);
            // initView must run before initSurfaceView, which registers the callback on the
            // mSurfaceView found here.
            initView();
            initSurfaceView();
            mShareUtil = new ShareUtil(this);
            mStarLiveFragment = new StarLiveFragment();
            mStarLiveFragment.startTestUpSpeed();
        }
    }

    private SurfaceView mSurfaceView;

    private void initView() {
        mSurfaceView = (SurfaceView) findViewById(R.id.sfv_star_live_set);
        ImageView mIvQQ = (ImageView) findViewById(R.id.iv_star_live_set_share_qq);
        ImageView mIvQzone = (ImageView) findViewById(R.id.iv_star_live_set_share_qzone);
        ImageView mIvWx = (ImageView) findViewById(R.id.iv_star_live_set_share_wx);
        ImageView mIvMoments = (ImageView) findViewById(R.id.iv_star_live_set_share_moments);
        ImageView mIvSina = (ImageView) findViewById(R.id.iv_star_live_set_share_sina);
        ImageButton mIbtnClose = (ImageButton) findViewById(R.id.ibtn_star_live_set_close);
        mIbtnClose.setOnClickListener(this);
        ImageButton mIbtnCamera = (ImageButton) findViewById(R.id.ibtn_star_live_set_camera);
        mEdtTitle = (EditText) findViewById(R.id.edt_star_live_set_title);
        Button btnStart = (Button) findViewById(R.id.btn_star_live_set_start_live);
        btnStart.setOnClickListener(this);
        mIvQQ.setOnClickListener(this);
        mIvQzone.setOnClickListener(this);
        mIvWx.setOnClickListener(this);
        mIvMoments.setOnClickListener(this);
        mIvSina.setOnClickListener(this);
        mIbtnCamera.setOnClickListener(this);
    }

    // 初始化视频界面
    private void initSurfaceView() {
        mSurfaceView.getHolder().addCallback(_CameraSurfaceCallback);
        BeautyRenderer _Renderer = new BeautyRenderer(getAssets());
        mCameraClient = new CameraClient();
        mCameraClient.setRendererCallback(_Renderer);
        // Starts on the front camera; the camera button toggles from here using isFrontCamera.
        mCameraClient.setCameraFacing(CameraInfo.CAMERA_FACING_FRONT);
        mCameraClient.setContentSize(384, 640);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview restarts on every resume. The surface controller may not exist yet if the
        // surface has not been created, hence the null check.
        mCameraClient.startPreview();
        if (_SurfaceControl != null) {
            _SurfaceControl.setVisible(true);
        }
        jumpToStarLive();
    }

    /**
     * Passes the model, the current camera facing so the live screen can keep the same camera, and
     * a true type flag; finish drops this setup screen from the back stack.
     */
    private void jumpToStarLive() {
        if (mStarLiveModel != null) {
            Intent intent = new Intent(StarLiveSetActivity.this, StarLiveActivity.class);
            intent.putExtra(StarLiveActivity.JUMP_STAR_LIVE_MODEL, mStarLiveModel);
            intent.putExtra(StarLiveActivity.JUMP_STAR_LIVE_CAMERA, mCameraClient.isFrontCamera());
            intent.putExtra(StarLiveActivity.JUMP_STAR_LIVE_TYPE, true);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Mirrors onResume in reverse: hide the surface, then stop the preview.
        if (_SurfaceControl != null) {
            _SurfaceControl.setVisible(false);
        }
        mCameraClient.stopPreview();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mCameraClient is null when onCreate took the old-OS branch.
        if (mCameraClient != null) {
            mCameraClient.onDestroy();
        }
    }

    private final SurfaceHolder.Callback _CameraSurfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The controller exists only between surfaceCreated and surfaceDestroyed; onResume and
            // onPause null-check it for that reason.
            _SurfaceControl = mCameraClient.addSurface(holder);
            _SurfaceControl.setVisible(true);
            _SurfaceControl.setDisplayMethod(96);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Hands the surface's new pixel size to the controller so the preview fills it.
            _SurfaceControl.setResolution(width, height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            mCameraClient.removeSurface(holder);
            // Cleared so onResume and onPause skip a surface that no longer exists.
            _SurfaceControl = null;
        }
    };

    private CameraSurfaceController _SurfaceControl;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_star_live_set_close:
                finish();
                break;
            case R.id.ibtn_star_live_set_camera:
                if (mCameraClient != null) {
                    // The toast names the camera being switched to, so when the front camera is
                    // active the back-camera message shows, then nextCamera switches.
                    if (mCameraClient.isFrontCamera()) { // 当前是前置摄像头
                        Toast.makeText(getContext(), getString(R.string.star_live_camera_back), Toast.LENGTH_SHORT).show();
                    } else { // 当前是后置摄像头
                        Toast.makeText(getContext(), getString(R.string.star_live_camera_front), Toast.LENGTH_SHORT).show();
                    }
                    mCameraClient.nextCamera();
                }
                break;
            case R.id.iv_star_live_set_share_qq:
            case R.id.iv_star_live_set_share_qzone:
            case R.id.iv_star_live_set_share_wx:
            case R.id.iv_star_live_set_share_moments:
            case R.id.iv_star_live_set_share_sina:
                setShareItemView(v);
                break;
            case R.id.btn_star_live_set_start_live:
                // The title may be empty; the nickname falls back to "" when no user info is
                // available. The reply is handled in asyncExecute, onSucceed and onFailure.
                String title = mEdtTitle.getText().toString();
                UserInfoData userInfo = getUserInfo();
                String nickName = "";
                if (userInfo != null) {
                    nickName = userInfo.getNickName();
                }
                Map<String, String> body = new FormEncodingBuilderEx()
                        .add("title", title)
                        .add("uid", getUid())
                        .add("nickName", nickName)
                        .build();
                post(BuildConfig.URL_APPLY_LIVE_SHOW, body);
                break;
        }

    }

    // 设置分享效果
    private void setShareItemView(View v) {
        // Single-select toggle. Tapping QQ selects it; tapping WeChat then deselects QQ and
        // selects WeChat; tapping WeChat again leaves nothing selected.
        if (mSelectedIv == null) { // 刚开始没有被选中的view
            mSelectedIv = v;
            v.setSelected(true);
        } else if (mSelectedIv == v) { // 已经选中的和当前选择的view是同一个
            v.setSelected(false);
            mSelectedIv = null;
        } else { // 重新选择其他分享的
            mSelectedIv.setSelected(false);
            mSelectedIv = v;
            v.setSelected(true);
        }
    }

    // 分享到第三方
    private void share(View v) {
        // Runs only after a successful apply. The title comes from the nickname, the description
        // from a tag plus the room title, the link from the uid query parameter and the image from
        // the photo; the view id picks the platform.
        if (mStarLiveModel != null) {
            String title = mStarLiveModel.getNickName() + "正在直播，快来一起看~";
            String des = "#芒果直播#" + mStarLiveModel.getTitle();
            String linkUrl = "http://share.live.example/plive?auid=" + mStarLiveModel.getUid();
            String image = mStarLiveModel.getPhoto();

            switch (v.getId()) {
                case R.id.iv_star_live_set_share_qq:
                    mShareUtil.shareToQQ(title, des, linkUrl, image);
                    break;
                case R.id.iv_star_live_set_share_qzone:
                    mShareUtil.shareToQzone(title, des, linkUrl, image);
                    break;
                case R.id.iv_star_live_set_share_wx:
                    mShareUtil.shareToWX(title, des, linkUrl, image);
                    break;
                case R.id.iv_star_live_set_share_moments:
                    mShareUtil.shareToMoments(title, des, linkUrl, image);
                    break;
                case R.id.iv_star_live_set_share_sina:
                    mShareUtil.shareToSina(title, des, linkUrl, image);
                    break;
            }
        }
    }

    @Override
    public Object asyncExecute(String url, ResultModel rm) {
        // 直播房间申请成功返回的数据模型
        if (BuildConfig.URL_APPLY_LIVE_SHOW.equals(url)) {
            // onSucceed later casts rm.getDataModel() to this type.
            return JSON.parseObject(rm.getData(), StarLiveDataModel.class);
        }
        return super.asyncExecute(url, rm);
    }

    @Override
    public void onSucceed(String url, ResultModel rm) throws JSONException {
        super.onSucceed(url, rm);
        if (BuildConfig.URL_APPLY_LIVE_SHOW.equals(url)) {
            // Stored before branching so that either path, the immediate jump or the later
            // onResume, finds it.
            mStarLiveModel = (StarLiveDataModel) rm.getDataModel();
            if (mSelectedIv == null) { // 开启直播成功
                jumpToStarLive();
            } else { // 分享，跳转到页面，分享成功后再跳转
                share(mSelectedIv);
            }
        }
    }

    @Override
    public void onFailure(String url, ResultModel rm) {
        super.onFailure(url, rm);
        if (BuildConfig.URL_APPLY_LIVE_SHOW.equals(url)) {
            // Shows the server's message; mStarLiveModel keeps its previous value, so start can
            // simply be pressed again.
            Toast.makeText(this, rm.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

}
