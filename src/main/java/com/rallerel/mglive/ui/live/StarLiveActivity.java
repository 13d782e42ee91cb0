/*
 * Runs the star's push screen around one StarLiveFragment. onCreate either takes over the fragment
 * that StarLiveSetActivity keeps in its static field, or builds a new one and starts its speed
 * test. It then gives the fragment the model, uid, camera side and this activity as callback
 * before attaching it. Button clicks and every touch go straight to the fragment. The fragment's
 * callbacks and the close paths become status notices. If a notice is refused while another is in
 * flight, the refused status waits in mPendingStatus until an answer for that URL comes back.
 */
package com.rallerel.mglive.ui.live;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActivity;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.StarLiveDataModel;
import com.rallerel.mglive.ui.live.liveinterface.OnStarLiveCallBack;
import com.rallerel.mglive.utils.Toast;

import java.util.Map;

import org.json.JSONException;

/**
 * The star's live screen: hosts the pushing StarLiveFragment (the one StarLiveSetActivity already
 * started testing when JUMP_STAR_LIVE_TYPE is true), passes touches on for focus and zoom, has
 * the camera, beauty and flash buttons, and tells the server the room's state
 * (URL_LIVE_STATUS_NOTIFY: 1 on air, 3 push error, 5 auth failure, 4 ended, 7 no push URL).
 */
public class StarLiveActivity extends BaseActivity implements OnStarLiveCallBack, View.OnClickListener {

    /**
     * Intent extras: the StarLiveDataModel, whether to use the front camera (default true), and
     * whether to reuse the fragment StarLiveSetActivity prepared (default false).
     */
    public static final String JUMP_STAR_LIVE_MODEL = "JUMP_STAR_LIVE_MODEL";
    public static final String JUMP_STAR_LIVE_CAMERA = "JUMP_STAR_LIVE_CAMERA";
    public static final String JUMP_STAR_LIVE_TYPE = "JUMP_STAR_LIVE_TYPE";

    /**
     * Sent as text in the status form field by liveStatusNotify.
     */
    public static final String STATUS_ON_AIR = "1";
    public static final String STATUS_ERROR = "3";
    public static final String STATUS_END = "4";
    public static final String STATUS_AUTH_FAILURE = "5";

    private StarLiveFragment mFragment;
    private StarLiveDataModel mStarLiveModel;
    /**
     * Set by the first onStarLiveStart and cleared by an error or auth failure, so a repeated
     * start callback sends status 1 only once.
     */
    private boolean mOnAir;
    /** A state to tell once the previous notice has been answered (one request per URL at a time). */
    private String mPendingStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_star_live);
        mStarLiveModel = (StarLiveDataModel) getIntent().getSerializableExtra(JUMP_STAR_LIVE_MODEL);
        boolean front = getIntent().getBooleanExtra(JUMP_STAR_LIVE_CAMERA, true);

        // Reuse needs both the extra and a non-null static fragment; otherwise a fresh fragment is
        // built here and its speed test started.
        if (getIntent().getBooleanExtra(JUMP_STAR_LIVE_TYPE, false) && StarLiveSetActivity.mStarLiveFragment != null) {
            mFragment = StarLiveSetActivity.mStarLiveFragment;
        } else {
            mFragment = new StarLiveFragment();
            mFragment.startTestUpSpeed();
        }
        // These setters run before the transaction is committed, so the fragment already holds its
        // model, uid and callback when it is attached.
        mFragment.setmStarLiveModel(mStarLiveModel);
        mFragment.setmUid(getUid());
        mFragment.setCamera(front);
        mFragment.setOnStarLiveCallBack(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_star_live_content, mFragment).commit();

        TextView tvTitle = (TextView) findViewById(R.id.tv_star_live_title);
        if (mStarLiveModel != null) {
            tvTitle.setText(mStarLiveModel.getTitle());
        }
        findViewById(R.id.ibtn_star_live_close).setOnClickListener(this);
        findViewById(R.id.ibtn_star_live_camera).setOnClickListener(this);
        findViewById(R.id.ibtn_star_live_beauty).setOnClickListener(this);
        findViewById(R.id.ibtn_star_live_flash).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_star_live_close:
                endLive();
                break;
            case R.id.ibtn_star_live_camera:
                mFragment.changeCamera();
                break;
            case R.id.ibtn_star_live_beauty:
                mFragment.changeBeauty();
                break;
            case R.id.ibtn_star_live_flash:
                mFragment.changeFlashModel();
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The fragment sees every touch first, including touches on the buttons, and normal
        // dispatch still follows so the buttons keep working.
        mFragment.onTouched(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        endLive();
    }

    private void endLive() {
        // Pushing stops before status 4 is sent, then the screen closes; the back key and the
        // close button both end here.
        mFragment.stopRecorder();
        liveStatusNotify(STATUS_END);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared reference only while it still points at this screen's fragment, so a
        // fragment StarLiveSetActivity stored later is left alone.
        if (StarLiveSetActivity.mStarLiveFragment == mFragment) {
            StarLiveSetActivity.mStarLiveFragment = null;
        }
    }

    /**
     * Tells the server the room's state.
     */
    public void liveStatusNotify(String status) {
        Map<String, String> body = new FormEncodingBuilderEx()
                .add("uid", getUid())
                .add("token", getToken())
                .add("status", status)
                .build();
        // When post reports false, the status is held for later. Only one status is held, so a
        // second refusal replaces the first: 3 then 4 leaves just 4 to send.
        if (!post(BuildConfig.URL_LIVE_STATUS_NOTIFY, body)) {
            mPendingStatus = status;
        }
    }

    @Override
    public void onSucceed(String url, ResultModel rm) throws JSONException {
        // Base handling runs first, then any held status is sent.
        super.onSucceed(url, rm);
        sendPendingStatus(url);
    }

    @Override
    public void onFailure(String url, ResultModel rm) {
        super.onFailure(url, rm);
        sendPendingStatus(url);
    }

    @Override
    public void onError(String url, Exception e) {
        super.onError(url, e);
        sendPendingStatus(url);
    }

    private void sendPendingStatus(String url) {
        if (BuildConfig.URL_LIVE_STATUS_NOTIFY.equals(url) && mPendingStatus != null) {
            // The field is cleared before the resend, so if post refuses again, liveStatusNotify
            // stores the status afresh instead of this answer sending it twice.
            final String status = mPendingStatus;
            mPendingStatus = null;
            // after this answer is done with, when the URL is free again
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    liveStatusNotify(status);
                }
            });
        }
    }

    @Override
    public void onStarLiveStart() {
        if (!mOnAir) {
            mOnAir = true;
            liveStatusNotify(STATUS_ON_AIR);
        }
    }

    @Override
    public void onStarLiveError() {
        Toast.makeText(this, R.string.star_live_error, Toast.LENGTH_SHORT).show();
        // Clearing mOnAir lets a later start report status 1 again.
        mOnAir = false;
        liveStatusNotify(STATUS_ERROR);
    }

    @Override
    public void onAuthFailure() {
        Toast.makeText(this, R.string.star_live_auth_failure, Toast.LENGTH_SHORT).show();
        mOnAir = false;
        liveStatusNotify(STATUS_AUTH_FAILURE);
    }

    @Override
    public void onUpdatePushUrl() {
    }
}
