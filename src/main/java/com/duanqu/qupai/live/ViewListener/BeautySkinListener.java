/*
 * Toggles a beauty filter from clicks on a view and implements BeautySkin so other code can set it
 * directly. Each change goes through enableBeautySkin, which passes the state to BeautyRenderer
 * and marks the view activated. When a text view is given, it also shows an open or close message
 * for 2 seconds. The degree starts at 100 and reaches the renderer through updateProgress.
 */
package com.duanqu.qupai.live.ViewListener;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.duanqu.qupai.beautyskin.BeautySkin;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.render.BeautifierNode;
import com.duanqu.qupai.render.BeautyRenderer;
import com.duanqu.qupai.render.BlurNode;
import com.duanqu.qupai.render.RendererProcessor;

public class BeautySkinListener implements View.OnClickListener,BeautySkin{

    private BeautyRenderer mBeautyRenderer;
    /**
     * The renderer is not given this default until setBeautySkinDegree is first called.
     */
    private int            mBeautySkinDegree = 100;
    /**
     * Starts off, and the view is not marked activated until enableBeautySkin first runs.
     */
    private boolean        mBeautySkinEnabled = false;
    private View           mView;
    private TextView           mTextView;



    /**
     * Without a text view mTextView stays null, so no message is shown.
     */
    public BeautySkinListener(View view ,RendererProcessor rendererProcessor,BlurNode beautyIn,BlurNode beautyOut,BeautifierNode beautyNode){
        view.setOnClickListener(this);
        this.mView = view;
        this.mBeautyRenderer = new BeautyRenderer(view.getContext().getAssets());
        if(mBeautySkinEnabled){

        }
    }

    public BeautySkinListener(View view ,RendererProcessor rendererProcessor,BlurNode beautyIn,BlurNode beautyOut,BeautifierNode beautyNode,TextView textView){
        view.setOnClickListener(this);
        this.mView = view;
        this.mBeautyRenderer = new BeautyRenderer(view.getContext().getAssets());
        this.mTextView = textView;
    }
    @Override
    public void onClick(View v) {
        // Flips the stored state, then applies it through the same path other callers use.
        mBeautySkinEnabled = !mBeautySkinEnabled;
        enableBeautySkin(mBeautySkinEnabled);
    }

    @Override
    public void enableBeautySkin(boolean enable) {
        mBeautySkinEnabled = enable;
        mBeautyRenderer.setBeautyOn(mBeautySkinEnabled);
        if(mView != null){
            mView.setActivated(mBeautySkinEnabled);
        }
        if(null != mTextView){
            if(isBeautySkinEnabled()){
                mTextView.setText(R.string.qupai_beautyskin_open);
                mTextView.setVisibility(View.VISIBLE);
                // new Handler() binds to the calling thread's Looper, so enableBeautySkin must be
                // called on a thread that has one, normally the main thread.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mTextView.setVisibility(View.INVISIBLE);
                    }
                }, 2000);

            }else{
                // Same timed display as the enabled case, but with the close message.
                mTextView.setText(R.string.qupai_beautyskin_close);
                mTextView.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mTextView.setVisibility(View.INVISIBLE);
                    }
                }, 2000);
            }

        }
    }

    @Override
    public boolean isBeautySkinEnabled() {
        return mBeautySkinEnabled;
    }

    @Override
    public void setBeautySkinDegree(int progress) {
        // No range check here; the value is stored as given and forwarded to the renderer.
        this.mBeautySkinDegree = progress;
        mBeautyRenderer.updateProgress(mBeautySkinDegree);
    }

    @Override
    public int getBeautySkinDegree() {
        return mBeautySkinDegree;
    }
}
