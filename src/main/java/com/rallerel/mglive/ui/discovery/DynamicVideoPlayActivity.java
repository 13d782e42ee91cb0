/*
 * Plays one video in an IjkVideoView sized to full screen width at a 4:3 ratio. onCreate reads a
 * media id and a start position from the intent, loads the ijk native libraries and posts the id
 * to the get-video-URL endpoint. The success response supplies the real "playUrl", which replaces
 * mVideoPath and starts playback, seeking first when a positive position was passed. Native
 * profiling begins in onCreate and ends in onDestroy. Tapping the video closes the screen.
 */
package com.rallerel.mglive.ui.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActivity;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.Constant;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.utils.DeviceInfoUtil;
import com.rallerel.mglive.utils.L;
import com.rallerel.mglive.utils.PackageUtil;
import com.rallerel.mglive.widget.media.IjkVideoView;
import com.rallerel.mglive.widget.media.VideoController;
import com.squareup.okhttp.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class DynamicVideoPlayActivity extends BaseActivity implements View.OnClickListener {
	private VideoController mController;
	private String mVideoPath ="http://live.video.example/live/stream360.m3u8";
	/**
	 * Start position read as an int extra. The default of 0 means no seek is done.
	 */
	private long mProgerss ;
	private IjkVideoView mVideoView;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_video_play);
        Intent intent =this.getIntent();
        // This extra is sent to the server as "mediaId" and is not played directly. Playback uses
        // the URL returned in the response.
        mVideoPath = intent.getStringExtra("JUMP_INTENT_VIDEO_PATH");
        Log.i("JUNE","mVideoPath="+mVideoPath);
        mProgerss =intent.getIntExtra("JUMP_INTENT_VIDEO_PROGRESS", 0);
        initView();
        // The ijk native libraries are loaded here before the request whose response starts the
        // player.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        // Runs after initView so that mVideoView exists when onSucceed calls startVideo.
        requestData(mVideoPath);
    }
	@Override
	public void onDestroy() {
		super.onDestroy();
		IjkMediaPlayer.native_profileEnd();
	}
	
	private void initView(){
		mVideoView = (IjkVideoView) this.findViewById(R.id.dynamic_video);
        mController = new VideoController(this);
        mVideoView.setController(mController);
        FrameLayout.LayoutParams lp =(FrameLayout.LayoutParams)mVideoView.getLayoutParams();
        lp.width = Constant.sRealWidth;
        // Height is three quarters of the width. For example, a width of 1080 gives a height of
        // 810.
        lp.height = (int)(lp.width *0.75f);
        mVideoView.setLayoutParams(lp);
        mVideoView.setOnClickListener(this);
	}
	
	private void requestData(String url){
		RequestBody rb =  new FormEncodingBuilderEx()
        .add("mediaId", url)
        .add("rate","SD")
        .add("deviceId",PackageUtil.getDeviceId(this))
        .add("appVersion",DeviceInfoUtil.getVersionName(this))
        .add("endType","phone")
        .add("type","key")
        .add("userId",getUid())
        .add("token",getToken())
        .build();

		// The response arrives through onSucceed, onFailure or onError of the base activity.
		post(BuildConfig.URL_GET_VIDEO_URL,rb);
	}
	
	@Override
    public void onSucceed(String url, ResultModel resultModel) {
		// A JSONException from the base handler is caught so the response is still parsed for the
		// play URL below.
		try {
			super.onSucceed(url, resultModel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		L.d(getClass().getName(),"URL="+url);
		L.d(getClass().getName(), "JSON="+resultModel.getData());
		// Every success is treated as the video-URL reply, because this activity posts only that
		// one request. A missing "playUrl" key throws, the exception is printed, and playback
		// never starts.
		try {
			JSONObject jo = new JSONObject(resultModel.getData());
			mVideoPath=jo.getString("playUrl");
			startVideo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private void startVideo() {
		mVideoView.setVideoPath(mVideoPath);
	    mVideoView.requestFocus();
	    // The seek happens only for a positive position, and always before start.
	    if(mProgerss>0)
	    mVideoView.seekTo(mProgerss);
	    mVideoView.start();
	}
	@Override
	public void onClick(View v) {
		// Any click on the video view finishes the activity.
		finish();
	}
}
