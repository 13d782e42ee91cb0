/*
 * Switches between front and back camera when the view is clicked, and hides the view on devices
 * with one camera. The front camera always gets beauty skin on, while the back camera gets back
 * the setting saved when it was left. That saved setting is cleared if the user turns beauty skin
 * off while on the front camera.
 */
package com.duanqu.qupai.live;

import android.hardware.Camera;
import android.view.View;

import com.duanqu.qupai.beautyskin.BeautySkin;
import com.duanqu.qupai.recorder.ACameraViewBinding;

class LiveFacingSwitcherBinding extends ACameraViewBinding
        implements View.OnClickListener{

    private View            mView;
    private BeautySkin mSkin;
    private LiveSession mLiveSession;
    private boolean mBeautySkinEnabled;

    public LiveFacingSwitcherBinding(CameraBindingManager context, View view,BeautySkin skin,LiveSession session) {
        super(context);
        this.mSkin = skin;
        this.mLiveSession = session;
        this.mView = view;
        this.mView.setOnClickListener( this);
        // Shown only when the device reports more than one camera.
        this.mView.setVisibility(1 < Camera.getNumberOfCameras() ? View.VISIBLE : View.GONE);
    }
    @Override
    public void onClick(View view) {
        // Checked before switchCamera, so this branch sees the camera being left.
        if(_Holder.isFrontCamera()){
            if(!mSkin.isBeautySkinEnabled()){
                mBeautySkinEnabled = false;
            }
        }else{
            mBeautySkinEnabled = mSkin.isBeautySkinEnabled();
        }
        mLiveSession.switchCamera();
        // Checked again after switchCamera, so the choice follows whichever camera _Holder reports
        // at that point.
        if(_Holder.isFrontCamera()){
            mSkin.enableBeautySkin(true);
        }else{
            mSkin.enableBeautySkin(mBeautySkinEnabled);
        }

    }
}
