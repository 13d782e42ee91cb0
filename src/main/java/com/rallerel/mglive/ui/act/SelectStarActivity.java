/*
 * Runs a two-participant vote screen that takes the first two entries of the pk array passed in
 * the intent, pink for index 0 and blue for index 1. Tapping one side's vote area posts the vote
 * and, at the same time, a request for the next pk; both replies are parsed in asyncExecute and
 * handled in onSucceed by URL. A vote reply fills in the counts and grows both bars over 40
 * handler steps. When both bars finish, animEnd marks the winner, slides the line and fades in the
 * result panel, which plays a right or wrong sound and may show a one-time reminder. The next-pk
 * reply either enables the next button or jumps straight on.
 */
package com.rallerel.mglive.ui.act;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActivity;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.ActInfoDateModel;
import com.rallerel.mglive.data.ParticiPatorModel;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.VoteResultModel;
import com.rallerel.mglive.data.act.TipModel;
import com.rallerel.mglive.data.login.UserInfoData;
import com.rallerel.mglive.utils.FastBlur;
import com.rallerel.mglive.utils.GlideRoundTransform;
import com.rallerel.mglive.utils.SharePreferenceUtils;
import com.rallerel.mglive.utils.StringUtil;
import com.rallerel.mglive.utils.Toast;
import com.rallerel.mglive.utils.UIUtil;
import com.rallerel.mglive.widget.SureMessageDialog;

import java.util.Map;

import org.json.JSONException;

public class SelectStarActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Activity, stage and title ids read from the intent in onCreate; they are sent again in every
     * request and forwarded to the next screen.
     */
    private String mActId;
    private String mStageId;
    private String mTitle;

    /**
     * Tip texts from the intent: tips 1 and 2 are shown before voting, 3 and 4 after a right vote,
     * and 5 and 6 after a wrong one.
     */
    private TipModel mTips;
    private TextView mTvTitle;
    private ImageView mIvBg;
    private TextView mTvTips1;
    private TextView mTvTips11;
    private Button mBtnNext;

    private LinearLayout mLlNext;
    private LinearLayout mLlResult;

    private TextView mTvValue;
    private ImageView mIvIcon;
    private TextView mTvWinrate;
    private TextView mTvScoutValue;
    private View mViewLine;

    /**
     * Current pk taken from the intent; onCreate finishes early unless it holds at least two
     * participants.
     */
    private ActInfoDateModel mActInfoModel;
    /**
     * Next pk from the URL_ACT_PK_INFO reply; it stays null until that reply arrives, and
     * jumpNextPk does nothing while it is null.
     */
    private ActInfoDateModel mActInfoModelNext;
    private StarItem mBlueItem;
    private StarItem mPinkItem;
    private Audio mAudio;
    /**
     * Vote reply, kept so animEnd and displayResult can use it after the bar animation ends.
     */
    private VoteResultModel mResultModel;

    // jump straight to the next pk once its info has been loaded
    private boolean mNext;

    /**
     * Pixels added to each bar's height per handler step, set in starSelectAnim from the bar's
     * height before it is reset to 0.
     */
    private int mDtPink;
    private int mDtBlue;
    /**
     * Counts how many of the two bar animations have ended; the result sequence starts only when
     * it reaches 2.
     */
    private int mEndCount;

    /**
     * Holds the views of one participant column, filled once by initStarItem from that column's
     * included layout.
     */
    class StarItem{
        TextView tvName;
        ImageView ivTag;
        ImageView ivIcon;
        TextView tvVotes;
        ImageView ivVotesBg;
        ImageView ivVotesTop;
        ImageView ivVotesBottom;
        LinearLayout llVote;
        ImageView ivVoteTag;
        TextView tvVote;
        TextView tvAdd;
    }

    /**
     * Grows the pink bar one step per message: msg.what is the number of steps left, and each step
     * reposts what-1 after 50 ms. Starting from 40, this gives about 2 seconds of growth and then
     * one call to animEnd.
     */
    private Handler mHandlerPink = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            int what = msg.what;
            if(what > 0){
                RelativeLayout.LayoutParams ps = (RelativeLayout.LayoutParams) mPinkItem.ivVotesBg.getLayoutParams();
                ps.height += mDtPink;
                mPinkItem.ivVotesBg.setLayoutParams(ps);
                mHandlerPink.sendEmptyMessageDelayed(--what,50);
            } else {
                animEnd();
            }
        }
    };

    /**
     * Same stepping as mHandlerPink but for the blue bar, using mDtBlue; it makes the second of
     * the two animEnd calls.
     */
    private Handler mHandlerBlue = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            int what = msg.what;
            if(what > 0){
                RelativeLayout.LayoutParams ps = (RelativeLayout.LayoutParams) mBlueItem.ivVotesBg.getLayoutParams();
                ps.height += mDtBlue;
                mBlueItem.ivVotesBg.setLayoutParams(ps);
                mHandlerBlue.sendEmptyMessageDelayed(--what,50);
            } else {
                animEnd();
            }
        }
    };

    /**
     * Runs only on the second call, so it waits for whichever bar finishes last. pollA is the pink
     * count and pollB the blue count; the winner's tag replaces both names, and on a tie nothing
     * changes.
     */
    private void animEnd(){
        mEndCount ++;
        if(mEndCount == 2){
            if(mResultModel == null){
                return ;
            }
            if(mResultModel.getPollA() > mResultModel.getPollB()){
                mPinkItem.ivTag.setVisibility(View.VISIBLE);
                mPinkItem.tvName.setVisibility(View.GONE);
                mBlueItem.tvName.setVisibility(View.GONE);
            } else if(mResultModel.getPollA() < mResultModel.getPollB()){
                mBlueItem.ivTag.setVisibility(View.VISIBLE);
                mBlueItem.tvName.setVisibility(View.GONE);
                mPinkItem.tvName.setVisibility(View.GONE);
            }
            // Measures the result panel with unspecified specs to get its natural height even
            // before it has been laid out.
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            mLlResult.measure(w, h);
            int height = mLlResult.getMeasuredHeight();
            // The translate below is relative to the line's own height, so dt expresses the panel
            // height in units of 2dp. For example, a 120 px panel with 2dp = 6 px gives dt = 20.
            float dt = height * 1.0f / UIUtil.dip2px(this, 2);
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, dt);
            animation.setDuration(300);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Fades in the result only after the line has finished moving.
                    displayResult();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mViewLine.startAnimation(animation);
        }
    }

    /**
     * Fades the result panel from 0 to 1 over 300 ms and keeps the final alpha. Only when the fade
     * ends are the result texts, sound, score float and reminder applied, in that order.
     */
    private void displayResult(){
        AlphaAnimation animation = new AlphaAnimation(0, 1f);
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mLlResult.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLlResult.setVisibility(View.VISIBLE);
                setResult(mResultModel);
                starScoutValue();
                doRemindDialog();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mLlResult.startAnimation(animation);
    }


    /**
     * Shows the reminder every time a result appears until the user presses OK. The stored flag
     * defaults to false and is set only in the OK listener, so closing the dialog any other way
     * leaves it to appear again.
     */
    private void doRemindDialog(){
        final SharePreferenceUtils sharePreferenceUtils = new SharePreferenceUtils(this, "com.rallerel.mglive.FILE_KEY_ZAN_DATA");
        boolean show = sharePreferenceUtils.getBoolean("REN_QI_SHOW_KEY",false);
        if(!show){
            final SureMessageDialog messageDialog = new SureMessageDialog(this,
                    getString(R.string.act_remend_title),
                    getString(R.string.act_remend_message),null);
            messageDialog.setOkListener(new SureMessageDialog.OKListener() {
                @Override
                public void onClick() {
                    sharePreferenceUtils.setBoolean("REN_QI_SHOW_KEY",true);
                }
            });
            messageDialog.show();
        }
    }

    /**
     * Floats the score change upward over 1 s. Start and end X are the same, so only Y moves: it
     * starts two text heights above mTvValue's screen position and rises one more height. For
     * example, a top at 800 with a height of 20 gives a Y from 760 to 740. The fade takes the last
     * 500 ms.
     */
    private void starScoutValue(){
        AnimationSet mAnimAdd = new AnimationSet(true);
        mAnimAdd.setDuration(1000);
        int[] location = new int[2];
        mTvValue.getLocationOnScreen(location);
        int startX = location[0] + mTvValue.getMeasuredWidth() / 2 - 10;
        int endX = location[0] + mTvValue.getMeasuredWidth() / 2 - 10;
        int startY = location[1] - mTvValue.getMeasuredHeight() * 2;
        float endY = startY - mTvValue.getMeasuredHeight();
        TranslateAnimation translateAnimationW = new TranslateAnimation(Animation.ABSOLUTE, startX,
                Animation.ABSOLUTE, endX, Animation.ABSOLUTE,
                startY, Animation.ABSOLUTE, endY);
        translateAnimationW.setDuration(1000);
        mAnimAdd.addAnimation(translateAnimationW);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setStartOffset(500);
        mAnimAdd.addAnimation(alphaAnimation);
        mTvScoutValue.startAnimation(mAnimAdd);
    }

    /**
     * The comparison is written on the literal, so a null result string counts as wrong rather
     * than throwing.
     */
    private void setResult(VoteResultModel model){
        if("right".equals(model.getResult())){
            mTvTips1.setText(mTips.getTip3());
            mTvTips11.setText(mTips.getTip4());
            playAudio(R.raw.vote_right);
        } else {
            playAudio(R.raw.vote_wrong);
            mTvTips1.setText(mTips.getTip5());
            mTvTips11.setText(mTips.getTip6());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_star);

        Intent intent = getIntent();
        if(intent != null){
            mTitle = intent.getStringExtra("KEY_TITLE");
            mActId = intent.getStringExtra("KEY_ACT_ID");
            mStageId = intent.getStringExtra("KEY_STAGE_ID");
            mActInfoModel = (ActInfoDateModel) intent.getSerializableExtra("KEY_PK_INFO");
            mTips = (TipModel) intent.getSerializableExtra("ACT_KEY_TIPS");
        }

        // Later code reads get(0) and get(1) of the pk array without checks, so fewer than two
        // entries or missing tips end the screen before any view is set up.
        if(mActInfoModel == null || mActInfoModel.getPkArray() == null || mActInfoModel.getPkArray().size() < 2){
            finish();
            return;
        }
        if(mTips == null){
            finish();
            return;
        }
        initView();
        setView();
    }

    private void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_activity_select_star_title);
        TextView mTvSure = (TextView) findViewById(R.id.tv_activity_select_title_next);
        mTvSure.setOnClickListener(this);
        mIvBg = (ImageView) findViewById(R.id.iv_activity_select_star_bg);
        mTvTips1 = (TextView) findViewById(R.id.tv_activity_select_star_tip1);
        mTvTips11 = (TextView) findViewById(R.id.tv_activity_select_star_tip11);

        mBtnNext = (Button) findViewById(R.id.btn_activity_select_star_next);
        mBtnNext.setOnClickListener(this);
        mLlNext = (LinearLayout) findViewById(R.id.ll_activity_select_star_next);
        mLlResult = (LinearLayout) findViewById(R.id.ll_activity_select_star_result);
        mTvValue = (TextView) findViewById(R.id.tv_activity_select_star_value);
        mIvIcon = (ImageView) findViewById(R.id.iv_activity_select_star_result_icon);
        mTvWinrate = (TextView) findViewById(R.id.tv_activity_select_star_winrate);
        mTvScoutValue = (TextView) findViewById(R.id.tv_activity_select_star_result_anim);
        mViewLine = findViewById(R.id.v_activity_select_star_line);
        // Puts the line on a software layer before it is animated in animEnd.
        mViewLine.setLayerType(View.LAYER_TYPE_SOFTWARE,null);

        ImageButton mBtnCancle = (ImageButton) findViewById(R.id.ibtn_activity_select_star_back);
        mBtnCancle.setOnClickListener(this);

        View mViewPink = findViewById(R.id.view_activity_select_star_pink);
        mPinkItem = new StarItem();
        initStarItem(mPinkItem,mViewPink);
        View mViewBlue = findViewById(R.id.view_activity_select_star_blue);
        mBlueItem = new StarItem();
        initStarItem(mBlueItem,mViewBlue);
        // Runs after initStarItem has filled both items, because these methods set images and
        // listeners on views found there.
        initPinkItem();
        initBlueItem();
    }

    /**
     * Sizes the bar background, top and bottom images to 24% of the screen width, for example 259
     * px on a 1080 px screen. The layout params objects are changed in place rather than passed
     * back through setLayoutParams.
     */
    private void initStarItem(StarItem mStarItem,View mView){

        if(mStarItem == null || mView == null){
            return;
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int w = (int) (dm.widthPixels * 0.24);

        mStarItem.tvName = (TextView) mView.findViewById(R.id.tv_activity_select_star_name);
        mStarItem.ivTag = (ImageView) mView.findViewById(R.id.iv_activity_select_star_tag);
        mStarItem.ivIcon = (ImageView) mView.findViewById(R.id.iv_activity_select_star_icon);

        mStarItem.tvVotes = (TextView) mView.findViewById(R.id.tv_activity_select_star_vote_num);
        // Placeholder count that stays until setStarPoll writes the real numbers from the vote
        // reply.
        mStarItem.tvVotes.setText("???票");

        mStarItem.ivVotesBg = (ImageView) mView.findViewById(R.id.iv_activity_select_star_data_bg);
        RelativeLayout.LayoutParams psBg = (RelativeLayout.LayoutParams) mStarItem.ivVotesBg.getLayoutParams();
        psBg.width = w;

        mStarItem.ivVotesTop = (ImageView) mView.findViewById(R.id.iv_activity_select_star_top);
        RelativeLayout.LayoutParams psTop = (RelativeLayout.LayoutParams) mStarItem.ivVotesTop.getLayoutParams();
        psTop.width = w;

        mStarItem.ivVotesBottom = (ImageView) mView.findViewById(R.id.iv_activity_select_star_bottom);
        RelativeLayout.LayoutParams psBottom = (RelativeLayout.LayoutParams) mStarItem.ivVotesBottom.getLayoutParams();
        psBottom.width = w;

        mStarItem.llVote = (LinearLayout) mView.findViewById(R.id.ll_activity_select_vote);
        mStarItem.ivVoteTag = (ImageView) mView.findViewById(R.id.iv_activity_select_star_vote);
        mStarItem.tvVote = (TextView) mView.findViewById(R.id.tv_activity_select_star_vote);
        mStarItem.tvAdd = (TextView) mView.findViewById(R.id.tv_activity_select_star_add);
    }

    private void initPinkItem(){
        mPinkItem.ivVotesBg.setImageResource(R.drawable.select_star_pink_bg);
        mPinkItem.ivVotesTop.setImageResource(R.drawable.pink_select_star_top);
        mPinkItem.ivVotesBottom.setImageResource(R.drawable.pink_select_star_bottom);
        mPinkItem.ivVoteTag.setImageResource(R.drawable.select_star_pink_tag);
        // The pink side votes for participant 0. A click is ignored once its vote area is
        // selected, and doVote disables the other side, so only one vote is sent until a failure
        // resets both.
        mPinkItem.llVote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!mPinkItem.llVote.isSelected()){
                    String uid = mActInfoModel.getPkArray().get(0).getUid();
                    doVote(mPinkItem,mBlueItem,R.drawable.btn_next_pink_bg,uid);
                }
            }
        });
    }

    private void initBlueItem(){
        mBlueItem.ivVotesBg.setImageResource(R.drawable.select_star_blue_bg);
        mBlueItem.ivVotesTop.setImageResource(R.drawable.blue_select_star_top);
        mBlueItem.ivVotesBottom.setImageResource(R.drawable.blue_select_star_bottom);
        mBlueItem.ivVoteTag.setImageResource(R.drawable.select_star_blue_tag);
        // The blue side votes for participant 1, mirroring the pink listener.
        mBlueItem.llVote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!mBlueItem.llVote.isSelected()){
                    String uid = mActInfoModel.getPkArray().get(1).getUid();
                    doVote(mBlueItem,mPinkItem,R.drawable.btn_next_blue_bg,uid);
                }
            }
        });
    }

    /**
     * Locks the choice in the UI first, then sends the vote and the next-pk request together;
     * their replies may come back in either order. The next button takes the chosen side's colour.
     */
    private void doVote(StarItem selectItem,StarItem unSelecteItem,int btnDrawableId,String uid){
        selectItem.llVote.setSelected(true);
        selectItem.ivVoteTag.setVisibility(View.VISIBLE);
        selectItem.tvVote.setText(getString(R.string.activity_seleted_star));

        unSelecteItem.llVote.setEnabled(false);
        mBtnNext.setBackgroundResource(btnDrawableId);
        doVote(uid);
        getNextPkInfo();
        startAnim(selectItem.llVote,selectItem);
        playAudio(R.raw.vote);

    }

    /**
     * Releases the previous player before creating a new one, so at most one MediaPlayer is held;
     * each sound replaces the last one.
     */
    private void playAudio(int rawId){
        if(mAudio != null){
            mAudio.release();
        }
        mAudio = new Audio(getContext(), rawId);
        mAudio.playClick();
    }

    /**
     * Moves the add label from 2 to 3 of its own heights above its place over 500 ms, fading it
     * out from 200 ms to 500 ms.
     */
    private void startAnim(View mView,StarItem item){
        if(mView != null){
            AnimationSet mAnimAdd = new AnimationSet(true);
            TranslateAnimation translateAnimationW = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                    -2, Animation.RELATIVE_TO_SELF, -3);
            translateAnimationW.setDuration(500);
            mAnimAdd.addAnimation(translateAnimationW);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(300);
            alphaAnimation.setStartOffset(200);
            mAnimAdd.addAnimation(alphaAnimation);
            item.tvAdd.startAnimation(mAnimAdd);
        }
    }

    private void setView(){
        mTvTitle.setText(mTitle + "");
        mTvTips1.setText(mTips.getTip1());
        mTvTips11.setText(mTips.getTip2());
        ParticiPatorModel modelA = mActInfoModel.getPkArray().get(0);
        ParticiPatorModel modelB = mActInfoModel.getPkArray().get(1);
        setStarItem(mPinkItem,modelA);
        setStarItem(mBlueItem,modelB);
        // The user's own photo goes into the result panel icon with 25dp rounding; if there is no
        // photo, that icon is left as it is.
        UserInfoData userInfoData = getUserInfo();
        if(userInfoData != null && !StringUtil.isNullorEmpty(userInfoData.getPhoto())){
            Glide.with(this)
                    .load(getUserInfo().getPhoto())
                    .placeholder(R.drawable.default_icon_preload)
                    .error(R.drawable.default_icon)
                    .transform(new GlideRoundTransform(this, R.dimen.height_25dp))
                    .into(mIvIcon);
        }
        // The blurred background always comes from participant 0's photo.
        updateBg(modelA.getPhoto());
    }

    /**
     * Loads the image as a Bitmap into a SimpleTarget so it can pass through FastBlur.blur before
     * being set; an empty or null URL leaves the background unchanged.
     */
    private void updateBg(String url){
        if(!StringUtil.isNullorEmpty(url)){
            Glide.with(this)
                    .load(url)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            Bitmap bitmap = FastBlur.blur(resource);
                            mIvBg.setImageDrawable(new BitmapDrawable(bitmap));
                        }
                    });
        }
    }

    private void setStarItem(StarItem starItem,ParticiPatorModel model){
        Glide.with(this)
                .load(model.getPhoto())
                .placeholder(R.drawable.default_icon_preload)
                .error(R.drawable.default_icon)
                .error(R.drawable.default_icon)
                .transform(new GlideRoundTransform(this,R.dimen.height_55dp))
                .into(starItem.ivIcon);
        starItem.tvName.setText(model.getNickName());
    }

    /**
     * Replaces the placeholder counts with formatted poll numbers followed by the poll suffix
     * string.
     */
    private void setStarPoll(VoteResultModel model){
        mPinkItem.tvVotes.setText(StringUtil.getFormatNum(model.getPollA())+getString(R.string.activity_selete_star_poll));
        mBlueItem.tvVotes.setText(StringUtil.getFormatNum(model.getPollB())+getString(R.string.activity_selete_star_poll));
    }

    /**
     * Turns the vote ratio into growth steps. per is the smaller count over the larger, kept
     * between 0.1 and 0.9; when pollB is 0, per starts as pollA, so 5 to 0 gives 5, then 0.2. The
     * winner grows to 1.1 times its starting height and the loser to per times its height. For
     * example, with 30 to 60 and bars 400 px tall, per = 0.5: pink gets 5 px per step (200 px
     * after 40 steps) and blue gets 11 px (440 px). A tie uses 1.0 for both.
     */
    private void starSelectAnim(VoteResultModel model){

        RelativeLayout.LayoutParams psPink = (RelativeLayout.LayoutParams) mPinkItem.ivVotesBg.getLayoutParams();
        RelativeLayout.LayoutParams psblue = (RelativeLayout.LayoutParams) mBlueItem.ivVotesBg.getLayoutParams();

        float per = 0;
        if(model.getPollB() == 0){
            per = model.getPollA() * 1f;
        } else {
            per = model.getPollA() * 1f / model.getPollB();
        }
        if(per > 1){
            per = 1 / per;
        }
        if(per < 0.1){
            per = 0.1f;
        } else if(per > 0.9){
            per = 0.9f;
        }

        if(model.getPollA() > model.getPollB()){
            mDtPink = (int) (psPink.height * 1.1f / 40 + 0.5);
            mDtBlue = (int) (psblue.height * per  / 40 + 0.5);
        } else if(model.getPollA() < model.getPollB()){
            mDtPink = (int) (psPink.height * per / 40 + 0.5f);
            mDtBlue = (int) (psblue.height * 1.1f / 40 + 0.5);
        } else {
            mDtPink = (int) (psPink.height * 1.0f / 40 + 0.5f);
            mDtBlue = (int) (psblue.height * 1.0f / 40 + 0.5f);
        }

        // Heights are reset only after both step sizes have been read from them; the handlers then
        // grow each bar from 0.
        psblue.height = 0;
        psPink.height = 0;
        mHandlerPink.sendEmptyMessage(40);
        mHandlerBlue.sendEmptyMessage(40);
    }

    /**
     * Sends an empty uid when no user id is stored. The seq and secret come from the current pk
     * info, and pollUid is the chosen participant's uid, sent alongside both participants' uids.
     */
    private void doVote(String uid){
        UserInfoData userInfoData = getUserInfo();
        String id = "";
        if(userInfoData != null && !StringUtil.isNullorEmpty(userInfoData.getUid())){
            id = userInfoData.getUid();
        }

        String uidA = mActInfoModel.getPkArray().get(0).getUid();
        String uidB = mActInfoModel.getPkArray().get(1).getUid();
        FormEncodingBuilderEx builder = new FormEncodingBuilderEx();
        @SuppressWarnings("unchecked")
        Map<String,String> body = builder.add("uid", id)
                        .add("seq",mActInfoModel.getSeq())
                        .add("secret",mActInfoModel.getSecret())
                        .add("actId",mActId)
                        .add("stageId",mStageId)
                        .add("pollUid",uid)
                        .add("partiUidA",uidA)
                        .add("partiUidB",uidB)
                        .build();
        post(BuildConfig.URL_ACT_PK_VOTE,body);
    }

    /**
     * Asks for the next pk of the same activity and stage; the reply is stored in onSucceed.
     */
    private void getNextPkInfo(){
        FormEncodingBuilderEx builder = new FormEncodingBuilderEx();
        @SuppressWarnings("unchecked")
        Map<String,String> body = builder.add("uid", getUid())
                .add("actId",mActId)
                .add("stageId",mStageId)
                .build();
        post(BuildConfig.URL_ACT_PK_INFO,body);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ibtn_activity_select_star_back:
                finish();
                break;
            // Sets mNext before requesting, so onSucceed jumps straight to the next pk instead of
            // showing the next panel.
            case R.id.tv_activity_select_title_next:
                mNext = true;
                getNextPkInfo();
                break;
            case R.id.btn_activity_select_star_next:
                jumpNextPk();
                break;
        }
    }

    /**
     * Forwards the same activity, stage, title, tips and stage action to ActPkVideoActivity with
     * the new pk info, and finishes this screen. If the next info has not arrived, the click does
     * nothing.
     */
    private void jumpNextPk(){
        if(mActInfoModelNext != null){
            Intent intent = new Intent(this,ActPkVideoActivity.class);
            intent.putExtra("KEY_TITLE",mTitle);
            intent.putExtra("KEY_ACT_ID",mActId);
            intent.putExtra("KEY_STAGE_ID",mStageId);
            intent.putExtra("ACT_KEY_TIPS",mTips);
            intent.putExtra("KEY_PK_INFO",mActInfoModelNext);
            intent.putExtra("ACT_KEY_SATGE_ACTION",getIntent().getStringExtra("ACT_KEY_SATGE_ACTION"));
            startActivity(intent);
            finish();
        }
    }

    /**
     * Runs before onSucceed and turns the reply's data string into the model for each known URL;
     * onSucceed then reads it back through getDataModel.
     */
    @Override
    public Object asyncExecute(String url, ResultModel resultModel) {
        if(url.contains(BuildConfig.URL_ACT_PK_INFO)){
            return  JSON.parseObject(resultModel.getData(), ActInfoDateModel.class);
        } else if (url.contains(BuildConfig.URL_ACT_PK_VOTE)){
            return JSON.parseObject(resultModel.getData(), VoteResultModel.class);
        }
        return super.asyncExecute(url, resultModel);
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) throws JSONException {
        super.onSucceed(url, resultModel);
        if(url.contains(BuildConfig.URL_ACT_PK_INFO)){
            // Stored even when null or short, so a later jumpNextPk uses whatever this reply held.
            mActInfoModelNext = (ActInfoDateModel) resultModel.getDataModel();
            if(mNext){
                jumpNextPk();
            } else {
                // A next pk needs at least two participants to be playable; otherwise the button
                // is disabled and shows the none style. The panel is shown in either case.
                if(mActInfoModelNext != null && mActInfoModelNext.getPkArray() != null
                        && mActInfoModelNext.getPkArray().size() >= 2){
                    mBtnNext.setEnabled(true);
                    mBtnNext.setText(getString(R.string.activity_selete_star_next));
                } else {
                    mBtnNext.setEnabled(false);
                    mBtnNext.setBackgroundResource(R.drawable.btn_next_none_bg);
                    mBtnNext.setText(getString(R.string.activity_selete_star_none));
                }
                mLlNext.setVisibility(View.VISIBLE);
            }
        } else if(url.contains(BuildConfig.URL_ACT_PK_VOTE)){
            mResultModel = (VoteResultModel) resultModel.getDataModel();
            if(mResultModel != null){
                setStarPoll(mResultModel);
                starSelectAnim(mResultModel);
                Drawable drawable = null;
                String addValue = "";
                // A zero change leaves the score text empty and sets no arrow drawable.
                if(mResultModel.getAddValue() > 0){
                    addValue = "+" + String.valueOf(mResultModel.getAddValue());
                    drawable = getResources().getDrawable(R.drawable.up);
                } else if(mResultModel.getAddValue() < 0){
                    addValue = String.valueOf(mResultModel.getAddValue());
                    drawable = getResources().getDrawable(R.drawable.down);
                }
                // The value is cast to int, so 12.7 shows as 12.
                String value = String.valueOf((int)mResultModel.getValue());
                mTvValue.setText(getString(R.string.activity_selete_star_value, value));
                // Gives the share of right votes as a whole percent, truncated. For example, 3
                // right and 1 wrong gives 3/4 × 100 = 75, shown as 75%.
                String winRate = String.valueOf((int)((mResultModel.getRightNum() * 1.0f /
                        (mResultModel.getRightNum() + mResultModel.getWrongNum())) * 100f));
                mTvWinrate.setText(getString(R.string.activity_selete_star_winrate, winRate) + "%");
                if (drawable != null){
                    // setCompoundDrawables uses the drawable's bounds as given, so they are set to
                    // its minimum size first; the same arrow is placed on both the score and
                    // win-rate texts.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mTvValue.setCompoundDrawables(null,null,drawable,null);
                    mTvWinrate.setCompoundDrawables(null, null, drawable, null);
                }
                mTvScoutValue.setText(addValue);
            }
        }
    }

    /**
     * A failed next-pk request only shows the message, and the next panel stays hidden. A failed
     * vote also returns both sides to the unvoted, enabled state so the user can vote again.
     */
    @Override
    public void onFailure(String url, ResultModel resultModel) {
        super.onFailure(url, resultModel);
        if(url.contains(BuildConfig.URL_ACT_PK_INFO)){
            Toast.makeText(this, resultModel.getMsg(),Toast.LENGTH_SHORT).show();
        } else if(url.contains(BuildConfig.URL_ACT_PK_VOTE)){
            Toast.makeText(this, resultModel.getMsg(),Toast.LENGTH_SHORT).show();
            mPinkItem.llVote.setSelected(false);
            mPinkItem.llVote.setEnabled(true);
            mPinkItem.tvVote.setText(getString(R.string.activity_selet_star));
            mPinkItem.ivVoteTag.setVisibility(View.GONE);

            mBlueItem.llVote.setSelected(false);
            mBlueItem.llVote.setEnabled(true);
            mBlueItem.ivVoteTag.setVisibility(View.GONE);
            mBlueItem.tvVote.setText(getString(R.string.activity_selet_star));

        }
    }

    @Override
    public void onError(String url, Exception exception) {
        super.onError(url, exception);
    }

    /**
     * Wraps one MediaPlayer created from a raw resource; playAudio owns the current instance and
     * releases it before making the next one.
     */
    public class Audio{
        Context context = null;
        MediaPlayer mp = null;

        public Audio(Context context, int resId){
            this.context = context;
            this.mp = MediaPlayer.create(this.context, resId);
        }

        public void playClick() {
            mp.start();
        }

        public void release(){
            if(mp != null){
                mp.release();
            }
        }
    }
}
