/*
 * Two independent requests run in parallel, one for the star's profile and one for pages of the
 * star's videos. openDynamicVideo runs after each reply and can act only when both the star and
 * the wanted video are present, loading further pages until it finds the video or the pages run
 * out. Opening a video takes a second request for its play URL, with mOpening holding the list
 * position until the reply comes. Page state is kept in mPage, mLoading and mLoadOver, and
 * failures free mLoading so that scrolling can retry.
 */
package com.rallerel.mglive.ui.live;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActivity;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.StarModel;
import com.rallerel.mglive.data.StarVideoModel;
import com.rallerel.mglive.ui.live.detail.DetailConstants;
import com.rallerel.mglive.widget.GiftViewAnim;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A star's page: the profile card (StraDetailInfoFragment, which gets this screen's touches to
 * fling between its pages), the star's videos (URL_STAR_VIDEO, a page at a time, the next when the
 * list nears its end) and the gift panel. A video opens the full-screen player in playlist mode at
 * that video; with KEY_DYNAMIC_VIDEO_ID the page opens that video once the list holds it.
 */
public class StarDetailActivity extends BaseActivity implements OnFollowStarChange, onStarDetailVideoCallBack,
        GiftFragment.iGiftListener, GiftAnimCallback, AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Intent keys: the star whose page this is and, optionally, a video id to open once it appears
     * in the list.
     */
    public static final String KEY_STAR_ID = "KEY_STAR_ID";
    public static final String KEY_DYNAMIC_VIDEO_ID = "KEY_DYNAMIC_VIDEO_ID";

    /**
     * Gets the screen's touch events before its views do; true consumes one.
     */
    public interface OnTouchListener {
        boolean onTouch(MotionEvent event);
    }

    /**
     * Only one listener is held; registerTouchListener replaces it, and null turns interception
     * off.
     */
    private OnTouchListener mTouchListener;

    private String mStarId;
    private String mDynamicVideoId;
    private StarModel mStar;

    private StraDetailInfoFragment mInfoFragment;
    private GiftFragment mGiftFragment;
    private View mGiftLayout;
    private GiftViewAnim mGiftViewAnim;

    private final List<StarVideoModel> mVideos = new ArrayList<StarVideoModel>();
    private VideoAdapter mAdapter;
    /**
     * Zero-based number of the next page to ask for; it advances only when a page arrives.
     */
    private int mPage;
    /**
     * True while a page request is in flight, so the many onScroll calls cannot send duplicates.
     */
    private boolean mLoading;
    /**
     * Set once a page comes back shorter than DEFAULT_PAGE_SIZE; after that loadVideos does
     * nothing.
     */
    private boolean mLoadOver;

    /** The list position of the video whose play URL is being fetched. */
    private int mOpening = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup root = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_star_detail, null);
        setContentView(root);
        mGiftViewAnim = new GiftViewAnim(this, root);

        mStarId = getIntent().getStringExtra(KEY_STAR_ID);
        mDynamicVideoId = getIntent().getStringExtra(KEY_DYNAMIC_VIDEO_ID);

        mInfoFragment = new StraDetailInfoFragment();
        mInfoFragment.setFollowStarChange(this);
        // commitNow adds the fragment synchronously, so it exists before any reply can call
        // setStarInfo on it.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_star_detail_info, mInfoFragment).commitNow();

        mGiftLayout = findViewById(R.id.fl_star_detail_gift);
        // The gift fragment comes from the layout, so it is found by id rather than created.
        mGiftFragment = (GiftFragment) getSupportFragmentManager().findFragmentById(R.id.fragmenrt_gift);
        mGiftFragment.setGiftListener(this);
        mGiftFragment.setGiftAnimListener(this);
        findViewById(R.id.ibtn_star_detail_gift).setOnClickListener(this);

        ListView list = (ListView) findViewById(R.id.lv_star_detail_videos);
        mAdapter = new VideoAdapter();
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads when the last visible row is within REMAIN_LOAD_MORE of the end; with a
                // margin of 3 and 20 rows, first visible 14 and 4 visible gives 18 >= 17. An empty
                // list never triggers it; the first page is requested from onCreate.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - DetailConstants.REMAIN_LOAD_MORE) {
                    loadVideos();
                }
            }
        });

        // Both requests start together and may reply in either order; openDynamicVideo waits for
        // both.
        post(BuildConfig.URL_STAR_INFO, new FormEncodingBuilderEx().add("uid", mStarId).build());
        loadVideos();
    }

    public void registerTouchListener(OnTouchListener listener) {
        mTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener sees each event first; when it returns true, the views never receive it.
        if (mTouchListener != null && mTouchListener.onTouch(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void loadVideos() {
        if (mLoading || mLoadOver) {
            return;
        }
        mLoading = true;
        post(BuildConfig.URL_STAR_VIDEO, new FormEncodingBuilderEx()
                .add("uid", mStarId)
                .add("page", mPage + "")
                .add("pageSize", DetailConstants.DEFAULT_PAGE_SIZE + "")
                .build());
    }

    /**
     * Fetches the play URL of the video at position; the player opens when it comes.
     */
    private void openVideo(int position) {
        StarVideoModel model = mVideos.get(position);
        // Needs the star because it goes to the player; an entry with no video object cannot be
        // opened.
        if (mStar == null || model.getVideo() == null) {
            return;
        }
        // A second tap before the reply replaces the position, so the player opens the later
        // video.
        mOpening = position;
        post(BuildConfig.URL_GET_VIDEO_URL, new FormEncodingBuilderEx()
                .add("mediaId", model.getVideo().getUrl())
                .add("type", "key")
                .add("userId", getUid())
                .build());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openVideo(position);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibtn_star_detail_gift) {
            showGift();
        }
    }

    @Override
    public Object asyncExecute(String url, ResultModel resultModel) {
        if (BuildConfig.URL_STAR_INFO.equals(url)) {
            // These types must match the casts in onSucceed: a StarModel for the profile and a
            // list for each page.
            return JSON.parseObject(resultModel.getData(), StarModel.class);
        } else if (BuildConfig.URL_STAR_VIDEO.equals(url)) {
            return JSON.parseArray(resultModel.getData(), StarVideoModel.class);
        }
        return super.asyncExecute(url, resultModel);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSucceed(String url, ResultModel resultModel) throws JSONException {
        super.onSucceed(url, resultModel);
        if (BuildConfig.URL_STAR_INFO.equals(url)) {
            // Only the first profile reply is used; later changes come through followStarChange.
            if (mStar == null) {
                mStar = (StarModel) resultModel.getDataModel();
                showStarCard();
                mGiftFragment.setStarInfo(mStar);
                openDynamicVideo();
            }
        } else if (BuildConfig.URL_STAR_VIDEO.equals(url)) {
            List<StarVideoModel> page = (List<StarVideoModel>) resultModel.getDataModel();
            mVideos.addAll(page);
            mAdapter.notifyDataSetChanged();
            mPage++;
            // For example, 7 rows returned when DEFAULT_PAGE_SIZE is 10 ends paging.
            mLoadOver = page.size() < DetailConstants.DEFAULT_PAGE_SIZE;
            mLoading = false;
            // Each new page may contain the wanted video, so the search runs again.
            openDynamicVideo();
        } else if (BuildConfig.URL_GET_VIDEO_URL.equals(url) && mOpening >= 0) {
            String playUrl = new JSONObject(resultModel.getData()).getString("playUrl");
            Intent intent = new Intent(this, FullScreenVideoActivity.class);
            intent.putExtra(FullScreenVideoActivity.JUMP_INTENT_STAR_VIDEO_TITLE, mVideos.get(mOpening).getContent());
            intent.putExtra(FullScreenVideoActivity.JUMP_INTENT_STAR_VIDEO_STAR, mStar);
            // The list position goes with the star so that the player can start its playlist at
            // that video.
            intent.putExtra(FullScreenVideoActivity.JUMP_INTENT_VIDEO_POSITION, mOpening);
            intent.putExtra(FullScreenVideoActivity.JUMP_INTENT_VIDEO_PATH, playUrl);
            mOpening = -1;
            startActivity(intent);
        }
    }

    @Override
    public void onFailure(String url, ResultModel resultModel) {
        if (BuildConfig.URL_STAR_VIDEO.equals(url)) {
            // Clears the flag without advancing mPage, so the next scroll asks for the same page
            // again.
            mLoading = false;
        }
        super.onFailure(url, resultModel);
    }

    @Override
    public void onError(String url, Exception e) {
        if (BuildConfig.URL_STAR_VIDEO.equals(url)) {
            mLoading = false;
        }
        super.onError(url, e);
    }

    /**
     * The card sizes its blurred background from its flipper's width, so the star goes in once the
     * card is laid out.
     */
    private void showStarCard() {
        View card = findViewById(R.id.fl_star_detail_info);
        // A non-zero width means the card is already laid out and can take the star at once.
        if (card.getWidth() > 0) {
            mInfoFragment.setStarInfo(mStar);
            return;
        }
        card.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                if (v.getWidth() > 0) {
                    // Removed after the first layout with a width, so setStarInfo runs only once.
                    v.removeOnLayoutChangeListener(this);
                    mInfoFragment.setStarInfo(mStar);
                }
            }
        });
    }

    /**
     * Opens the video named by KEY_DYNAMIC_VIDEO_ID once the star and that video are loaded.
     */
    private void openDynamicVideo() {
        if (mDynamicVideoId == null || mStar == null) {
            return;
        }
        for (int i = 0; i < mVideos.size(); i++) {
            if (mDynamicVideoId.equals(mVideos.get(i).getDid())) {
                // Cleared before opening so that later pages or replies cannot open the video
                // again.
                mDynamicVideoId = null;
                openVideo(i);
                return;
            }
        }
        // When every page is in and the id was not found, the search stops; an empty list means
        // the first page is still pending, and its reply calls this method again.
        if (mLoadOver) {
            mDynamicVideoId = null;
        } else if (!mVideos.isEmpty()) {
            loadVideos();
        }
    }

    /**
     * The star as fetched again after a follow or unfollow on the profile card.
     */
    @Override
    public void followStarChange(StarModel starModel) {
        // A null star is ignored, keeping the last good one for the player and the gift panel.
        if (starModel != null) {
            mStar = starModel;
            mGiftFragment.setStarInfo(starModel);
        }
    }

    @Override
    public void showGift() {
        // Gifts need a logged-in user; otherwise the login screen opens with this prompt.
        if (!isLogin()) {
            jumpToLogin("登录以后才可以送礼哦~");
            return;
        }
        mGiftLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCloseClick() {
        // Returns whether it closed the panel, so back hides an open gift panel before it leaves
        // the page.
        if (mGiftLayout.getVisibility() == View.VISIBLE) {
            mGiftLayout.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    @Override
    public void getOnlineNum() {
    }

    @Override
    public void sendMsg() {
    }

    @Override
    public void onBackPressed() {
        if (!onCloseClick()) {
            super.onBackPressed();
        }
    }

    @Override
    public void startAnim(String image, String text, int x, int y) {
        View root = findViewById(R.id.fl_star_detail_root);
        // The start point comes from the gift fragment; the other two values are half the root's
        // width and height.
        mGiftViewAnim.startGiftViewAnim(image, text, x, root.getWidth() / 2, y, root.getHeight() / 2);
    }

    @Override
    public int getAnimDuration() {
        return mGiftViewAnim.getAnimDuration();
    }

    /**
     * The star's videos: poster and text.
     */
    private class VideoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mVideos.size();
        }

        @Override
        public StarVideoModel getItem(int position) {
            return mVideos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are simply positions, matching how onItemClick indexes mVideos.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated only when no recycled view is given; every bind sets both text
                // and image.
                convertView = LayoutInflater.from(StarDetailActivity.this).inflate(R.layout.item_star_detail_video, parent, false);
            }
            StarVideoModel model = getItem(position);
            ((TextView) convertView.findViewById(R.id.tv_star_detail_video_content)).setText(model.getContent());
            // An entry without a video passes null to Glide instead of calling getImage on it.
            Glide.with(StarDetailActivity.this).load(model.getVideo() == null ? null : model.getVideo().getImage())
                    .placeholder(R.drawable.default_icon_preload)
                    .into((ImageView) convertView.findViewById(R.id.iv_star_detail_video_image));
            return convertView;
        }
    }
}
