/*
 * Shows the zoom ratio in a text view whenever it changes on a capture update, and hides the text
 * HIDE_DELAY_MS after the last change. The binding is itself the Runnable posted to the view, so
 * removing and reposting it restarts the delay.
 */
package com.duanqu.qupai.live;

import android.view.View;
import android.widget.TextView;

import com.duanqu.qupai.android.camera.CameraClient;
import com.duanqu.qupai.recorder.ACameraViewBinding;
import com.duanqu.qupai.recorder.R;

public class LiveZoomIndicatorBinding extends ACameraViewBinding
        implements Runnable{

    /**
     * Starting at 1.0 means no indicator appears until the ratio first differs from 1.0.
     */
    private float _CurrentZoom = 1.0f;
    private final TextView         mTextView;
    private final String           mFormatText;

    public LiveZoomIndicatorBinding(CameraBindingManager context, TextView view) {
        super(context);
        this.mTextView = view;
        this.mTextView.setVisibility(View.GONE);
        mFormatText = mTextView.getResources().getString(R.string.qupai_camera_zoom_indicator);
    }
    @Override
    public void onCaptureUpdate(CameraClient client) {
        // Only a change in ratio triggers an update, so steady captures leave the text alone.
        if(_CurrentZoom != _Holder.zoomRatio) {
            _CurrentZoom=_Holder.zoomRatio;
            mTextView.setText(String.format(mFormatText, _Holder.zoomRatio));
            mTextView.setVisibility(View.VISIBLE);
            // Cancelling the pending hide keeps the text visible during rapid zooming until 1000
            // ms after the last change.
            mTextView.removeCallbacks( this);
            mTextView.postDelayed( this, HIDE_DELAY_MS);
        }
    }

    @Override
    public void run() {
        mTextView.setVisibility( View.GONE);
    }
    public final static int HIDE_DELAY_MS= 1000;
}
