/*
 * Runs a full-screen video player in one of two modes. When a LiveDetailModel arrives in the
 * intent it is live-detail mode; otherwise a title and star select star-video mode, which pages
 * through the star's video list from the server and fetches a play URL for each entry before
 * playing it. onCreate reads the intent, builds the views, animations, danmaku overlay and view
 * holders, then starts playback and requests the shout gift. Server replies pass through
 * asyncExecute, which turns the data into a model, and then onSucceed, which branches on the
 * request URL. MQTT chat messages feed the danmaku overlay, or reach LiveMsgView through mHandler.
 * A one-second handler tick hides the title and bottom bars after five idle ticks, and user
 * actions reset that count.
 */
package com.rallerel.mglive.ui.live;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.devsmart.android.ui.HorizontalListView;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActivity;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.common.MaxApplication;
import com.rallerel.mglive.data.GiftDataModel;
import com.rallerel.mglive.data.LiveDetailModel;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.StarModel;
import com.rallerel.mglive.data.StarVideoModel;
import com.rallerel.mglive.data.VideoModel;
import com.rallerel.mglive.data.live.ChatData;
import com.rallerel.mglive.mqtt.data.MqttResponseData;
import com.rallerel.mglive.ui.adapter.LiveStarAdapter;
import com.rallerel.mglive.utils.DanMuUtil;
import com.rallerel.mglive.utils.GlideRoundTransform;
import com.rallerel.mglive.utils.L;
import com.rallerel.mglive.utils.MqttChatUtils;
import com.rallerel.mglive.utils.ShareUtil;
import com.rallerel.mglive.utils.StringUtil;
import com.rallerel.mglive.utils.Toast;
import com.rallerel.mglive.widget.GiftViewAnim;
import com.rallerel.mglive.widget.LiveMsgView;
import com.rallerel.mglive.widget.LoadingView;
import com.rallerel.mglive.widget.PersonValueAnim;
import com.rallerel.mglive.widget.VideoErrorView;
import com.rallerel.mglive.widget.media.IjkVideoView;
import com.rallerel.mglive.widget.media.VideoController;
import com.squareup.okhttp.RequestBody;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The activity itself is the listener for clicks, seek-bar touches, gift events, player prepared,
 * error and completion events, star follow taps and error-view refresh. initView, inirHolderView
 * and onCreate wire these up, and onResume attaches the chat callback.
 */
public class FullScreenVideoActivity extends BaseActivity implements View.OnClickListener, MqttChatUtils.MqttCallback, VideoController.onSeekBarTouch, GiftFragment.iGiftListener, GiftAnimCallback, IMediaPlayer.OnPreparedListener, LiveStarAdapter.onStarItemClickListener, IMediaPlayer.OnErrorListener, VideoErrorView.onRefreshClick, IMediaPlayer.OnCompletionListener {

    /***
     * 直播详情
     */
    public static final String JUMP_INTENT_DATA = "JUMP_INTENT_DATA";
    /**
     * 视频路径
     */
    public static final String JUMP_INTENT_VIDEO_PATH = "JUMP_INTENT_VIDEO_PATH";
    /**
     * 位置
     */
    public static final String JUMP_INTENT_VIDEO_POSITION = "JUMP_INTENT_VIDEO_POSITION";

    /**
     * Read as an int start offset in onCreate. The back button and onBackPressed write it back
     * into the result intent with the player's current position.
     */
    public static final String JUMP_INTENT_VIDEO_PROGRESS = "JUMP_INTENT_VIDEO_PROGRESS";

    /**
     * Defaults to true. When false, startVideo does nothing, so neither onCreate nor a later
     * play-URL reply starts playback.
     */
    public static final String JUMP_INTENT_VIDEO_PLAYED = "JUMP_INTENT_VIDEO_PLAYED";

    /***
     * 明星标题
     */
    public static final String JUMP_INTENT_STAR_VIDEO_TITLE = "JUMP_INTENT_STAR_VIDEO_DATA";
    /***
     * 明星
     */
    public static final String JUMP_INTENT_STAR_VIDEO_STAR = "JUMP_INTENT_STAR_VIDEO_STAR";

    /**
     * Star whose follow or unfollow request is in flight. onClick(StarModel, View) sets it, and
     * onSucceed consumes it and clears it once the follow reply arrives.
     */
    private StarModel mAttentionStart;

    private BottomViewHolder mBottomViewHolder;

    private TitleViewHolder mTitlteViewHolder;
    /***
     * 播放器
     */
    private IjkVideoView mVideoView;

    private ShareUtil mShareUtil;
    /**
     * 标题
     */
    private RelativeLayout mRlTitleView;

    private LinearLayout mLlPopularity;

    private FrameLayout mFlBottomView;


    /**
     * True while the bar show/hide animations run, so changeView ignores taps until
     * changeViewVisibility clears it at animation end.
     */
    private Boolean mIsAnim = false;

    private IDanmakuView mDanmakuView;


    /**
     * Drives the pause button, seek bar and time labels handed over in inirHolderView. It is shown
     * and hidden together with the bars.
     */
    private VideoController mController;


    /**
     * Built on the inflated root view group; plays when the user taps follow on a star.
     */
    private PersonValueAnim mPersonValueAnim;
    /***
     * 屏幕宽度
     */
    private int mWidth;
    /***
     * 屏幕高度
     */
    private int mHeight;
    /**
     * 动画 从上往下
     */

    private TranslateAnimation mAnimationUpToDown;
    /***
     * 动画 从下往上
     */
    private TranslateAnimation mAnimationDownToUp;

    /***
     * 动画 从下往上
     */
    private TranslateAnimation mAnimationUpToDownBack;
    /***
     * 动画 从上往下
     */
    private TranslateAnimation mAnimationDownToUpBack;

    private GiftFragment mGiftFragment;

    private DanMuUtil mDanmuUtil;


    /**
     * Counts the one-second MSG_TYPE_CHECK_DISPLAY ticks while the bars are shown. Reaching 5
     * hides them, and user actions set it back to 0 to restart the count.
     */
    private long mCountTime;
    /**
     * 显示上下栏
     */
    private static final int MSG_TYPE_CHECK_DISPLAY = 2;


    /**
     * True means the bars are hidden, which is the starting state. changeView shows the bars when
     * it is true and hides them when it is false, and changeViewVisibility flips it after each
     * transition.
     */
    private boolean mIsDefaultView = true;

    /**
     * While true, the idle tick neither counts nor reschedules itself. onTouchEnd schedules a
     * fresh tick.
     */
    private boolean mSeekBarTouched = false;

    /**
     * Shared chat instance. The callback is attached in onResume and detached in onPause, finish
     * and onBackPressed.
     */
    private MqttChatUtils mChatUtils;

    private ImageView mIvPopularityIcon;

    private TextView mTvPopularityValuvalue;

    /***
     * 显示消息
     */
    private LiveMsgView mLiveMsgView;

    /**
     * Carries a ChatData shout from arrivedMessage to LiveMsgView. Pending messages of this kind
     * are removed in onPause.
     */
    private static final int MSG_TYPE_NOTITY_MSG = 3;

    /**
     * Plays the flying gift animation toward the screen centre in startAnim.
     */
    private GiftViewAnim mGiftViewAnim;

    /**
     * 服务端送的礼物
     */
    private GiftDataModel mChatGifModel;

    /**
     * Holds the gift fragment. showGiftView and hideGiftView slide it in and out horizontally.
     */
    private FrameLayout mFlGifList;
    /**
     * 是否展示礼物
     */
    private boolean mIsShowGifts;

    /**
     * True while a gift panel slide runs. Both show and hide return early while it is set, so a
     * second tap during the 500 ms slide is dropped.
     */
    private boolean mIsAnimGift;


    /**
     * Static, so it is shared by every instance. onResume shows the bars and schedules the loading
     * check only while it is false, then sets it to true; this class never sets it back to false.
     */
    public static boolean mShowLoading;


    /**
     * Non-null selects live-detail mode and null selects star-video mode. Most branches below test
     * it.
     */
    private LiveDetailModel mDetailModel;


    /**
     * Play/pause toggle shown only in star-video mode while the bars are visible. Its selected
     * state means paused.
     */
    private ImageButton mBtnStarVideoController;

    /**
     * Jumps to the next playable list entry. changeView shows it only when more than one video is
     * loaded.
     */
    private ImageButton mBtnStarVideoNext;

    /**
     * Path from the intent. onCreate, onResume's restart check, the error refresh and the float
     * intent use it; a play URL fetched for a list entry does not replace it.
     */
    private String mVideoPath;


    /**
     * Set by onBackPressed so that onStop tears the player down instead of moving to background
     * play.
     */
    private boolean mBackPressed;

    private LoadingView mLoadingView;

    /**
     * Star whose videos are listed and whose photo and hot value fill the popularity strip. In
     * detail mode it is the first listed user.
     */
    private StarModel mCurStarModel;

    /**
     * Backing list of LiveStarAdapter. It is filled only when a detail has more than one user.
     */
    private List<StarModel> mStars = new ArrayList<StarModel>();

    private LiveStarAdapter mAdapter;


    /**
     * Pages of star videos appended in arrival order. mPositon indexes into it.
     */
    private ArrayList<StarVideoModel> mVideoList = new ArrayList<StarVideoModel>();

    /**
     * A non-empty title alone is enough to open the screen without a detail. onPrepared then marks
     * the play button as playing.
     */
    private String mTitle;

    /**
     * Start offset passed to seekTo. Moving to the next video sets it to 0 so that video starts
     * from the beginning.
     */
    private long mProgerss;

    /**
     * Index into mVideoList of the current video. It comes from the intent, and startVideoByVideo
     * updates it.
     */
    private int mPositon;
    /**
     * 视频列表是否已全部加载
     */
    private boolean mLoadOver;

    /**
     * Page index for the next getVideoList() call, with pages of 20.
     */
    private int mPage;

    /**
     * Copy of JUMP_INTENT_VIDEO_PLAYED; gates every startVideo call.
     */
    private boolean mHasPlayed;

    private FrameLayout mFlLiveMsgView;

    /**
     * Error popup sized to the full screen. Its refresh button calls back into onRefreshClick.
     */
    private VideoErrorView mVideoErrorView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated by hand so PersonValueAnim and GiftViewAnim can be attached to the same root
        // view group that becomes the content view.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_full_screen_video, null);
        mPersonValueAnim = new PersonValueAnim(getContext(), viewGroup);
        setContentView(viewGroup);

        mGiftViewAnim = new GiftViewAnim(this, viewGroup);

        // The gift fragment is declared in the layout. It is dereferenced below, so the layout
        // must contain it.
        mGiftFragment = (GiftFragment) getSupportFragmentManager().findFragmentById(R.id.fragmenrt_gift);

        // Hides the status bar and keeps the screen awake for the whole time the activity is open.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        Intent intent = getIntent();
        mDetailModel = (LiveDetailModel) intent.getSerializableExtra(JUMP_INTENT_DATA);
        mVideoPath = intent.getStringExtra(JUMP_INTENT_VIDEO_PATH);

        // The extra is read as an int and widened into the long field.
        mProgerss = intent.getIntExtra(JUMP_INTENT_VIDEO_PROGRESS, 0);

        mHasPlayed = intent.getBooleanExtra(JUMP_INTENT_VIDEO_PLAYED, true);

        mTitle = intent.getStringExtra(JUMP_INTENT_STAR_VIDEO_TITLE);

        mCurStarModel = (StarModel) intent.getSerializableExtra(JUMP_INTENT_STAR_VIDEO_STAR);

        mPositon = intent.getIntExtra(JUMP_INTENT_VIDEO_POSITION, 0);

        // With neither a detail nor a title there is nothing to show. The return matters because
        // finish() does not stop the rest of onCreate from running.
        if (mDetailModel == null && StringUtil.isNullorEmpty(mTitle)) {
            finish();
            return;
        }


        // In detail mode the first listed user overrides any star passed in the intent. A detail
        // with no user and no star leaves mCurStarModel null, and initView then skips
        // changeStar; getVideoList runs only where a star came from one of the two sources.
        if (mDetailModel != null) {
            List<StarModel> users = mDetailModel.getUsers();
            if (users.size() > 0) {
                mCurStarModel = users.get(0);
            }
        } else {
            // Loads everything up to the page holding the start position in one request. Example:
            // position 45 gives mPage 2, so it requests page 0 with size 60 (items 0 to 59), and
            // the next getVideoList() asks for page 3 with size 20.
            mPage = mPositon / 20;
            getVideoList(0, (mPage + 1) * 20);

        }


        mChatUtils = MqttChatUtils.getInstance();

        mShareUtil = new ShareUtil(this);

        // The gift fragment gets the chat instance and reports gift and animation events back to
        // this activity.
        mGiftFragment.setChatUtils(mChatUtils);
        mGiftFragment.setGiftListener(this);
        mGiftFragment.setGiftAnimListener(this);

        // Order matters here. initView creates mController and mAdapter's list views,
        // inirHolderView then hands controller views to mController, and setHolderView needs both
        // holders and the adapter.
        initView();
        initTitleBtn();
        initAnim();
        setDanmuView();
        inirHolderView();
        setHolderView();

        // Loads the native player libraries before startVideo creates a player.
        // native_profileBegin is paired with native_profileEnd in onStop.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        // Plays the intent path straight away. In star-video mode the list request above is still
        // in flight.
        startVideo(mVideoPath);
        // Fetches the shout gift. onSucceed stores it in mChatGifModel, and arrivedMessage uses it
        // to filter type 3 chat messages.
        post(BuildConfig.GET_SHOUT_GIFT, new FormEncodingBuilderEx().build());
    }

    /**
     * Builds the danmaku parser. A null stream gives a parser that yields an empty set; otherwise
     * a Bili-format loader reads the stream and the Bili parser takes its data source.
     */
    private BaseDanmakuParser createParser(InputStream stream) {

        if (stream == null) {
            return new BaseDanmakuParser() {

                @Override
                protected Danmakus parse() {
                    return new Danmakus();
                }
            };
        }

        ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);

        BaseDanmakuParser parser = new BiliDanmukuParser();
        // Without a loader the parser is returned with no data loaded.
        if (loader == null) {
            return parser;
        }
        try {
            // A malformed stream is only logged, and the loader's data source is still handed to
            // the parser below.
            loader.load(stream);
        } catch (IllegalDataException e) {
            e.printStackTrace();
        }

        IDataSource<?> dataSource = loader.getDataSource();
        parser.load(dataSource);
        return parser;

    }

    /**
     * 初始化控件
     */
    private void initView() {
        // The controller is created here and attached to the video view. Its views are bound
        // later, in inirHolderView.
        mVideoView = (IjkVideoView) findViewById(R.id.sfv_full_live_video);
        mController = new VideoController(this);

        mVideoView.setController(mController);

        mController.setSeekBarTouchListener(this);

        mDanmakuView = (IDanmakuView) findViewById(R.id.sv_danmaku);

        mRlTitleView = (RelativeLayout) findViewById(R.id.rl_live_full_title);
        mFlBottomView = (FrameLayout) findViewById(R.id.fl_live_full_bottom_info);
        mLlPopularity = (LinearLayout) findViewById(R.id.ll_live_full_screen_popularity);

        mBtnStarVideoController = (ImageButton) findViewById(R.id.ibtn_star_video_full_controller);

        mBtnStarVideoController.setOnClickListener(this);

        mBtnStarVideoNext = (ImageButton) findViewById(R.id.ibtn_star_video_full_next);
        mBtnStarVideoNext.setOnClickListener(this);

        ImageButton mIbtnGif = (ImageButton) findViewById(R.id.ibtn_live_full_screen_gif);

        mIbtnGif.setOnClickListener(this);

        FrameLayout.LayoutParams ps = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen size, used for the error popup and as the target point of the gift animation.
        mWidth = dm.widthPixels;
        mHeight = dm.heightPixels;
        // Keeps a 16:9 video box at full width. For example, a 1080 px wide screen gives 1080 ×
        // 0.5625 = 607.5, truncated to a height of 607 px.
        ps.height = (int) (dm.widthPixels * 0.5625f);
        mVideoView.setLayoutParams(ps);

        mVideoView.setOnClickListener(this);

        mVideoView.setOnPreparedListener(this);

        mVideoView.setOnErrorListener(this);

        mVideoView.setOnCompletionListener(this);

        mTvPopularityValuvalue = (TextView) findViewById(R.id.tv_live_full_popularity);

        mIvPopularityIcon = (ImageView) findViewById(R.id.iv_live_full_screen_popularity_icon);

        mFlLiveMsgView = (FrameLayout) findViewById(R.id.fl_live_full_msg);

        // LiveMsgView is given the screen width and draws inside mFlLiveMsgView.
        mLiveMsgView = new LiveMsgView(this, dm.widthPixels, mFlLiveMsgView);

        mFlGifList = (FrameLayout) findViewById(R.id.fl_fragmenrt_gift_layout);

        mLoadingView = new LoadingView(this);

        // The error popup is sized to the whole screen and reports refresh taps back to this
        // activity.
        mVideoErrorView = new VideoErrorView(this, mWidth, mHeight);
        mVideoErrorView.setonRefreshListener(this);
        // A star's photo and hot value fill the popularity strip; with none it stays as inflated.
        if (mCurStarModel != null) {
            changeStar(mCurStarModel);
        }
    }

    /**
     * 修改明星
     *
     * @param user
     */
    private void changeStar(StarModel user) {
        // Loads the star's photo with rounded corners based on 30dp, shows the star's hot value,
        // and hands the star to the gift fragment. Both initView and the star list click call it.
        Glide.with(this).load(user.getPhoto())
                .transform(new GlideRoundTransform(this, getResources().getDimensionPixelOffset(R.dimen.height_30dp)))
                .into(mIvPopularityIcon);

        mTvPopularityValuvalue.setText(user.getHotValue());
        mGiftFragment.setStarInfo(user);
    }

    /**
     * 初始化按钮
     */
    private void initTitleBtn() {
        ImageButton btnBack = (ImageButton) findViewById(R.id.ibtn_live_full_star_back);
        btnBack.setOnClickListener(this);
        ImageButton btnShare = (ImageButton) findViewById(R.id.ibtn_live_full_star_share);
        btnShare.setOnClickListener(this);
        ImageButton btnDanmu = (ImageButton) findViewById(R.id.ibtn_live_full_star_danmu);
        btnDanmu.setOnClickListener(this);
        // The danmu button starts selected to match the overlay, which is shown from the start;
        // onClick flips both together.
        btnDanmu.setSelected(true);
    }

    /***
     * 加载弹幕
     */
    @SuppressWarnings("unchecked")
    private void setDanmuView() {
        // Right-to-left scrolling danmaku are limited to 6 lines.
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 6); // 滚动弹幕最大显示6行
        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);

        DanmakuContext mContext = DanmakuContext.create();
        // Stroked text with width 3, duplicate merging off, and scroll speed and text size both
        // scaled by 1.2.
        mContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3).setDuplicateMergingEnabled(false).setScrollSpeedFactor(1.2f)
                .setScaleTextSize(1.2f).setMaximumLines(maxLinesPair).preventOverlapping(overlappingEnablePair);
        // Seeds the overlay from the bundled raw comments resource.
        BaseDanmakuParser mParser = createParser(this.getResources().openRawResource(R.raw.comments));
        mDanmuUtil = new DanMuUtil(mContext, mDanmakuView, mParser);
        // Drawing starts only once prepare has finished and the prepared() callback fires.
        mDanmakuView.setCallback(new DrawHandler.Callback() {
            @Override
            public void updateTimer(DanmakuTimer timer) {

            }

            @Override
            public void drawingFinished() {

            }

            @Override
            public void danmakuShown(BaseDanmaku danmaku) {
            }

            @Override
            public void prepared() {
                mDanmakuView.start();
            }
        });
        // Triggers the prepared() callback above, which starts the overlay.
        mDanmakuView.prepare(mParser, mContext);
        mDanmakuView.enableDanmakuDrawingCache(true);

    }

    /**
     * Binds both view holders by id. A tap in the star list marks that star as checked, shows a
     * toast, resets the idle count and switches the popularity strip and gift target to that star.
     */
    private void inirHolderView() {

        mBottomViewHolder = new BottomViewHolder();
        mTitlteViewHolder = new TitleViewHolder();


        mTitlteViewHolder.mTvTitle = (TextView) findViewById(R.id.tv_live_full_title);
        mTitlteViewHolder.mTvTitleStarVideo = (TextView) findViewById(R.id.tv_live_full_tilte_star_video);
        mTitlteViewHolder.mRlStarInfoTitle = (RelativeLayout) findViewById(R.id.rl_live_full_title_star_info);
        mTitlteViewHolder.mIvIcon = (ImageView) findViewById(R.id.iv_live_full_title_star_icon);
        mTitlteViewHolder.mIvTag = (ImageView) findViewById(R.id.iv_live_full_title_star_tag);
        mTitlteViewHolder.mTvStarTitle = (TextView) findViewById(R.id.tv_live_full_title_star_title);
        mTitlteViewHolder.mTvName = (TextView) findViewById(R.id.tv_live_full_title_star_name);


        mBottomViewHolder.mRlStarInfoView = (RelativeLayout) findViewById(R.id.rl_live_full_bottom_star);
        mBottomViewHolder.mIvIcon = (ImageView) findViewById(R.id.iv_live_full_bottom_star_icon);
        mBottomViewHolder.mTvName = (TextView) findViewById(R.id.tv_live_full_bottom_star_name);
        mBottomViewHolder.mTvRanking = (TextView) findViewById(R.id.tv_live_full_bottom_star_ranking);
        mBottomViewHolder.mTvRankDistance = (TextView) findViewById(R.id.tv_live_full_bottom_star_ranking_distance);
        mBottomViewHolder.mLlRank = (LinearLayout) findViewById(R.id.ll_live_full_rank);
        mBottomViewHolder.mIvTag = (ImageView) findViewById(R.id.iv_live_full_bottom_star_tag);
        mBottomViewHolder.mLlSeekView = (LinearLayout) findViewById(R.id.ll_live_full_bottom_seekbar);
        mBottomViewHolder.mIbtnPause = (ImageButton) findViewById(R.id.ibtn_live_full_bootm_pause);

        mBottomViewHolder.mSeekBarProgress = (SeekBar) findViewById(R.id.seekbar_live_full_bootm_seek);
        mBottomViewHolder.mTvCurrTime = (TextView) findViewById(R.id.tv_live_full_bottom_curr_time);
        mBottomViewHolder.mTvEndTime = (TextView) findViewById(R.id.tv_live_full_bottom_end_time);

        mBottomViewHolder.mHlvStars = (HorizontalListView) findViewById(R.id.hlv_live_full_bottom_stars);
        mAdapter = new LiveStarAdapter(this, mStars);
        mBottomViewHolder.mHlvStars.setAdapter(mAdapter);
        mBottomViewHolder.mHlvStars.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LiveStarAdapter adapter = (LiveStarAdapter) parent.getAdapter();
                StarModel model = adapter.getItem(position);
                adapter.changeCheckStar(model);
                Toast.makeText(FullScreenVideoActivity.this, getString(R.string.live_start_change, model.getNickName()), Toast.LENGTH_SHORT).show();
                adapter.notifyDataSetChanged();
                mCountTime = 0;
                changeStar(model);
            }
        });

        // The follow buttons inside the star list report back to onClick(StarModel, View).
        mAdapter.setOnClickListener(this);

        // Gives the controller the pause button, seek bar and time labels it updates during
        // playback.
        mController.initControllerView(mBottomViewHolder.mIbtnPause, mBottomViewHolder.mSeekBarProgress, mBottomViewHolder.mTvCurrTime, mBottomViewHolder.mTvEndTime);
    }


    /**
     * Picks one of three bar layouts: a detail with more than one user shows the star list, a
     * detail with one user shows that user, and no detail shows the star-video layout. A detail
     * with no users leaves the layout as inflated.
     */
    private void setHolderView() {


        if (mDetailModel != null) {
            int size = mDetailModel.getUsers().size();
            if (size > 1) {
                mStars.clear();
                mStars.addAll(mDetailModel.getUsers());
                mAdapter.notifyDataSetChanged();
                mBottomViewHolder.mHlvStars.setVisibility(View.VISIBLE);

                mTitlteViewHolder.mTvTitle.setVisibility(View.VISIBLE);
                mTitlteViewHolder.mTvTitle.setText(mDetailModel.getTitle());
                mTitlteViewHolder.mRlStarInfoTitle.setVisibility(View.GONE);

                mBottomViewHolder.mRlStarInfoView.setVisibility(View.GONE);
                // A detail of type "0" hides the seek bar; any other type shows it.
                if ("0".equals(mDetailModel.getType())) {
                    mBottomViewHolder.mLlSeekView.setVisibility(View.GONE);
                } else {

                    mBottomViewHolder.mLlSeekView.setVisibility(View.VISIBLE);
                }

            } else if (size > 0) {
                StarModel starModel = mDetailModel.getUsers().get(0);
                setSingleStarView(starModel, mDetailModel.getTitle(), mDetailModel.getType());
            }

        } else {
            setStarVideo(mCurStarModel, mTitle);
        }

        // The rank row is hidden only when both the rank and the distance text are gone.
        if (mBottomViewHolder.mTvRanking.getVisibility() == View.GONE
                && mBottomViewHolder.mTvRankDistance.getVisibility() == View.GONE) {
            mBottomViewHolder.mLlRank.setVisibility(View.GONE);
        }

    }


    /***
     * 单个明星
     *
     * @param starModel 明星
     */
    private void setSingleStarView(StarModel starModel, String title, String type) {

        mBottomViewHolder.mHlvStars.setVisibility(View.GONE);
        if ("0".equals(type)) {
            mBottomViewHolder.mRlStarInfoView.setVisibility(View.VISIBLE);
            mBottomViewHolder.mLlSeekView.setVisibility(View.GONE);
            mTitlteViewHolder.mRlStarInfoTitle.setVisibility(View.GONE);
            mTitlteViewHolder.mTvTitle.setVisibility(View.VISIBLE);
            mTitlteViewHolder.mTvTitle.setText(title);
            mBottomViewHolder.mTvName.setText(starModel.getNickName());
            if (!StringUtil.isNullorEmpty(starModel.getRank())) {
                mBottomViewHolder.mTvRanking.setText(starModel.getRank());
                mBottomViewHolder.mTvRanking.setVisibility(View.VISIBLE);
            } else {

                mBottomViewHolder.mTvRanking.setVisibility(View.GONE);
            }
            mBottomViewHolder.mTvRankDistance.setText("(距上一名还有82)");
            mBottomViewHolder.mTvRankDistance.setVisibility(View.GONE);
            Glide.with(this).load(starModel.getPhoto())
                    .transform(new GlideRoundTransform(this, getResources().getDimensionPixelOffset(R.dimen.height_35dp)))
                    .into(mBottomViewHolder.mIvIcon);

        } else {
            mBottomViewHolder.mHlvStars.setVisibility(View.GONE);
            mBottomViewHolder.mRlStarInfoView.setVisibility(View.GONE);
            mBottomViewHolder.mLlSeekView.setVisibility(View.VISIBLE);
            mTitlteViewHolder.mRlStarInfoTitle.setVisibility(View.VISIBLE);
            mTitlteViewHolder.mTvTitle.setVisibility(View.GONE);
            mTitlteViewHolder.mTvStarTitle.setText(title);
            mTitlteViewHolder.mTvName.setText(starModel.getNickName());
            Glide.with(this).load(starModel.getPhoto())
                    .transform(new GlideRoundTransform(this, getResources().getDimensionPixelOffset(R.dimen.height_50dp)))
                    .into(mTitlteViewHolder.mIvIcon);
        }

    }

    /***
     * 视频
     * @param starModel
     */
    private void setStarVideo(StarModel starModel, String title) {
        // Dereferences starModel, so star-video mode needs a star from the intent. It shows the
        // star in the bottom bar, hides the seek bar and hides the popularity strip.
        mBottomViewHolder.mRlStarInfoView.setVisibility(View.VISIBLE);
        mBottomViewHolder.mLlSeekView.setVisibility(View.GONE);
        mTitlteViewHolder.mRlStarInfoTitle.setVisibility(View.GONE);
        mTitlteViewHolder.mTvTitleStarVideo.setVisibility(View.VISIBLE);
        mTitlteViewHolder.mTvTitleStarVideo.setText(title);
        mBottomViewHolder.mTvName.setText(starModel.getNickName());
        if (!StringUtil.isNullorEmpty(starModel.getRank())) {
            mBottomViewHolder.mTvRanking.setText(starModel.getRank());
            mBottomViewHolder.mTvRanking.setVisibility(View.VISIBLE);
        } else {

            mBottomViewHolder.mTvRanking.setVisibility(View.GONE);
        }
        mBottomViewHolder.mTvRankDistance.setText("(距上一名还有82)");
        mBottomViewHolder.mTvRankDistance.setVisibility(View.GONE);
        Glide.with(this).load(starModel.getPhoto())
                .transform(new GlideRoundTransform(this, getResources().getDimensionPixelOffset(R.dimen.height_35dp)))
                .into(mBottomViewHolder.mIvIcon);
        mLlPopularity.setVisibility(View.GONE);
    }

    /***
     * 初始化动画
     */
    private void initAnim() {
        // All four animations run for 300 ms on the Y axis in units of the view's own height.
        // UpToDown enters from one height above, UpToDownBack leaves to two heights above,
        // DownToUp enters from one height below and DownToUpBack leaves to one height below.
        mAnimationUpToDown = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, -1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        // With fillAfter off, each view snaps back to its laid-out place when the animation ends,
        // and changeViewVisibility then sets the final visibility.
        mAnimationUpToDown.setFillAfter(false);
        mAnimationUpToDown.setDuration(300);

        mAnimationUpToDownBack = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, -2f);
        mAnimationUpToDownBack.setFillAfter(false);
        mAnimationUpToDownBack.setDuration(300);

        mAnimationDownToUp = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        mAnimationDownToUp.setDuration(300);
        mAnimationDownToUp.setFillAfter(false);

        mAnimationDownToUpBack = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1f);
        mAnimationDownToUpBack.setDuration(300);
        mAnimationDownToUpBack.setFillAfter(false);
        // Exactly one animation per toggle ends in changeViewVisibility. UpToDown runs on the
        // title when showing, and in detail mode also on the popularity strip when hiding.
        mAnimationUpToDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                changeViewVisibility();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mAnimationDownToUpBack.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                /**
                 * 非直播时才在这里切换布局状态
                 */
                if (mDetailModel == null) {
                    // When hiding in detail mode, the popularity strip's UpToDown already commits
                    // the change, so this guard stops a second flip.
                    changeViewVisibility();
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /***
     * 改变视频
     *
     * @param position
     */
    private void startVideoByVideo(int position) {

        if (position >= mVideoList.size()) {
            position = 0;
        }

        for (int i = position; i < mVideoList.size(); i++) {
            StarVideoModel startModel = mVideoList.get(i);

            if (startModel != null) {
                VideoModel v = startModel.getVideo();
                if (v != null) {

                    mPositon = i;
                    getVideoUrl(v.getUrl());
                    mTitlteViewHolder.mTvTitleStarVideo.setText(startModel.getContent());
                    // Reaching the last loaded entry while more pages remain requests the next
                    // page, so the list grows before the user gets to the end.
                    if (!mLoadOver && i == mVideoList.size() - 1) {
                        mPage += 1;
                        getVideoList();
                    }
                    break;

                }
            }
        }
    }

    /**
     * 获取视频列表
     */
    private void getVideoList() {
        // Requests page mPage with a page size of 20.
        getVideoList(mPage, 20);
    }

    /**
     * 获取视频列表
     */
    private void getVideoList(int page, int pageSize) {

        // Dereferences mCurStarModel, so a star must be set. The reply reaches onSucceed under
        // URL_STAR_VIDEO.
        RequestBody body = new FormEncodingBuilderEx()
                .add("uid", mCurStarModel.getUid())
                .add("page", page + "")
                .add("pageSize", pageSize + "")
                .build();

        post(BuildConfig.URL_STAR_VIDEO, body);
    }

    /**
     * Asks for the play URL of a media id. asyncExecute extracts "playUrl" from the reply, and
     * onSucceed passes it to startVideo.
     */
    private void getVideoUrl(String video) {
        RequestBody requestBody = new FormEncodingBuilderEx()
                .add("mediaId", video)
                .add("type", "key")
                .add("userId", getUid())
                .build();
        L.d(TAG, video);
        post(BuildConfig.URL_GET_VIDEO_URL, requestBody);
    }

    /**
     * Starts the slide animation that shows or hides the bars, depending on mIsDefaultView. The
     * visibility change itself happens in changeViewVisibility when the animation ends.
     */
    private void changeView() {
        synchronized (mIsAnim) {
            if (!mIsAnim) {
                mIsAnim = true;
                // Cancels any running animation so the new one starts from the laid-out position.
                mFlBottomView.clearAnimation();

                if (mDetailModel != null) {
                    mLlPopularity.clearAnimation();
                }
                mRlTitleView.clearAnimation();
                if (mIsDefaultView) {
                    if (mDetailModel != null) {
                        mLlPopularity.startAnimation(mAnimationUpToDownBack);
                    } else {
                        // The next button is offered only when there is more than one loaded
                        // video.
                        if (mVideoList.size() > 1) {
                            mBtnStarVideoNext.setVisibility(View.VISIBLE);
                        }
                        mBtnStarVideoController.setVisibility(View.VISIBLE);
                    }

                    mRlTitleView.startAnimation(mAnimationUpToDown);
                    mFlBottomView.startAnimation(mAnimationDownToUp);
                } else {
                    mFlBottomView.startAnimation(mAnimationDownToUpBack);
                    mRlTitleView.startAnimation(mAnimationUpToDownBack);
                    if (mDetailModel != null) {
                        mLlPopularity.startAnimation(mAnimationUpToDown);
                    } else {
                        mBtnStarVideoNext.setVisibility(View.GONE);
                        mBtnStarVideoController.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /***
     * 改变相关布局的状态
     */
    private void changeViewVisibility() {
        // Commits the toggle after the animation: it sets the bars, popularity strip and
        // controller visibility, releases mIsAnim and flips mIsDefaultView.
        synchronized (mIsAnim) {
            mIsAnim = false;
            if (mIsDefaultView) {
                mCountTime = 0;
                // Starts the idle tick chain as soon as the bars become visible, counting from
                // zero.
                mHandler.sendEmptyMessageDelayed(MSG_TYPE_CHECK_DISPLAY, 1000);
                mFlBottomView.setVisibility(View.VISIBLE);
                mRlTitleView.setVisibility(View.VISIBLE);
                if (mDetailModel != null) {
                    mLlPopularity.setVisibility(View.GONE);
                }
                mController.show();
            } else {
                mFlBottomView.setVisibility(View.GONE);
                mRlTitleView.setVisibility(View.GONE);
                if (mDetailModel != null) {
                    mLlPopularity.setVisibility(View.VISIBLE);
                }
                mController.hide();
            }
            mIsDefaultView = !mIsDefaultView;
        }
    }


    /**
     * The handler is created with the activity, so its messages run on the thread that built the
     * activity. Overriding dispatchMessage still lets the default handleMessage run first.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case MSG_TYPE_CHECK_DISPLAY:
                    // Example: each tick adds 1, ticks 1 to 4 reschedule, and the fifth calls
                    // changeView. The bars therefore hide about five seconds after the last reset,
                    // unless the seek bar is being held.
                    if (!mIsDefaultView && !mSeekBarTouched) {
                        mCountTime += 1;
                        if (mCountTime < 5) {
                            mHandler.sendEmptyMessageDelayed(MSG_TYPE_CHECK_DISPLAY, 1000);
                        } else {
                            changeView();
                        }
                    }
                    break;

                case MSG_TYPE_NOTITY_MSG:
                    if (msg.obj != null && mLiveMsgView != null) {
                        ChatData chatDatas = (ChatData) msg.obj;
                        mLiveMsgView.displayView(chatDatas);
                    }
                    break;
            }
        }
    };


    /**
     * Only in detail mode does it return an intent carrying the path, image and, for type "1", the
     * current position. Otherwise it returns null. The intent is handed to jumpToLogin.
     */
    private Intent getVideoFloatIntent() {

        Intent intent = null;
        if (mDetailModel != null) {
            intent = new Intent();
            intent.setAction("com.rallerel.mglive.servic.ACTION_START");
            intent.putExtra("KEY_VIDEO", mVideoPath);
            intent.putExtra("KEY_IMAGE", mDetailModel.getImage());
            if (mDetailModel.getType().equals("1")) {
                intent.putExtra("KEY_PROGRESS", mVideoView.getCurrentPosition());
            }
        }
        return intent;
    }

    /**
     * Does nothing unless playback was allowed by the intent. A positive mProgerss is applied with
     * seekTo before start.
     */
    private void startVideo(String videoPath) {
        if (mHasPlayed) {
            mVideoView.setVideoPath(videoPath);
            mVideoView.requestFocus();
            if (mProgerss > 0) {
                mVideoView.seekTo(mProgerss);
            }
            mVideoView.start();
        }
    }


    /**
     * Skips the popup once the activity is finishing, so the loading view is never shown over a
     * closing window.
     */
    private void showLoadingView() {
        if (!isFinishing()) {
            mLoadingView.showAtLocation(mVideoView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Hides the bars first if they are showing, then slides the gift panel in from one own-width
     * to the right over 500 ms.
     */
    private void showGiftView() {
        if (mIsAnimGift) {
            return;
        }
        if (!mIsDefaultView) {
            changeView();
        }
        mFlGifList.setVisibility(View.VISIBLE);
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        ta.setDuration(500);
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mIsShowGifts = true;
                mIsAnimGift = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIsAnimGift = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mFlGifList.clearAnimation();
        mFlGifList.startAnimation(ta);
    }

    /**
     * Slides the panel out to the right. The panel goes GONE and both flags clear only when the
     * animation ends.
     */
    private void hideGiftView() {

        if (mIsAnimGift) {
            return;
        }
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        ta.setDuration(500);
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mIsAnimGift = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mFlGifList.setVisibility(View.GONE);
                mIsShowGifts = false;
                mIsAnimGift = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mFlGifList.clearAnimation();
        mFlGifList.startAnimation(ta);
    }

    /**
     * Detaches from chat, drops queued shout messages, and pauses the message view and the danmaku
     * overlay.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mChatUtils.setCallback(null);
        mHandler.removeMessages(MSG_TYPE_NOTITY_MSG);
        mLiveMsgView.onPause();
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            mDanmakuView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mChatUtils != null) {
            mChatUtils.setCallback(this);
        }
        mLiveMsgView.onResume();
        if (mDanmakuView != null && mDanmakuView.isPrepared() && mDanmakuView.isPaused()) {
            mDanmakuView.resume();
        }
        // On the first resume the bars are shown, and a second later the loading popup appears if
        // the video is still not playing.
        if (!mShowLoading) {
            mShowLoading = true;
            changeView();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mVideoView != null && !mVideoView.isPlaying()) {
                        showLoadingView();
                    }
                }
            }, 1000);
        }

        // Resumes playback after returning to the screen, as long as the intent supplied a path.
        if (mVideoView != null && !StringUtil.isNullorEmpty(mVideoPath) && !mVideoView.isPlaying()) {
            mVideoView.start();
        }
    }


    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Closes the loading popup; in star-video mode the play button is reset to its playing
        // state.
        mLoadingView.dismiss();
        if (!StringUtil.isNullorEmpty(mTitle)) {
            mBtnStarVideoController.setSelected(false);
        }
    }

    /**
     * Detaches the chat callback on every finish path, including the title back button.
     */
    @Override
    public void finish() {
        if (mChatUtils != null) {
            mChatUtils.setCallback(null);
        }

        super.finish();
    }

    /**
     * Releases the danmaku overlay and nulls the field so onDestroy does not release it again. The
     * result code reflects whether the video was playing, and the position is always included.
     */
    @Override
    public void onBackPressed() {
        mBackPressed = true;
        if (mChatUtils != null) {
            mChatUtils.setCallback(null);
        }

        if (mDanmakuView != null) {
            mDanmakuView.release();
            mDanmakuView = null;
        }

        Intent intent = new Intent();
        intent.putExtra(JUMP_INTENT_VIDEO_PROGRESS, mVideoView.getCurrentPosition());
        if (mVideoView.isPlaying()) {
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }
        super.onBackPressed();
    }

    /**
     * With the gift panel open, back only closes the panel and consumes the key, so the activity
     * stays.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyUp = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mIsShowGifts) {
                hideGiftView();
                isKeyUp = true;
            }
        }
        if (!isKeyUp) {
            isKeyUp = super.onKeyDown(keyCode, event);
        }
        return isKeyUp;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mDanmakuView != null) {
            // dont forget release!
            mDanmakuView.release();
            mDanmakuView = null;
        }
    }

    /**
     * Playback moves to the background only when the user did not leave with the back key and the
     * view has background play enabled. Otherwise the player is stopped and released. The title
     * back button calls finish without setting mBackPressed.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (!mBackPressed && mVideoView.isBackgroundPlayEnabled()) {
            mVideoView.enterBackground();
        } else {
            mVideoView.stopPlayback();
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
        }
        IjkMediaPlayer.native_profileEnd();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_live_full_star_back:
                // Returns the same result as onBackPressed, but leaves the danmaku release to
                // onDestroy.
                Intent backIntent = new Intent();
                backIntent.putExtra(JUMP_INTENT_VIDEO_PROGRESS, mVideoView.getCurrentPosition());
                if (mVideoView.isPlaying()) {
                    setResult(RESULT_OK, backIntent);
                } else {
                    setResult(RESULT_CANCELED, backIntent);
                }
                finish();
                break;
            case R.id.ibtn_live_full_star_share:
                // Each button action resets mCountTime, so the bars stay up for another five
                // ticks.
                mCountTime = 0;
                if (mDetailModel != null) {
                    mShareUtil.shareAsFull(mDetailModel.getTitle(), mDetailModel.getTitle(), mDetailModel.getImage(),
                            getShareUrl(mDetailModel.getlId(), mDetailModel.getType()));
                } else if (mCurStarModel != null) {
                    // The share title is the star's nickname followed directly by its intro text.
                    String tile = mCurStarModel.getNickName() + mCurStarModel.getIntr();
                    mShareUtil.share(tile, tile, mCurStarModel.getPhoto(), getShareUrl(mCurStarModel.getUid()));
                }

                break;
            case R.id.ibtn_live_full_star_danmu:
                mCountTime = 0;
                if (mDanmakuView.isShown()) {
                    mDanmakuView.hide();
                    v.setSelected(false);
                    Toast.makeText(this, getString(R.string.live_danmu_hide), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getString(R.string.live_danmu_show), Toast.LENGTH_SHORT).show();
                    v.setSelected(true);
                    mDanmakuView.show();
                }
                break;
            // A tap on the video closes an open gift panel first; otherwise it toggles the bars.
            case R.id.sfv_full_live_video:
                if (mIsShowGifts) {
                    hideGiftView();
                } else {
                    changeView();
                }

                break;

            case R.id.ibtn_live_full_screen_gif:
                // Sending gifts needs a login; outside detail mode the intent passed along is
                // null.
                if (!isLogin()) {
                    jumpToLogin("登录以后才可以送礼哦~", getVideoFloatIntent());
                    return;
                }
                showGiftView();
                break;

            // A selected button shows the paused state, and a deselected one shows playing.
            case R.id.ibtn_star_video_full_controller:
                if (mVideoView.isPlaying()) {
                    v.setSelected(true);
                    mVideoView.pause();
                } else {
                    v.setSelected(false);
                    mVideoView.start();
                }
                break;

            case R.id.ibtn_star_video_full_next:
                // Clears the saved offset so the next video starts from the beginning.
                mProgerss = 0;
                startVideoByVideo(mPositon + 1);
                break;

        }
    }

    /**
     * Share link for a live detail, carrying its id, its type and the current user's uid.
     */
    private String getShareUrl(String lid, String type) {
        return BuildConfig.URL_SHARE_ARTIST_LIVE + "?lid=" + lid + "&type=" + type + "&uid=" + getUid();
    }

    /**
     * Share link for a star's page, carrying the star's uid and the current user's uid.
     */
    private String getShareUrl(String uid) {
        return BuildConfig.URL_SHARE_ARTIST_SPACE + "?auid=" + uid + "&uid=" + getUid();
    }

    @Override
    public void getOnlineNum() {

    }

    /**
     * Types 0 and 1 carry barrage text, which is added to the danmaku overlay. Type 3 is shown as
     * a shout only when its product id matches the stored shout gift, and it is routed through
     * mHandler to LiveMsgView.
     */
    @Override
    public void arrivedMessage(MqttResponseData data) {
        ChatData chatDatas = JSON.parseObject(data.getDatas(), ChatData.class);
        if (chatDatas != null) {
            if (1 == chatDatas.getType() || 0 == chatDatas.getType()) {
                L.d(FullScreenVideoActivity.class.getName(), "弹幕~~~" + chatDatas.getBarrageContent());
                if (mDanmuUtil != null && !StringUtil.isNullorEmpty(chatDatas.getBarrageContent())) {
                    mDanmuUtil.addDanmu(chatDatas.getBarrageContent());
                }

            } else if (3 == chatDatas.getType() && mChatGifModel != null) {
                //判断是否是定义的礼物
                if (mChatGifModel.getGid() == chatDatas.getProductId()) {
                    L.d(FullScreenVideoActivity.class.getName(), "喊话~~~" + chatDatas.getTip());
                    Message msg = mHandler.obtainMessage(MSG_TYPE_NOTITY_MSG, chatDatas);
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    @Override
    public void sendMsg() {

    }

    @Override
    public void connectionSuccess() {
    }

    /**
     * Holding the seek bar pauses the idle countdown so the bars do not hide mid-drag.
     */
    @Override
    public void onTouchStart() {
        mSeekBarTouched = true;
    }

    @Override
    public void onTouchEnd() {

        mSeekBarTouched = false;
        mHandler.sendEmptyMessageDelayed(MSG_TYPE_CHECK_DISPLAY, 1000);
    }

    /**
     * Returns true only when the gift panel was open and a hide was started.
     */
    @Override
    public boolean onCloseClick() {
        boolean closing = false;
        if (mIsShowGifts) {
            hideGiftView();
            closing = true;
        }
        return closing;
    }


    @Override
    public void startAnim(String image, String text, int fromx, int fromy) {
        // Flies the gift from the tapped point to the screen centre; on a 1080 × 1920 screen the
        // target is (540, 960).
        mGiftViewAnim.startGiftViewAnim(image, text, fromx, mWidth / 2, fromy, mHeight / 2);
    }

    @Override
    public int getAnimDuration() {
        return mGiftViewAnim.getAnimDuration();
    }

    /**
     * Branches on the request URL. A shout gift is stored, a follow change updates the app-wide
     * follow set and the star list, a video page is appended, and a play URL starts playback.
     */
    @Override
    public void onSucceed(String url, ResultModel resultModel) throws JSONException {
        super.onSucceed(url, resultModel);

        if (BuildConfig.GET_SHOUT_GIFT.equals(url)) {
            mChatGifModel = (GiftDataModel) resultModel.getDataModel();
        } else if (url.contains(BuildConfig.URL_REMOVE_FOLLOW)) {
            if (mAttentionStart != null) {
                MaxApplication.getInstance().removeFollow(mAttentionStart.getUid());
                mAdapter.notifyDataSetChanged();
                mAttentionStart = null;
            }
        } else if (url.contains(BuildConfig.URL_ADD_FOLLOW)) {
            if (mAttentionStart != null) {
                MaxApplication.getInstance().addFollow(mAttentionStart.getUid());
                mAdapter.notifyDataSetChanged();
                mAttentionStart = null;
            }

        } else if (BuildConfig.URL_STAR_VIDEO.equals(url)) {
            List<StarVideoModel> videoList = (List<StarVideoModel>) resultModel.getDataModel();
            mVideoList.addAll(videoList);

            // A page shorter than 20 marks the list as fully loaded, which stops further page
            // requests from startVideoByVideo.
            if (videoList.size() < 20) {
                mLoadOver = true;
            }
        } else if (BuildConfig.URL_GET_VIDEO_URL.equals(url)) {
            // Plays the fetched URL; mVideoPath keeps the intent path.
            startVideo(resultModel.getDataModel().toString());
        }

    }

    /**
     * Turns raw reply data into the model type onSucceed expects: a GiftDataModel, a list of
     * StarVideoModel, or the "playUrl" string. All other URLs go to the base class.
     */
    @Override
    public Object asyncExecute(String url, ResultModel resultModel) {

        Object model = null;
        if (url.contains(BuildConfig.GET_SHOUT_GIFT)) {
            model = JSON.parseObject(resultModel.getData(), GiftDataModel.class);
            return model;
        } else if (BuildConfig.URL_STAR_VIDEO.equals(url)) {
            model = JSON.parseArray(resultModel.getData(), StarVideoModel.class);
            return model;
        } else if (url.contains(BuildConfig.URL_GET_VIDEO_URL)) {
            try {
                JSONObject object = new JSONObject(resultModel.getData());
                // If the reply has no "playUrl", the exception is logged and the reply falls
                // through to the base class.
                return object.getString("playUrl");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return super.asyncExecute(url, resultModel);
    }


    @Override
    public void onFailure(String url, ResultModel resultModel) {
        super.onFailure(url, resultModel);
    }

    @Override
    public void onError(String url, Exception e) {
        super.onError(url, e);
    }

    /**
     * 点击取消或者关注
     *
     * @param starModel
     * @param view
     */
    @Override
    public void onClick(StarModel starModel, View view) {
        if (!isLogin()) {
            jumpToLogin("登录以后才可以粉TA哦~", getVideoFloatIntent());
            return;
        }
        if (starModel != null) {
            mAttentionStart = starModel;
            if (!MaxApplication.getInstance().getFollows().contains(starModel.getUid())) {
                mCountTime = 0;
                RequestBody body = new FormEncodingBuilderEx()
                        .add("uid", getUserInfo().getUid())
                        .add("token", getUserInfo().getToken())
                        .add("followid", mAttentionStart.getUid())
                        .build();
                post(BuildConfig.URL_ADD_FOLLOW, body);
                mPersonValueAnim.startPersonValueAnim(view);
            } else {
                mCountTime = 0;
                RequestBody body = new FormEncodingBuilderEx()
                        .add("uid", getUserInfo().getUid())
                        .add("token", getUserInfo().getToken())
                        .add("followid", mAttentionStart.getUid())
                        .build();

                post(BuildConfig.URL_REMOVE_FOLLOW, body);
            }
        }

    }

    /***
     * 显示错误
     */
    private void showVideoErrorView() {
        mVideoErrorView.showAtLocation(mVideoView, Gravity.TOP, 0, 0);
    }

    /**
     * Closes the loading popup and shows the error popup over the video.
     */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        mLoadingView.dismiss();
        showVideoErrorView();
        return false;
    }

    /**
     * Retries the intent path, shows the loading popup and closes the error popup.
     */
    @Override
    public void onRefreshClick() {
        startVideo(mVideoPath);
        showLoadingView();
        mVideoErrorView.dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * In star-video mode the next playable entry starts from the beginning; in detail mode nothing
     * follows completion.
     */
    @Override
    public void onCompletion(IMediaPlayer mp) {

        if (mDetailModel == null) {
            mProgerss = 0;
            startVideoByVideo(mPositon + 1);
        }
    }

    /**
     * Views of the bottom bar: star info, rank, star list, seek controls and time labels, bound in
     * inirHolderView.
     */
    class BottomViewHolder {
        private RelativeLayout mRlStarInfoView;
        private ImageView mIvIcon;
        private TextView mTvName;
        private TextView mTvRanking;
        private TextView mTvRankDistance;
        private ImageView mIvTag;
        private HorizontalListView mHlvStars;
        private SeekBar mSeekBarProgress;
        private ImageButton mIbtnPause;
        private LinearLayout mLlSeekView;
        private TextView mTvCurrTime;
        private TextView mTvEndTime;
        private LinearLayout mLlRank;
    }


    /**
     * Views of the title bar: the plain title, the star-video title and the star info block, bound
     * in inirHolderView.
     */
    class TitleViewHolder {
        private RelativeLayout mRlStarInfoTitle;
        private ImageView mIvIcon;
        private TextView mTvName;
        private TextView mTvStarTitle;
        private ImageView mIvTag;
        private TextView mTvTitle;
        private TextView mTvTitleStarVideo;
    }

}
