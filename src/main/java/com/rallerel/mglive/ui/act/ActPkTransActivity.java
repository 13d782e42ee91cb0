/*
 * Shows a short interstitial before the PK video screen. It reads the title, act and stage ids,
 * tips and PK info from its intent. When the info lists at least two participants, it shows their
 * avatars and nicknames over a blurred copy of the first participant's photo. A handler delay set
 * in onCreate then starts ActPkVideoActivity with the same extras, fades across and finishes.
 * Tapping back finishes sooner, and finish() empties the handler queue so the delayed handoff
 * never runs.
 */
package com.rallerel.mglive.ui.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActionActivity;
import com.rallerel.mglive.data.ActInfoDateModel;
import com.rallerel.mglive.data.ParticiPatorModel;
import com.rallerel.mglive.data.act.TipModel;
import com.rallerel.mglive.utils.FastBlur;
import com.rallerel.mglive.utils.GlideRoundTransform;
import com.rallerel.mglive.utils.L;
import com.rallerel.mglive.utils.StringUtil;

import java.util.List;

public class ActPkTransActivity extends BaseActionActivity implements View.OnClickListener{

    private String mTitle;
    private String mActId;
    private String mStageId;
    private TextView mTitleText;
    private LinearLayout mBack;
    private ImageView mBlurBg;
    private ImageView mPhoto1;
    private TextView mName1;
    private ImageView mPhoto2;
    private TextView mName2;
    private TipModel mTip;
    private ActInfoDateModel mActInfo;
    /**
     * One handler holds the delayed handoff, so finish() can cancel it by clearing all of its
     * callbacks.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        mTitle = getIntent().getStringExtra("KEY_TITLE");
        mActId = getIntent().getStringExtra("KEY_ACT_ID");
        mStageId = getIntent().getStringExtra("KEY_STAGE_ID");
        mTip = (TipModel)getIntent().getSerializableExtra("ACT_KEY_TIPS");
        mActInfo = (ActInfoDateModel)getIntent().getSerializableExtra("KEY_PK_INFO");
        setContentView(R.layout.activity_act_pk_trans);
        initUI();
        // Scheduled only after the layout is set and filled, so the screen is visible for the 2000
        // ms before the handoff.
        finish(2000);
    }

    private void initUI(){
        mBlurBg = (ImageView) findViewById(R.id.iv_blur_bg);
        mBack = (LinearLayout) findViewById(R.id.ll_back);
        mBack.setOnClickListener(this);
        mTitleText = (TextView) findViewById(R.id.tv_title);
        mPhoto1 = (ImageView) findViewById(R.id.iv_photo1);
        mName1 = (TextView) findViewById(R.id.tv_name1);
        mPhoto2 = (ImageView) findViewById(R.id.iv_photo2);
        mName2 = (TextView) findViewById(R.id.tv_name2);

        // A null or empty title leaves the layout's own text in place.
        if (!StringUtil.isNullorEmpty(mTitle))
            mTitleText.setText(mTitle);

        if (mActInfo != null){
            List<ParticiPatorModel> patorModels = mActInfo.getPkArray();
            // With null info, a null list or fewer than two entries, the photos, names and blur
            // stay at their layout defaults. The timed handoff still runs.
            if (patorModels != null && patorModels.size() >= 2){
                ParticiPatorModel model1 = patorModels.get(0);
                ParticiPatorModel model2 =  patorModels.get(1);

                WindowManager wm = this.getWindowManager();

                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                // The first photo is loaded as a raw bitmap so FastBlur can blur it before it
                // becomes the background. The time the blur takes is logged in milliseconds.
                Glide.with(this)
                        .load(model1.getPhoto())
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                long start = System.currentTimeMillis();
                                Bitmap blur = FastBlur.blur(resource);
                                mBlurBg.setImageDrawable(new BitmapDrawable(blur));
                                long end = System.currentTimeMillis() - start;
                                L.d(TAG + "ms", end + "ms");
                            }
                        });

                // The same URL is loaded a second time for the avatar, with a placeholder while
                // loading, a fallback image on error and rounding sized by height_55dp.
                Glide.with(this)
                        .load(model1.getPhoto())
                        .placeholder(R.drawable.default_icon_preload)
                        .error(R.drawable.default_icon)
                        .transform(new GlideRoundTransform(this, R.dimen.height_55dp))
                        .into(mPhoto1);
                mName1.setText(model1.getNickName());

                Glide.with(this)
                        .load(model2.getPhoto())
                        .placeholder(R.drawable.default_icon_preload)
                        .error(R.drawable.default_icon)
                        .transform(new GlideRoundTransform(this, R.dimen.height_55dp))
                        .into(mPhoto2);
                mName2.setText(model2.getNickName());

            }
        }
    }

    /**
     * Posts the handoff after the given delay. The fade transition is set right after
     * startActivity so it applies to this switch. The finish() that follows clears the queue,
     * which only removes this runnable, already running.
     */
    public void finish(long mills){
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toNextActivity();
                overridePendingTransition(R.anim.alpha_in2,R.anim.alpha_out2);
                finish();

            }
        }, mills);
    }

    /**
     * Both the timed runnable and the back button end here, so either path leaves no handoff
     * pending.
     */
    @Override
    public void finish() {
        // Leaving early (back) cancels the pending handoff.
        mHandler.removeCallbacksAndMessages(null);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_back:
                finish();
                break;
        }
    }

    /**
     * The stage action and tips are read again from this activity's own intent and passed on
     * unchanged. The PK info is passed as it was received.
     */
    private void toNextActivity(){
        Intent mIntent = new Intent(ActPkTransActivity.this,ActPkVideoActivity.class);
        mIntent.putExtra("KEY_TITLE",mTitle);
        mIntent.putExtra("KEY_ACT_ID",mActId);
        mIntent.putExtra("KEY_STAGE_ID",mStageId);
        mIntent.putExtra("KEY_PK_INFO",mActInfo);
        mIntent.putExtra("ACT_KEY_SATGE_ACTION",getIntent().getStringExtra("ACT_KEY_SATGE_ACTION"));
        mIntent.putExtra("ACT_KEY_TIPS",getIntent().getSerializableExtra("ACT_KEY_TIPS"));
        startActivity(mIntent);
    }
}
