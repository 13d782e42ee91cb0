/*
 * A started, unbound service that puts one video window over all other screens through the
 * WindowManager. Each ACTION_START first removes any window already shown, then builds a new one,
 * adds it and starts playback from the given position. mWindowManager, mFloatView and mVideoView
 * are set together by showFloatView and cleared by removeFloatView, which both the close button
 * (through stopSelf and onDestroy) and onDestroy reach.
 */
package com.rallerel.mglive.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.rallerel.mglive.R;
import com.rallerel.mglive.widget.media.IjkVideoView;

/**
 * The floating player: when the player screen sends a logged-out user to log in, the video goes on
 * in a small window over the login screens (ACTION_START with KEY_VIDEO, KEY_IMAGE shown until it
 * plays, and KEY_PROGRESS for a video). A tap on the window's close button ends it; so does
 * stopping the service.
 */
public class FloatViewService extends Service {

    public static final String ACTION_START = "com.rallerel.mglive.servic.ACTION_START";
    public static final String KEY_VIDEO = "KEY_VIDEO";
    public static final String KEY_IMAGE = "KEY_IMAGE";
    public static final String KEY_PROGRESS = "KEY_PROGRESS";

    private WindowManager mWindowManager;
    private View mFloatView;
    private IjkVideoView mVideoView;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service only runs through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or any other action does nothing, and the service keeps running.
        if (intent != null && ACTION_START.equals(intent.getAction())) {
            showFloatView(intent.getStringExtra(KEY_VIDEO), intent.getStringExtra(KEY_IMAGE),
                    intent.getIntExtra(KEY_PROGRESS, 0));
        }
        // START_NOT_STICKY: if the system kills the service it is not restarted, so the window
        // does not come back on its own.
        return START_NOT_STICKY;
    }

    private void showFloatView(String video, String image, int progress) {
        // Removed first, so a second ACTION_START replaces the window rather than stacking another
        // one on top.
        removeFloatView();
        // Without a video there is nothing to show, and the service ends at once.
        if (video == null) {
            stopSelf();
            return;
        }
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mFloatView = LayoutInflater.from(this).inflate(R.layout.layout_float_video, null);
        final ImageView poster = (ImageView) mFloatView.findViewById(R.id.iv_float_video_image);
        // The poster load is tied to the application context rather than to the service. A null
        // image leaves only the empty view.
        Glide.with(getApplicationContext()).load(image).into(poster);
        mFloatView.findViewById(R.id.ibtn_float_video_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSelf();
            }
        });
        mVideoView = (IjkVideoView) mFloatView.findViewById(R.id.video_float_view);
        // The poster covers the player until the first frame is ready and is then hidden.
        mVideoView.setOnPreparedListener(new tv.danmaku.ijk.media.player.IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(tv.danmaku.ijk.media.player.IMediaPlayer mp) {
                poster.setVisibility(View.GONE);
            }
        });

        int width = getResources().getDimensionPixelSize(R.dimen.float_video_width);
        // The height keeps a 16:9 shape in whole pixels, for example a width of 320 px gives 320 *
        // 9 / 16 = 180 px. FLAG_NOT_FOCUSABLE sends key input to the screens below the window. A
        // TYPE_PHONE window needs the permission to draw over other apps.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(width, width * 9 / 16,
                WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.RIGHT | Gravity.TOP;
        // The window is added before playback starts, so the video view is attached when it
        // begins.
        mWindowManager.addView(mFloatView, lp);

        mVideoView.setVideoPath(video);
        // Only a positive position seeks. A missing KEY_PROGRESS gives 0, and playback then starts
        // from the beginning.
        if (progress > 0) {
            mVideoView.seekTo(progress);
        }
        mVideoView.start();
    }

    /**
     * Stops playback before the view leaves the window. Each step is guarded by a null check, so
     * this can run again after a close, or before any window exists.
     */
    private void removeFloatView() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView = null;
        }
        if (mFloatView != null) {
            // mWindowManager is always set whenever mFloatView is set, because showFloatView
            // assigns both.
            mWindowManager.removeView(mFloatView);
            mFloatView = null;
        }
    }

    @Override
    public void onDestroy() {
        removeFloatView();
        super.onDestroy();
    }
}
