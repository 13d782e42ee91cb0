/*
 * Shows a two-participant PK screen with a stack of video cards. The PK info comes from the intent
 * or, when absent, from a request to URL_ACT_PK_INFO shown behind a loading view. The first two
 * participants go into an ActPkVideoAdapter that backs an ActPkCardStack. Swiping discards cards:
 * the first discard switches the indicator and background to the second participant, and the
 * second discard opens SelectStarActivity. The "next" bar button fetches fresh info and reopens
 * this activity with it. Lifecycle events are passed on to the card stack, and ijk player
 * profiling is started in onCreate and ended in onDestroy.
 */
package com.rallerel.mglive.ui.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActivity;
import com.rallerel.mglive.common.BaseBar;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.Constant;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.ActInfoDateModel;
import com.rallerel.mglive.data.ParticiPatorModel;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.ui.adapter.ActPkVideoAdapter;
import com.rallerel.mglive.utils.FastBlur;
import com.rallerel.mglive.utils.GlideRoundTransform;
import com.rallerel.mglive.utils.L;
import com.rallerel.mglive.utils.StringUtil;
import com.rallerel.mglive.utils.Toast;
import com.rallerel.mglive.widget.cardstack.ActPkCardStack;
import com.rallerel.mglive.widget.cardstack.CardEventListener;
import com.rallerel.mglive.widget.loadingView.LoadingViewHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 选秀视频界面
 */
public class ActPkVideoActivity extends BaseActivity implements CardEventListener, View.OnClickListener {

    /**
     * Intent keys whose values fill mAid and mCid in initIntentData.
     */
    public static final String KEY_CID = "KEY_cid";
    public static final String KEY_AID = "KEY_aid";

    private static final String TAG = "JUNE";

    private String mCid;
    private String mAid;

    //加载框
    private LoadingViewHelper mLoadingViewHelper;

    //顶部导航
    private BaseBar mBar;
    private FrameLayout mRootView;
    private ImageView mBlurBg;
    private LinearLayout mPkView;
    private ActPkCardStack mCardStack;
    private TextView mCursor;
    private ImageView mUserOne;
    private ImageView mUserTwo;
    private TextView mNameOne;
    private TextView mNameTwo;
    private ImageView mU1Slector;
    private ImageView mU2Slector;

    /**
     * Default title, kept when the intent gives a null or empty one.
     */
    private String mTitle = "超女唱歌大赛";
    private String mActId;
    private String mStageId;
    private String mStageAction;
    /**
     * List handed to the adapter at construction; updateView adds participants through the
     * adapter.
     */
    private List<ParticiPatorModel> mPkArray = new ArrayList<ParticiPatorModel>();
    private ActInfoDateModel mActInfo;
    private ActPkVideoAdapter mAdapter;
    /**
     * Swipe distance a card must pass to be discarded. For example, 301 discards and 300 springs
     * back.
     */
    private float mThreshold = 300;
    /**
     * Set only by the "next" button. It makes onSucceed open a new instance instead of refreshing
     * this one.
     */
    private boolean mToNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before initView so the bar receives the final title.
        initIntentData();

        // Draws under the status bar on API 19 and up, which is why the views below add the
        // status-bar height to their sizes and margins.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.activity_act_pk_video);
        initView();
        // Must follow initView because the loading helper needs mRootView. When info came in the
        // intent, updateView fills the screen at once; otherwise it does nothing and onSucceed
        // calls it again later.
        loadData();
        updateView();
        // The native libraries load once per process. The profiling begun here is ended in
        // onDestroy.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        startAnim();
    }

    private void initIntentData(){
        Intent intent = getIntent();
        mAid = intent.getStringExtra(KEY_AID);
        mCid = intent.getStringExtra(KEY_CID);
        String title = "";
        try {
            // Any exception while reading the title is logged and the default is kept.
            title = intent.getStringExtra("KEY_TITLE");
        } catch (Exception ex) {
            L.e(TAG, ex.getMessage());
        }

        if (!StringUtil.isNullorEmpty(title)) {
            mTitle = title;
        }

        mActId = intent.getStringExtra("KEY_ACT_ID");
        mStageId = intent.getStringExtra("KEY_STAGE_ID");
        mActInfo = (ActInfoDateModel)getIntent().getSerializableExtra("KEY_PK_INFO");
        mStageAction = intent.getStringExtra("ACT_KEY_SATGE_ACTION");
    }

    private void loadData(){
        // Requests only when no info arrived in the intent. The loading overlay is created once
        // and reused by retries.
        if (mActInfo == null){
            requestData();
            if (mLoadingViewHelper == null) {
                mLoadingViewHelper = new LoadingViewHelper(mRootView);
            }
            mLoadingViewHelper.showLoading();
        }
    }

    private void initView(){
        mRootView = (FrameLayout)findViewById(R.id.rootView);
        mPkView = (LinearLayout)findViewById(R.id.ll_pk_view);
        mCardStack = (ActPkCardStack)findViewById(R.id.act_pk_cart_stack);
        mCardStack.setClipChildren(false);
        mCardStack.setClipToPadding(false);
        mCardStack.setListener(this);
        // The adapter receives the stage action and the stack itself. The card content layout is
        // set before the adapter is attached.
        mAdapter = new ActPkVideoAdapter(this,0,mPkArray,mStageAction,mCardStack);
        mCardStack.setContentResource(R.layout.act_card_content);
        mCardStack.setAdapter(mAdapter);

        FrameLayout.LayoutParams mCardStackLP = (FrameLayout.LayoutParams) mCardStack.getLayoutParams();
        // Height is the screen height plus the status bar, so the stack reaches under the
        // translucent status bar.
        mCardStackLP.height = Constant.sRealHeight + Constant.getStatusBarHeight(getContext());
        mCardStack.setLayoutParams(mCardStackLP);

        mBar = (BaseBar)findViewById(R.id.squ_bar);
        mBar.mTitle.setText(mTitle);
        FrameLayout.LayoutParams mBarLP = (FrameLayout.LayoutParams)mBar.getLayoutParams();
        mBarLP.topMargin = Constant.getStatusBarHeight(getContext());
        mBar.setLayoutParams(mBarLP);
        mBar.mShareIcon.setVisibility(View.GONE);
        // Turns the right text into a "next" button. Its request leads to jumpNextPk when it
        // succeeds.
        mBar.mTvRight.setText(getString(R.string.activity_selet_star_title_next));
        mBar.mTvRight.setVisibility(View.VISIBLE);
        mBar.mTvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mToNext = true;
                requestData();
            }
        });

        mBlurBg = (ImageView)findViewById(R.id.iv_blur_bg);

        mCursor = (TextView) findViewById(R.id.act_pk_info);
        FrameLayout.LayoutParams mCursorLP = (FrameLayout.LayoutParams) mCursor.getLayoutParams();
        // Places the counter 80 scaled units below the bottom of the bar, counting from the
        // status-bar offset.
        mCursorLP.topMargin =  mBarLP.topMargin + mBarLP.height + Constant.toPixByHeight(80);
        mCursor.setLayoutParams(mCursorLP);

        mUserOne = (ImageView)findViewById(R.id.iv_photo1);
        mUserTwo = (ImageView)findViewById(R.id.iv_photo2);
        mNameOne = (TextView) findViewById(R.id.tv_name1);
        mNameTwo = (TextView) findViewById(R.id.tv_name2);

        mU1Slector = (ImageView)findViewById(R.id.iv_name1_select);
        mU2Slector = (ImageView) findViewById(R.id.iv_name2_select);
    }

    /**
     * After a 1000 ms delay, the PK view is re-anchored to the bottom and slides there over 1000
     * ms. The card stack and counter then fade in over another 1000 ms, and only after that fade
     * does playback start with the counter at 1 / 2, about 3 s after the screen opens.
     */
    private void startAnim(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mPkView.getLayoutParams();
                layoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.margin_31dp);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
                mPkView.setLayoutParams(layoutParams);

                WindowManager wm = getWindowManager();
                Display display = wm.getDefaultDisplay();
                int height = display.getHeight();
                int[] locations = new int[2];
                mPkView.getLocationOnScreen(locations);
                int top = locations[1];
                // The on-screen position is read before the new layout is applied, so toY is how
                // far the view drops. For example, with height 1920, top 800, view height 300 and
                // margin 90, toY is 730, and the slide starts 730 px up, where the view was.
                int toY = height - top- mPkView.getHeight() - getResources().getDimensionPixelOffset(R.dimen.margin_31dp);
                TranslateAnimation translateAnimation = new TranslateAnimation(0,0,-toY,0);
                translateAnimation.setDuration(1000);
                mPkView.setAnimation(translateAnimation);

                AlphaAnimation mAlphaAnimation = new AlphaAnimation(0, 1);
                // The start offset equals the slide duration, so the fade begins when the slide
                // ends.
                mAlphaAnimation.setStartOffset(1000);
                mAlphaAnimation.setDuration(1000);
                mAlphaAnimation.setFillAfter(true);

                mCardStack.setVisibility(View.VISIBLE);
                mCardStack.setAnimation(mAlphaAnimation);

                mCursor.setVisibility(View.VISIBLE);
                mCursor.setAnimation(mAlphaAnimation);
                mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Playback starts and the indicator selects the first participant only
                        // once the fade finishes.
                        mCardStack.onStart();
                        switchUI(0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        },1000);
    }

    /**
     * Needs at least two participants. It adds the first two to the adapter, shows their avatars
     * and names, and sets the background from the first one.
     */
    private void updateView(){
        if (mActInfo != null){
            List<ParticiPatorModel> patorModels = mActInfo.getPkArray();

                if (patorModels != null && patorModels.size() >= 2) {

                    ParticiPatorModel model1 = patorModels.get(0);
                    ParticiPatorModel model2 =  patorModels.get(1);

                    WindowManager wm = this.getWindowManager();

                    Display display = wm.getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);

                    mAdapter.add(model1);
                    mAdapter.add(model2);

                    Glide.with(this)
                            .load(model1.getPhoto())
                            .placeholder(R.drawable.default_icon_preload)
                            .error(R.drawable.default_icon)
                            .transform(new GlideRoundTransform(this, R.dimen.height_55dp))
                            .into(mUserOne);
                    mNameOne.setText(model1.getNickName());

                    Glide.with(this)
                            .load(model2.getPhoto())
                            .placeholder(R.drawable.default_icon_preload)
                            .error(R.drawable.default_icon)
                            .transform(new GlideRoundTransform(this, R.dimen.height_55dp))
                            .into(mUserTwo);
                    mNameTwo.setText(model2.getNickName());
                    // updateBg ignores an empty URL, so a static image is used as the background
                    // instead.
                    if (StringUtil.isNullorEmpty(model1.getPhoto())) {
                        Glide.with(this)
                                .load(R.drawable.max_10_normal_bg)
                                .centerCrop()
                                .into(mBlurBg);
                    } else {
                        updateBg(model1.getPhoto());
                    }
                }
        }

    }

    /**
     * Null or empty URLs change nothing. Otherwise the loaded bitmap is blurred before it is set
     * as the background.
     */
    private void updateBg(String img){
        if (!StringUtil.isNullorEmpty(img)) {
            Glide.with(this)
                    .load(img)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            Bitmap blur = FastBlur.blur(resource);
                            mBlurBg.setImageDrawable(new BitmapDrawable(blur));
                        }
                    });

        }
    }

    private void requestData(){
        // When the user is not logged in, no request is sent, so no result callback follows.
        if (isLogin()) {
            Map<String, String> param = new FormEncodingBuilderEx()
                    .add("token", getToken())
                    .add("uid", getUid())
                    .add("actId",mActId)
                    .add("stageId",mStageId)
                    .build();

            // The response is matched by URL in asyncExecute and then in onSucceed, onError or
            // onFailure below.
            post(BuildConfig.URL_ACT_PK_INFO, param);
        }
    }

    /**
     * Acts only when loadData created the helper, that is, when the first load came from the
     * network. The retry button sends the same request again.
     */
    private void showErrorView() {
        if (mLoadingViewHelper != null) {
            mLoadingViewHelper.showError(R.string.refresh, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestData();
                }
            });
        }
    }

    /**
     * Index 0 gives "1 / 2" and selects the first marker; index 1 gives "2 / 2" and selects the
     * second.
     */
    private void switchUI(int mIndex){
        if (mCursor != null) {
            mCursor.setText(mIndex+1 + " / 2");
        }
        mU1Slector.setSelected(mIndex == 0);
        mU2Slector.setSelected(mIndex == 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCardStack != null){
            mCardStack.onResume();
        }
    }

    @Override
    protected void onPause() {
        // The card stack is told to stop on both pause and stop.
        if (mCardStack != null){
            mCardStack.onStop();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (mCardStack != null){
            mCardStack.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mCardStack != null){
            mCardStack.onDestroy();
        }

        // Exceptions from ending the native profile are ignored so destruction continues.
        try {
            IjkMediaPlayer.native_profileEnd();
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) throws JSONException {
        super.onSucceed(url, resultModel);
        if (!StringUtil.isNullorEmpty(url)){
            Log.i(TAG, "url="+url);
            Log.i(TAG,"resultModel.getData()="+resultModel.getData());
            if (url.contains(BuildConfig.URL_ACT_PK_INFO)){
                try {
                    mActInfo = (ActInfoDateModel)resultModel.getDataModel();
                    // After the "next" button, a new instance takes over. Otherwise the loading
                    // overlay is removed and this screen is filled.
                    if (mToNext){
                        jumpNextPk();
                    }else {

                        if (mLoadingViewHelper != null) {
                            mLoadingViewHelper.restore();
                        }
                        updateView();
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onError(String url, Exception exception) {
        super.onError(url, exception);
        if (url.contains(BuildConfig.URL_ACT_PK_INFO)){
            showErrorView();
        }
    }

    @Override
    public void onFailure(String url, ResultModel result) {
        super.onFailure(url, result);
        // A toast shows the message for any failing URL, but the error view appears only for the
        // PK info request.
        Toast.makeText(getContext(), result.getMsg(), Toast.LENGTH_SHORT).show();

        if (url.contains(BuildConfig.URL_ACT_PK_INFO)){
            showErrorView();
        }
    }

    @Override
    public Object asyncExecute(String url, ResultModel resultModel) {
        Object ret = null;
        if (url.contains(BuildConfig.URL_ACT_PK_INFO)){
            try {
                ret = JSON.parseObject(resultModel.getData(), ActInfoDateModel.class);
            } catch (Exception e) {

            }
        }else {
            ret = super.asyncExecute(url, resultModel);
        }
        return ret;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean swipeEnd(int section, float distance) {
        // A card is discarded only when the swipe ends farther than mThreshold.
        return distance > mThreshold;
    }

    @Override
    public boolean swipeStart(int section, float distance) {
        return false;
    }

    @Override
    public boolean swipeContinue(int section, float distanceX, float distanceY) {
        return false;
    }

    /**
     * An index of 1 means the first card is gone, so the view moves to the second participant. An
     * index of 2 means both are gone, so the flow continues. Other values are ignored.
     */
    @Override
    public void discarded(int mIndex, int direction) {
        Log.i(TAG,"mIndex=" +mIndex);
        if (mIndex == 1){
            updateBg(mAdapter.getItem(mIndex).getPhoto());
            switchUI(mIndex);
        }else if (mIndex == 2){
            toNextActivity();
        }
    }

    @Override
    public void topCardTapped() {

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Passes the system's memory signals to Glide so it can drop cached images.
        Glide.with(this).onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Glide.with(this).onTrimMemory(level);
    }

    /**
     * Forwards the same extras, with the current PK info, and finishes so back does not return to
     * this screen.
     */
    private void toNextActivity(){
        Intent mIntent = new Intent(ActPkVideoActivity.this,SelectStarActivity.class);
        mIntent.putExtra("KEY_TITLE",mTitle);
        mIntent.putExtra("KEY_ACT_ID",mActId);
        mIntent.putExtra("KEY_STAGE_ID",mStageId);
        mIntent.putExtra("KEY_PK_INFO",mActInfo);
        mIntent.putExtra("ACT_KEY_SATGE_ACTION",getIntent().getStringExtra("ACT_KEY_SATGE_ACTION"));
        mIntent.putExtra("ACT_KEY_TIPS",getIntent().getSerializableExtra("ACT_KEY_TIPS"));
        startActivity(mIntent);
        finish();
    }

    /**
     * The new instance gets the fresh info in its intent, so its loadData skips the request. With
     * null info nothing happens.
     */
    private void jumpNextPk(){
        if (mActInfo != null){
            Intent intent = new Intent(this, ActPkVideoActivity.class);
            intent.putExtra("KEY_TITLE",mTitle);
            intent.putExtra("KEY_ACT_ID",mActId);
            intent.putExtra("KEY_STAGE_ID",mStageId);
            intent.putExtra("ACT_KEY_TIPS",getIntent().getSerializableExtra("ACT_KEY_TIPS"));
            intent.putExtra("KEY_PK_INFO",mActInfo);
            intent.putExtra("ACT_KEY_SATGE_ACTION",getIntent().getStringExtra("ACT_KEY_SATGE_ACTION"));
            startActivity(intent);
            finish();
        }
    }
}
