/*
 * Builds one discovery card for a single user from a WatchMMData and a GiftDataModel. The card
 * stacks a looping video with a cover image, the user's head, name, VIP icon, tags and follow
 * button, a hot value, and a free-gift flower button with its countdown. The three-argument
 * constructor sets the BaseActivity, builds the views in init, then fills them in loadData, which
 * asks the server for a play URL. The answer arrives in onSucceed and is stored in mVideoPath.
 * startVideo and stopVideo go through mHandler, so playback starts after 200 ms and stops after 10
 * ms. The free-gift count is the shared static Constant.FREE_NORMAL_GIFT_LEFT, capped at 5, which
 * this view and its inner callbacks read and change.
 */
package com.rallerel.mglive.ui.discovery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActivity;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.Constant;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.common.MaxApplication;
import com.rallerel.mglive.data.GiftDataModel;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.discovery.WatchMMData;
import com.rallerel.mglive.ui.live.StarDetailActivity;
import com.rallerel.mglive.utils.DeviceInfoUtil;
import com.rallerel.mglive.utils.GlideRoundTransform;
import com.rallerel.mglive.utils.HttpUtils;
import com.rallerel.mglive.utils.Machine;
import com.rallerel.mglive.utils.PackageUtil;
import com.rallerel.mglive.utils.RoleUtil;
import com.rallerel.mglive.utils.StringUtil;
import com.rallerel.mglive.utils.Toast;
import com.rallerel.mglive.widget.GiftViewAnim;
import com.rallerel.mglive.widget.PersonValueAnim;
import com.rallerel.mglive.widget.media.VideoController;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own HttpUtils callback: mHttp is built with this, so replies to requestVideoUrl come
 * back to onSucceed here.
 */
public class NormalView extends FrameLayout implements HttpUtils.callBack {

    private BaseActivity mBaseActivity;
    private VideoView mVideoView;
    private CenterView mCenter;
    private VideoController mController;
    private int mIndex;
    /**
     * Passing this routes every reply to this view's callback methods below.
     */
    private HttpUtils mHttp = new HttpUtils(this);
    private PersonValueAnim mPersonValueAnim;
    /**
     * Empty until onSucceed stores the playUrl from the video URL reply; start() always plays this
     * field.
     */
    private String mVideoPath = "";
    /**
     * Becomes true on a startVideo call and false again on stopVideo; onSucceed reads it to start
     * playback that was asked for before the URL arrived.
     */
    boolean isVideoStared = false;
    /**
     * Set in init from a device check; when false, toasts replace the gift and follow animations,
     * and updateGiftAnima refills the free count to 5.
     */
    private boolean isNeedAnima = true;
    /**
     * Created with no Looper, so it is tied to the thread that builds the view. Message 0 runs
     * start() and message 1 runs stop(), which lets startVideo and stopVideo be delayed and
     * cancelled.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    start();
                    break;
                case 1:
                    stop();
                    break;
            }
        }
    };
    /**
     * Guards startVideoAnima so the cover fades only once; no shown code clears it.
     */
    boolean isAnimaStared = false;
    private GiftViewAnim mAnima;
    private GiftDataModel mGift;
    private WatchMMData mData;

    public NormalView(Context context) {
        super(context);
        init();
    }

    /**
     * Unlike the other constructors, this one and the next skip init and loadData, so no child
     * views exist and mVideoView stays null.
     */
    public NormalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NormalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Order matters: the BaseActivity must be set before loadData, because requestVideoUrl reads
     * the uid and token from it. The context must be a BaseActivity, or the cast fails.
     */
    public NormalView(Context context, WatchMMData data, GiftDataModel mGift) {
        super(context);
        this.mData = data;
        this.mGift = mGift;
        setBaseActivity((BaseActivity) getContext());
        init();
        loadData();
    }

    public BaseActivity getBaseActivity() {
        return mBaseActivity;
    }

    public void setBaseActivity(BaseActivity mBaseActivity) {
        this.mBaseActivity = mBaseActivity;
    }

    /**
     * Fades the given view from opaque to transparent over 300 ms. Fill-after keeps it hidden once
     * the animation ends. It runs at most once, because of isAnimaStared.
     */
    public void startVideoAnima(View v) {
        if (!isAnimaStared) {
            Animation mAlpaAnima = new AlphaAnimation(1, 0);
            mAlpaAnima.setDuration(300);
            mAlpaAnima.setFillEnabled(true);//使其可以空间保留动画消失之后的状态
            mAlpaAnima.setFillAfter(true);//不回到起始位置
            v.startAnimation(mAlpaAnima);
            isAnimaStared = true;
        }
    }

    /**
     * Catches up the free-gift count from the time that passed since the countdown started. Every
     * full FreeGiftAnimation.PERIOD in seconds adds one gift, up to 5.
     */
    public void updateGiftAnima() {
        if (isNeedAnima) {
            if (Constant.FREE_GITL_ANIMA_START_TIME > 0 && Constant.FREE_NORMAL_GIFT_LEFT < 5) {
                long now = System.currentTimeMillis();
                // Integer division drops part seconds and part periods. For example, with 2 gifts
                // left and 3 full periods elapsed, 2 + 3 >= 5, so the count is capped at 5.
                int time = (int) ((now - Constant.FREE_GITL_ANIMA_START_TIME) / 1000);
                time = time / FreeGiftAnimation.PERIOD;
                if (Constant.FREE_NORMAL_GIFT_LEFT + time >= 5) {//赠送完成
                    Constant.FREE_NORMAL_GIFT_LEFT = 5;
                    // Setting -1 marks the countdown as finished, so the outer check skips this
                    // branch next time.
                    Constant.FREE_GITL_ANIMA_START_TIME = -1;
                    mCenter.mFlowerTxt.setText(mGift.getName() + "(" + Constant.FREE_NORMAL_GIFT_LEFT + ")");
                } else {
                    Constant.FREE_NORMAL_GIFT_LEFT += time;
                    // These two steps replace the start time with the seconds already spent in the
                    // current period. For example, 30 seconds in gives a start angle of 360 - 60 =
                    // 300.
                    Constant.FREE_GITL_ANIMA_START_TIME = (int) ((now - Constant.FREE_GITL_ANIMA_START_TIME) / 1000);
                    Constant.FREE_GITL_ANIMA_START_TIME = Constant.FREE_GITL_ANIMA_START_TIME % FreeGiftAnimation.PERIOD;
                    mCenter.mFlowerTxt.setText(mGift.getName() + "(" + Constant.FREE_NORMAL_GIFT_LEFT + ")");
                    mCenter.mFlower.mAnima.setStartAngle(360 - (int) (Constant.FREE_GITL_ANIMA_START_TIME * 2));
                    mCenter.mFlower.mAnima.startAnim();
                }
            } else {
                // No countdown is running, or the count is already full, so only the label is
                // refreshed.
                mCenter.mFlowerTxt.setText(mGift.getName() + "(" + Constant.FREE_NORMAL_GIFT_LEFT + ")");
            }
        } else {
            // With animations off, the free count is simply refilled to 5.
            Constant.FREE_NORMAL_GIFT_LEFT = 5;
            mCenter.mFlowerTxt.setText(mGift.getName() + "(" + Constant.FREE_NORMAL_GIFT_LEFT + ")");
        }

    }

    /**
     * Marks playback as wanted even when no URL is known yet, so onSucceed can start it later. The
     * url argument only decides whether to queue the start; start() plays mVideoPath, not url.
     */
    public void startVideo(String url) {
        isVideoStared = true;
        if (!StringUtil.isNullorEmpty(url) || !StringUtil.isNullorEmpty(mVideoPath)) {
            if (null != mHandler) {
                // Queues message 0, so start() runs after 200 ms on the handler's thread.
                mHandler.sendEmptyMessageDelayed(0, 200);
            }
        }

    }

    public void stopVideo() {
        isVideoStared = false;
        if (null != mHandler) {
            // A start still queued is dropped, and message 1 runs stop() after 10 ms.
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessageDelayed(1, 10);
        }
    }


    /**
     * Sets the path and starts playback. Looping after completion and the cover fade are wired up
     * in TopVideoPart.
     */
    public void start() {
        mVideoView.setVideoPath(mVideoPath);
        mVideoView.requestFocus();
        mVideoView.start();
    }

    /**
     * Resumes playback without resetting the path. It is a no-op when the view was built without
     * init.
     */
    public void continueVideo() {
        if (null != mVideoView) {
            mVideoView.start();
        }
    }

    public void stop() {
        if (null != mVideoView) {
            mVideoView.stopPlayback();
        }
    }

    /**
     * Sends an unfollow request through the BaseActivity's own post, not mHttp, so its reply does
     * not reach this view's callbacks. Returns true when the request was sent, or false when the
     * user was sent to log in instead.
     */
    private boolean removeFlow(String uid) {
        boolean posted;
        if (getBaseActivity().isLogin()) {
            // 请求取消关注接口
            RequestBody requestBody = new FormEncodingBuilderEx()
                    .add("uid", getBaseActivity().getUid())
                    .add("token", getBaseActivity().getToken())
                    .add("followid", uid).build();
            getBaseActivity().post(BuildConfig.URL_REMOVE_FOLLOW, requestBody);
            posted = true;
        } else {
            // 跳转到登录页
            getBaseActivity().jumpToLogin("登录以后才可以粉TA哦~");
            posted = false;
        }
        return posted;
    }

    /**
     * Mirrors removeFlow, posting to the follow URL. Returns true only when logged in and the
     * request was sent.
     */
    private boolean addFlow(String uid) {
        boolean posted;
        if (getBaseActivity().isLogin()) {
            // 请求关注接口
            RequestBody requestBody = new FormEncodingBuilderEx()
                    .add("uid", getBaseActivity().getUid())
                    .add("token", getBaseActivity().getToken())
                    .add("followid", uid).build();
            getBaseActivity().post(BuildConfig.URL_ADD_FOLLOW, requestBody);
            posted = true;
        } else {
            // 跳转到登录页
            getBaseActivity().jumpToLogin("登录以后才可以粉TA哦~");
            posted = false;
        }
        return posted;
    }

    /**
     * Builds the animation helpers and a full-size centered CenterView. CenterView's children
     * include mVideoView, which TopVideoPart assigns as it is built.
     */
    private void init() {
        isNeedAnima = !Machine.isMeizu();
        mPersonValueAnim = new PersonValueAnim(getContext(), this);
        mAnima = new GiftViewAnim(getContext(), this);
        mCenter = new CenterView(getContext());
        FrameLayout.LayoutParams mCenterLP = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mCenterLP.gravity = Gravity.CENTER;
        addView(mCenter, mCenterLP);
    }


    /**
     * Fills the views from mData and mGift. It does nothing when either mData or mCenter is null.
     */
    private void loadData() {
        if (null != mData && null != mCenter) {


            Glide.with(getContext()).load(mData.getCover()).centerCrop().into(mCenter.mTop.mVideoCover);
            mCenter.mPersonalInfo.mName.setText(mData.getNickName());
            // The head image is rounded by GlideRoundTransform, using the same toPix(140) as the
            // head's layout size.
            Glide.with(getContext()).load(mData.getPhoto()).transform(new GlideRoundTransform(getContext(), Constant.toPix(140))).into(mCenter.mPersonalInfo.mHeadIcon);
            mCenter.mHotValue.mValue.setText(mData.getHots() + "");
            mCenter.mPersonalInfo.updateTags();


            if (null != mGift) {
                Glide.with(getContext()).load(mGift.getPhoto()).into(mCenter.mFlower.mFlower);
                mCenter.mFlowerTxt.setText(mGift.getName() + "(" + Constant.FREE_NORMAL_GIFT_LEFT + ")");

            }
            mCenter.mPersonalInfo.mVip.setBackgroundResource(RoleUtil.getRoleIcon(mData.getRole()));
            // The tag records the free count at load time. Later code changes the count without
            // updating this tag.
            mCenter.mFlowerTxt.setTag(Constant.FREE_NORMAL_GIFT_LEFT);

            //先设置免费礼物的状态
            if (Constant.FREE_NORMAL_GIFT_LEFT <= 0) {
                if (Constant.FREE_NORMAL_GIFT_LEFT == 0) {
                    mCenter.mFlower.mAnima.showBg(true);
                } else {
                    mCenter.mFlower.mAnima.showBg(false);
                }
            }

            // No video id means no URL request, so mVideoPath stays empty and startVideo never
            // queues a start.
            if (!StringUtil.isNullorEmpty(mData.getVideo())) {
                requestVideoUrl(mData.getVideo());
            }
            // The follow state comes from the app-wide follows list, not from the server. Followed
            // users show their fan count in yellow; others show a white "粉TA" label.
            if (MaxApplication.getInstance().getFollows().contains(mData.getUid())) {
                mCenter.mPersonalInfo.mFlowBtn.setSelected(true);
                mCenter.mPersonalInfo.mFlowBtn.setText(mData.getFansCount());
                mCenter.mPersonalInfo.mFlowBtn.setTextColor(getResources().getColor(R.color.live_yellow));
            } else {
                mCenter.mPersonalInfo.mFlowBtn.setTextColor(Color.WHITE);
                mCenter.mPersonalInfo.mFlowBtn.setSelected(false);
                mCenter.mPersonalInfo.mFlowBtn.setText("粉TA");
                // The unit is COMPLEX_UNIT_PX, so the size is raw pixels from
                // Constant.toPix.
                mCenter.mPersonalInfo.mFlowBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constant.toPix(24));
            }

        }
    }

    /**
     * Asks for the standard-definition play URL of the given media id, sending device, version,
     * uid and token. The reply goes to onSucceed, matched by URL.
     */
    private void requestVideoUrl(String id) {
        RequestBody body = new FormEncodingBuilderEx().add("mediaId", id)
                .add("rate", "SD")
                .add("deviceId", PackageUtil.getDeviceId(getContext()))
                .add("appVersion", DeviceInfoUtil.getVersionName(getContext()))
                .add("endType", "phone")
                .add("type", "key")
                .add("userId", getBaseActivity().getUid())
                .add("token", getBaseActivity().getToken())
                .build();
        // Goes through this view's post(String, RequestBody), which is the only post variant that
        // reaches mHttp.
        post(BuildConfig.URL_GET_VIDEO_URL, body);
    }

    /**
     * The callback methods below, except post(String, RequestBody) and onSucceed, do nothing and
     * return false or null.
     */
    @Override
    public boolean get(String url) {
        return false;
    }

    @Override
    public boolean post(String url, String data) {
        return false;
    }

    @Override
    public boolean post(String url, RequestBody data) {
        // Hands the request to mHttp and returns its result unchanged.
        return mHttp.post(url, data);
    }

    @Override
    public boolean post(String url, Request request) {
        return false;
    }

    @Override
    public void onError(String url, Exception e) {

    }

    @Override
    public Object asyncExecute(String url, ResultModel data) {
        return null;
    }

    @Override
    public void onFailure(String url, ResultModel data) {

    }

    /**
     * Handles only replies whose URL contains the video URL endpoint; any other URL is ignored.
     */
    @Override
    public void onSucceed(String url, ResultModel data) throws JSONException {
        Log.i("NormalViewLog", "onSucceed: url==" + url);
        Log.i("NormalViewLog", "onSucceed: data==" + data.getData());
        if (url.contains(BuildConfig.URL_GET_VIDEO_URL)) {
            try {
                // The reply's data must be a JSON object with a playUrl string. A parse error or a
                // missing key is caught below, and mVideoPath keeps its old value.
                mVideoPath = new JSONObject(data.getData()).getString("playUrl");
                // Starts playback only if startVideo was called earlier and stopVideo has not
                // reset the flag since.
                if (isVideoStared) {
                    startVideo(mVideoPath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A text label centered on a background drawable; updateTags uses it for tag chips.
     */
    private class Item extends FrameLayout {
        TextView mTxt = new TextView(getContext());

        public Item(Context context, int bg, String txt) {
            super(context);
            mTxt.setText(txt);
            FrameLayout.LayoutParams mTxtLP = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mTxtLP.gravity = Gravity.CENTER;
            addView(mTxt, mTxtLP);
            setBackgroundResource(bg);
        }
    }


    /**
     * The flower button: a white circle drawn in onDraw, the gift image, a FreeGiftAnimation
     * overlay the same size as the circle, and a seconds label. The label stays hidden until the
     * first time callback.
     */
    private class FlowerPart extends FrameLayout {
        ImageView mBg;
        ImageView mFlower;
        FreeGiftAnimation mAnima;
        TextView mCount;
        Paint mPaint, mPaintOne;

        public FlowerPart(Context context) {
            super(context);
            init();
        }

        private void init() {
            // Raw pixels from Constant.toPix. The circle below uses half of this value for its
            // center and radius, so it fills mBg's square layout exactly.
            final int mWidth = Constant.toPix(156);
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setColor(Color.WHITE);

            mPaintOne = new Paint();
            mPaintOne.setAntiAlias(true);
            mPaintOne.setColor(0XFFFF7919);
            mPaintOne.setStyle(Paint.Style.STROKE);
            mPaintOne.setStrokeWidth(Constant.toPix(4));

            FrameLayout.LayoutParams mBgLP = new FrameLayout.LayoutParams(mWidth, mWidth);

            FrameLayout.LayoutParams mFlowerLP = new FrameLayout.LayoutParams(Constant.toPix(120), Constant.toPix(120));
            mFlowerLP.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            mFlowerLP.topMargin = Constant.toPix(10);

            FrameLayout.LayoutParams mCountLP = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mCountLP.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            mCountLP.bottomMargin = Constant.toPix(7);


            mBg = new ImageView(getContext()) {
                @Override
                protected void onDraw(Canvas canvas) {
                    super.onDraw(canvas);
                    canvas.drawCircle(mWidth / 2, mWidth / 2, mWidth / 2, mPaint);
                }
            };
            addView(mBg, mBgLP);
            mFlower = new ImageView(getContext());
            addView(mFlower, mFlowerLP);
            mAnima = new FreeGiftAnimation(getContext(), mWidth);
            // Reuses mBgLP, so the animation overlays the white circle at the same size.
            addView(mAnima, mBgLP);
            mCount = new TextView(getContext());
            mCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constant.toPix(24));
            mCount.setTextColor(0XFFFE7A1A);
            mCount.setText("180秒");
            mCount.setVisibility(View.GONE);
            // FreeGiftAnimation reports the remaining seconds and the gifts earned through this
            // callback. Both change or read the shared count.
            mAnima.setCallBack(new FreeGiftAnimation.CallBack() {
                @Override
                public void getTimeLeft(int time) {
                    mCount.setVisibility(View.VISIBLE);
                    mCount.setText(time + "秒");

                    if (Constant.FREE_NORMAL_GIFT_LEFT == 0) {
                        mAnima.showBg(true);
                    } else {
                        mAnima.showBg(false);
                    }
                }

                @Override
                public void numberAdded(int number) {

                    if (Constant.FREE_NORMAL_GIFT_LEFT < 5) {
                        Constant.FREE_NORMAL_GIFT_LEFT += number;
                    }
                    if (Constant.FREE_NORMAL_GIFT_LEFT >= 5) {
                        mAnima.stopAnim();
                        mCount.setVisibility(View.GONE);
                    }
                    mCenter.mFlowerTxt.setText(mGift.getName() + "(" + Constant.FREE_NORMAL_GIFT_LEFT + ")");
                }
            });
            addView(mCount, mCountLP);
        }

    }

    /**
     * A centered hot value on a background drawable. The 74 px left padding moves the centered
     * text to the right of the drawable's left part.
     */
    private class HotValPart extends FrameLayout {
        TextView mValue;

        public HotValPart(Context context) {
            super(context);
            init();
        }

        private void init() {
            setPadding(Constant.toPix(74), 0, 0, 0);
            setBackgroundResource(R.drawable.max_10_renqi);
            FrameLayout.LayoutParams mValueLP = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mValueLP.gravity = Gravity.CENTER;
            mValue = new TextView(getContext());
            mValue.setText("0");
            mValue.setTextColor(0XFFFF7919);
            mValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constant.toPix(28));
            addView(mValue, mValueLP);
        }
    }

    /**
     * The user row: a 140 px head with a VIP badge at its bottom right, a right column with the
     * name and tags, and a follow button at the top right.
     */
    private class PersonInfo extends FrameLayout {


        TextView mName;
        Button mFlowBtn;
        ImageView mHeadIcon, mVip;
        LinearLayout mTagParent;

        public PersonInfo(Context context) {
            super(context);
            init();
        }

        private void init() {
            //head
            mHeadIcon = new ImageView(getContext());
            FrameLayout.LayoutParams mHeadIconLP = new FrameLayout.LayoutParams(Constant.toPix(140), Constant.toPix(140));
            mHeadIconLP.gravity = Gravity.CENTER;
            mHeadIcon.setLayoutParams(mHeadIconLP);
            // Opens StarDetailActivity for this user, but only when a uid is present. The context
            // must be an Activity for the cast to work.
            mHeadIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mData && !StringUtil.isNullorEmpty(mData.getUid())) {
                        Intent intent = new Intent(getContext(), StarDetailActivity.class);
                        intent.putExtra("KEY_STAR_ID", mData.getUid());
                        ((Activity) getContext()).startActivity(intent);
                    }
                }
            });

            FrameLayout.LayoutParams mVipLP = new FrameLayout.LayoutParams(Constant.toPix(33), Constant.toPix(33));
            mVipLP.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            mVipLP.bottomMargin = Constant.toPix(8);
            mVipLP.rightMargin = Constant.toPix(8);

            mVip = new ImageView(getContext());
            mVip.setImageResource(R.drawable.max_10_rcmd_start);
            mVip.setLayoutParams(mVipLP);

            FrameLayout.LayoutParams mHeadParentLP = new FrameLayout.LayoutParams(Constant.toPix(140), Constant.toPix(140));
            mHeadParentLP.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            mHeadParentLP.leftMargin = Constant.toPix(15);

            FrameLayout mHeadParent = new FrameLayout(getContext());
            mHeadParent.setLayoutParams(mHeadParentLP);
            mHeadParent.addView(mHeadIcon);
            mHeadParent.addView(mVip);
            addView(mHeadParent);


            // mid frame
            mName = new TextView(getContext());
            mName.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constant.toPix(28));
            LinearLayout.LayoutParams mNameLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mNameLP.gravity = Gravity.CENTER_VERTICAL;

            FrameLayout.LayoutParams mNamePartLP = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mNamePartLP.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

            LinearLayout mNamePart = new LinearLayout(getContext());
            mNamePart.setOrientation(LinearLayout.HORIZONTAL);
            mNamePart.addView(mName, mNameLP);


            // right
            mFlowBtn = new Button(getContext());
            mFlowBtn.setWidth(getContext().getResources().getDimensionPixelOffset(R.dimen.height_70dp));
            mFlowBtn.setHeight(getContext().getResources().getDimensionPixelOffset(R.dimen.height_30dp));
            mFlowBtn.setBackgroundResource(R.drawable.star_attention_normal_bg);
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.star_attention_normal_selector);
            drawable.setBounds(0, 0, Constant.toPix(30), Constant.toPix(34));
            mFlowBtn.setCompoundDrawables(drawable, null, null, null);
            mFlowBtn.setGravity(Gravity.CENTER);
            mFlowBtn.setPadding(getContext().getResources().getDimensionPixelOffset(R.dimen.height_10dp), 0, getContext().getResources().getDimensionPixelOffset(R.dimen.height_10dp), 0);

            // Toggles following. The local follows list and the button change at once, without
            // waiting for the server reply. Users who are not logged in are sent to log in, and
            // nothing changes.
            mFlowBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Already followed, so this is an unfollow. The button goes back to the white,
                    // unselected attention label.
                    if (MaxApplication.getInstance().getFollows().contains(mData.getUid())) {
                        if (!getBaseActivity().isLogin()) {
                            getBaseActivity().jumpToLogin("登录以后才可以取消粉TA哦~");
                        } else {
                            removeFlow(mData.getUid());
                            MaxApplication.getInstance().removeFollow(mData.getUid());
                            mFlowBtn.setSelected(false);
                            mFlowBtn.setText(getContext().getString(R.string.attention));
                            mFlowBtn.setTextColor(Color.WHITE);
                        }
                    } else if (!getBaseActivity().isLogin()) {
                        getBaseActivity().jumpToLogin("登录以后才可以粉TA哦~");
                    } else {
                        // Follow path: shows the popularity animation, or a "+10人气" toast when
                        // animations are off. Then it posts the follow and switches the button to
                        // the selected, yellow fan-count state.
                        if (!isNeedAnima) {
                            Toast.makeText(getContext(), "+10人气", Toast.LENGTH_SHORT).show();
                        } else {
                            mPersonValueAnim.startPersonValueAnim(mFlowBtn);
                        }
                        addFlow(mData.getUid());
                        MaxApplication.getInstance().addFollow(mData.getUid());
                        mFlowBtn.setSelected(true);
                        mFlowBtn.setText(mData.getFansCount());
                        mFlowBtn.setTextColor(getResources().getColor(R.color.live_yellow));
                    }
                }
            });


            FrameLayout.LayoutParams mFollowBtnLP = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Constant.toPix(60));
            mFollowBtnLP.gravity = Gravity.TOP | Gravity.RIGHT;
            mFollowBtnLP.rightMargin = Constant.toPix(15);
            mFollowBtnLP.topMargin = Constant.toPix(28);


            FrameLayout mUpFrame = new FrameLayout(getContext());
            mUpFrame.addView(mNamePart, mNamePartLP);
            // The follow button is added straight to PersonInfo, not to mUpFrame, so it sits at
            // the row's top right apart from the name column.
            addView(mFlowBtn, mFollowBtnLP);

            mTagParent = new LinearLayout(getContext());
            mTagParent.setPadding(0, Constant.toPix(13), 0, 0);

            LinearLayout mRightPart = new LinearLayout(getContext());
            mRightPart.setOrientation(LinearLayout.VERTICAL);
            mRightPart.addView(mUpFrame);
            mRightPart.addView(mTagParent);

            FrameLayout.LayoutParams mRightLP = new FrameLayout.LayoutParams(Constant.toPix(455), LayoutParams.WRAP_CONTENT);
            mRightLP.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            // Places the right column past the head: left margin toPix(15), plus head width
            // toPix(140), plus a gap of toPix(15).
            mRightLP.leftMargin = mHeadParentLP.leftMargin + mHeadParentLP.width + Constant.toPix(15);
            addView(mRightPart, mRightLP);
        }

        /**
         * Rebuilds up to 3 tag chips from mData's tags. If mData or its tag list is null, it
         * returns before clearing, so old chips stay.
         */
        private void updateTags() {
            int sise = 3;
            if (null != mData && null != mData.getTags()) {

                if (null != mTagParent) {
                    mTagParent.removeAllViews();
                }
                sise = mData.getTags().size() > 3 ? 3 : mData.getTags().size();
            } else {
                return;
            }
            for (int i = 0; i < sise; i++) {
                String text = mData.getTags().get(i).getName();
                Item tag = new Item(getContext(), R.drawable.max_10_tag_bg, text);
                tag.mTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constant.toPix(20));
                // Width grows with text length. For example, a 4-character tag gets toPix(4 * 20 +
                // 30) = toPix(110).
                int width = Constant.toPix(text.length() * 20 + 30);

                LinearLayout.LayoutParams tgLp = new LinearLayout.LayoutParams(width, Constant.toPix(36));
                // Only the first chip has no left margin; each later chip is spaced 10 px from the
                // one before.
                tgLp.leftMargin = Constant.toPix(i == 0 ? 0 : 10);
                mTagParent.addView(tag, tgLp);

            }
        }
    }

    /**
     * The video area. The VideoView is added at index 0, so the cover image is drawn above it
     * until the cover fades out.
     */
    private class TopVideoPart extends FrameLayout {
        MaxSeekBar mSeekBar;
        ImageView mLine, mLineBg, mVideoCover;

        public TopVideoPart(Context context) {
            super(context);
            init();
        }

        private void init() {
            mVideoCover = new ImageView(getContext());
            FrameLayout.LayoutParams mVideoCoverLP = new FrameLayout.LayoutParams(Constant.toPix(645), Constant.toPix(457));
            mVideoCoverLP.gravity = Gravity.CENTER;
            mVideoCover.setLayoutParams(mVideoCoverLP);

            FrameLayout.LayoutParams mVideoViewLP = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mVideoViewLP.gravity = Gravity.CENTER;
            mVideoView = new VideoView(getContext());
            mVideoView.setLayoutParams(mVideoViewLP);
            // The cover fades only once the player is prepared, so it hides the blank VideoView
            // until the first frame can show.
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    startVideoAnima(mVideoCover);
                }
            });
            // 播放结束后循环播放
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Restarts on completion, so the clip loops until stop() is called.
                    mVideoView.start();
                }
            });
            addView(mVideoView, 0);
            addView(mVideoCover);
        }
    }


    /**
     * Stacks the card vertically: video, user row, a 2 px divider, hot value, flower button and
     * gift label. It handles clicks on the flower.
     */
    public class CenterView extends LinearLayout implements View.OnClickListener {
        private TopVideoPart mTop;
        private PersonInfo mPersonalInfo;
        private HotValPart mHotValue;
        private FlowerPart mFlower;
        private TextView mFlowerTxt;
        private int width, height;

        public CenterView(Context context) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);
            init();
        }

        private void init() {
            // width and height are kept as fields so onClick can pass half of each to the gift
            // animation.
            width = Constant.toPix(640);
            height = Constant.toPix(452);
            mTop = new TopVideoPart(getContext());
            LinearLayout.LayoutParams mTopLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
            mTopLP.gravity = Gravity.CENTER_HORIZONTAL;
            mTop.setLayoutParams(mTopLP);

            mPersonalInfo = new PersonInfo(getContext());
            LinearLayout.LayoutParams mPersonalInfoLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Constant.toPix(180) + 0);
            mPersonalInfoLP.gravity = Gravity.CENTER_HORIZONTAL;
            mPersonalInfo.setLayoutParams(mPersonalInfoLP);

            ImageView mLine = new ImageView(getContext());
            mLine.setBackgroundColor(0XFFE4E4E4);
            LinearLayout.LayoutParams mLineLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Constant.toPix(2));
            mLine.setLayoutParams(mLineLP);

            mHotValue = new HotValPart(getContext());
            LinearLayout.LayoutParams mHotValueLP = new LinearLayout.LayoutParams(Constant.toPix(219), Constant.toPix(42));
            mHotValueLP.topMargin = Constant.toPix(20);
            mHotValueLP.bottomMargin = Constant.toPix(20);
            mHotValueLP.gravity = Gravity.CENTER_HORIZONTAL;
            mHotValue.setLayoutParams(mHotValueLP);

            mFlower = new FlowerPart(getContext());
            LinearLayout.LayoutParams mFlowerLP = new LinearLayout.LayoutParams(Constant.toPix(156), Constant.toPix(156));
            mFlowerLP.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            mFlowerLP.topMargin = Constant.toPix(20);
            mFlower.setLayoutParams(mFlowerLP);
            mFlower.setOnClickListener(this);
            mFlowerTxt = new TextView(getContext());
            // Shows a generic "送花" label until loadData replaces it with the gift name, which
            // happens only when a gift model exists.
            mFlowerTxt.setText("送花" + "(" + Constant.FREE_NORMAL_GIFT_LEFT + ")");
            mFlowerTxt.setTag(Constant.FREE_NORMAL_GIFT_LEFT);
            mFlowerTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constant.toPix(24));
            mFlowerTxt.setTextColor(0XFF999999);
            LinearLayout.LayoutParams mFlowerTxtLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mFlowerTxtLP.gravity = Gravity.CENTER_HORIZONTAL;
            mFlowerTxtLP.topMargin = Constant.toPix(14);
            mFlowerTxt.setLayoutParams(mFlowerTxtLP);

            addView(mTop);
            addView(mPersonalInfo);
            addView(mLine, mLineLP);
            addView(mHotValue);
            addView(mFlower);
            addView(mFlowerTxt);

        }

        @Override
        public void onClick(View v) {
            if (v == mFlower && null != mGift) {
                // Without a gift model there is nothing to give. A free gift is spent only while
                // the count is positive; clicks at zero only refresh the countdown background.
                if (Constant.FREE_NORMAL_GIFT_LEFT > 0) {
                    if (!isNeedAnima) {
                        Toast.makeText(getContext(), "+0人气", Toast.LENGTH_SHORT).show();
                    } else {
                        // Plays the gift animation from the flower's current x and y, with half of
                        // width and half of height as the other two arguments.
                        mAnima.startGiftViewAnim(mGift.getPhoto(), mGift.getHots() + "", (int) mFlower.getX(), width / 2, (int) mFlower.getY(), height / 2);
                    }
                    // One click spends one free gift. For example, 1 left becomes 0, and the block
                    // below then starts the countdown.
                    Constant.FREE_NORMAL_GIFT_LEFT--;
                    mCenter.mFlowerTxt.setText(mGift.getName() + "(" + Constant.FREE_NORMAL_GIFT_LEFT + ")");

                }
                if (null != mFlower && null != mFlower.mAnima) {
                    // Reaching zero starts the refill countdown, if animations are on, and shows
                    // its background. Any other count hides the background.
                    if (Constant.FREE_NORMAL_GIFT_LEFT == 0) {
                        if (isNeedAnima) {
                            mFlower.mAnima.startAnim();
                        }
                        mFlower.mAnima.showBg(true);
                    } else {
                        mFlower.mAnima.showBg(false);
                    }
                }

            }
        }
    }

}
