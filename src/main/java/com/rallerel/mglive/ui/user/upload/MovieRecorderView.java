/*
 * Pairs a SurfaceView preview with the camera: creating the surface opens the camera and starts
 * the preview, and destroying it releases the camera. record() makes a fresh temp file, hands the
 * unlocked camera to a MediaRecorder and starts a one-second timer that reports elapsed time to
 * the listener. stop() ends the timer, the recorder and the camera, in that order. Reaching
 * MAX_SECONDS only reports the finish and stops the ticks; the recorder keeps writing until stop()
 * is called.
 */
package com.rallerel.mglive.ui.user.upload;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.rallerel.mglive.utils.L;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Camera preview that records a video (camera + MediaRecorder) to a new file. While recording it
 * reports the elapsed time every second ("00:05"); at MAX_SECONDS it reports the finish. Both
 * reports come on a timer thread.
 */
public class MovieRecorderView extends FrameLayout implements SurfaceHolder.Callback {

    private static final String TAG = "MovieRecorderView";

    /** Longest recording, seconds. */
    public static final int MAX_SECONDS = 10;

    public interface OnRecordFinishListener {
        void onRecordFinish();

        void onRecordProcessing(String strTime);
    }

    private final SurfaceView mSurfaceView;
    private SurfaceHolder mHolder;
    private Activity mActivity;
    private Camera mCamera;
    private MediaRecorder mMediaRecorder;
    private Timer mTimer;
    /**
     * Seconds since record() started, incremented on the timer thread.
     */
    private int mTimeCount;
    private File mVecordFile;
    /**
     * Read by the timer thread; stop() nulls it so no report follows a stop.
     */
    private OnRecordFinishListener mListener;

    public MovieRecorderView(Context context) {
        this(context, null);
    }

    public MovieRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        // The preview fills the frame, and this view receives the surface callbacks.
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSurfaceView.getHolder().addCallback(this);
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /** The file of the last recording. */
    public File getmVecordFile() {
        return mVecordFile;
    }

    /** Hides or shows the camera preview. */
    public void hideView(boolean hide) {
        mSurfaceView.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        initCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHolder = null;
        freeCamera();
    }

    private void initCamera() {
        // Already open, so record() and surfaceCreated can both call this safely in either order.
        if (mCamera != null) {
            return;
        }
        try {
            // Camera.open() takes the first back-facing camera and returns null when there is
            // none.
            mCamera = Camera.open();
            if (mCamera == null) {
                return;
            }
            // Turns the preview 90 degrees for a portrait screen; setOrientationHint(90) gives the
            // file the same turn.
            mCamera.setDisplayOrientation(90);
            if (mHolder != null) {
                mCamera.setPreviewDisplay(mHolder);
            }
            mCamera.startPreview();
        } catch (Exception e) {
            L.e(TAG, e);
            // Any failure, such as the camera being in use elsewhere, releases whatever was
            // opened.
            freeCamera();
        }
    }

    private void freeCamera() {
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
                // lock takes the camera back from MediaRecorder, which record() unlocked, before
                // releasing it.
                mCamera.lock();
                mCamera.release();
            } catch (Exception e) {
                L.e(TAG, e);
            }
            mCamera = null;
        }
    }

    /** Starts recording to a new file. */
    public void record(OnRecordFinishListener listener) {
        mListener = listener;
        try {
            File dir = getContext().getExternalCacheDir();
            if (dir == null) {
                dir = getContext().getCacheDir();
            }
            // createTempFile adds a unique part to the name, so each recording gets a new file. If
            // it throws, no recorder or timer is started.
            dir.mkdirs();
            mVecordFile = File.createTempFile("recording", ".mp4", dir);
        } catch (IOException e) {
            L.e(TAG, e);
            return;
        }
        initCamera();
        try {
            mMediaRecorder = new MediaRecorder();
            if (mCamera != null) {
                // MediaRecorder may use the camera only after it is unlocked.
                mCamera.unlock();
                mMediaRecorder.setCamera(mCamera);
            }
            if (mHolder != null) {
                mMediaRecorder.setPreviewDisplay(mHolder.getSurface());
            }
            // MediaRecorder needs its sources set before the output format, and the format before
            // size, bit rate and encoders; prepare and start come last.
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setVideoSize(640, 480);
            mMediaRecorder.setVideoEncodingBitRate(800 * 1000);
            mMediaRecorder.setOrientationHint(90);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mMediaRecorder.setOutputFile(mVecordFile.getAbsolutePath());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (Exception e) {
            L.e(TAG, e);
        }
        mTimeCount = 0;
        mTimer = new Timer();
        // The first tick comes after one second, then one every second. A count of 75 would read
        // "01:15"; at 10 the tick sends "00:10" and then the finish.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mTimeCount++;
                // Copied to a local so a stop() on another thread cannot null it between the check
                // and the calls.
                OnRecordFinishListener finishListener = mListener;
                if (finishListener == null) {
                    return;
                }
                finishListener.onRecordProcessing(String.format(Locale.US, "%02d:%02d", mTimeCount / 60, mTimeCount % 60));
                if (mTimeCount >= MAX_SECONDS) {
                    // Cancels only this task; the recorder and camera keep running until stop().
                    cancel();
                    finishListener.onRecordFinish();
                }
            }
        }, 1000, 1000);
    }

    /** Stops a recording (the file is kept) and the preview. */
    public void stop() {
        // Cleared first, so any later tick returns without reporting.
        mListener = null;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mMediaRecorder != null) {
            try {
                // MediaRecorder.stop throws when called right after start with no data; the error
                // is logged and the recorder is still released.
                mMediaRecorder.stop();
            } catch (Exception e) {
                L.e(TAG, e);
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        // The camera is released too; record() reopens it through initCamera.
        freeCamera();
    }
}
