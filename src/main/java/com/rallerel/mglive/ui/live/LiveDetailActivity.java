/*
 * Shows one live show or video: the detail request fills the title, poster, stars and online
 * count, then joins the chat room and starts playback. For a live show the detail's URL is the
 * stream, while for a video it is a media id that a second request turns into a play URL. Chat
 * events arrive on the chat thread and reach the views on the UI thread as lines, gift animations,
 * hot values and online counts. mVideoPath doubles as the "playback has started" marker that the
 * full-screen hand-off and return depend on.
 */
package com.rallerel.mglive.ui.live;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActivity;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.LiveDetailModel;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.StarModel;
import com.rallerel.mglive.data.live.ChatData;
import com.rallerel.mglive.mqtt.data.MqttResponseData;
import com.rallerel.mglive.ui.live.liveinterface.OnVideoPlayCallBack;
import com.rallerel.mglive.utils.MqttChatUtils;
import com.rallerel.mglive.utils.StringUtil;
import com.rallerel.mglive.utils.Toast;
import com.rallerel.mglive.widget.GiftViewAnim;
import com.rallerel.mglive.widget.media.IjkVideoView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * A live show (type "0") or a video (type "1"): loads it (URL_GET_DETAIL), plays it in a 16:9
 * player (a video's media id becomes a play URL through URL_GET_VIDEO_URL), joins its chat room and
 * lists the room's messages, its stars and the online count. The full-screen button opens
 * FullScreenVideoActivity at the current position; coming back it goes on from the position the
 * player returns, playing if the player was.
 */
public class LiveDetailActivity extends BaseActivity implements ChatViewCallback, OnVideoPlayCallBack, ItemEvent,
        MqttChatUtils.MqttCallback, View.OnClickListener, IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener {

    /**
     * Intent keys: the show or video id and its type, both sent unchanged with the detail request.
     */
    public static final String JUMP_INTENT_LID = "JUMP_INTENT_LID";
    public static final String JUMP_INTENT_TYPE = "JUMP_INTENT_TYPE";

    /**
     * Request code that lets onActivityResult tell the full-screen player's result from any other.
     */
    private static final int REQUEST_FULL_SCREEN = 1;

    private String mLid;
    private String mType;
    /**
     * Stays null until the detail request succeeds; every click or resume path that uses it checks
     * it or runs only after play.
     */
    private LiveDetailModel mDetailModel;
    /**
     * Set only by play, so a non-null value means a path was handed to the player; full screen and
     * its return rely on that.
     */
    private String mVideoPath;

    private IjkVideoView mVideoView;
    private ImageView mIvImage;
    private ImageButton mIbtnPlay;
    private TextView mTvTitle;
    private TextView mTvOnline;
    private TextView mTvHots;
    private View mIbtnGift;
    private GiftViewAnim mGiftViewAnim;

    /**
     * The instance getInstance returns; startMqttService and setCallback on it route room events
     * to this screen.
     */
    private MqttChatUtils mChatUtils;

    /**
     * Both lists back their adapters directly, so they are changed in place and then
     * notifyDataSetChanged is called; adapter positions are list indexes.
     */
    private final List<StarModel> mStars = new ArrayList<StarModel>();
    private ArrayAdapter<StarModel> mStarAdapter;
    private final List<String> mMessages = new ArrayList<String>();
    private ArrayAdapter<String> mMsgAdapter;
    private ListView mLvChat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated by hand so the root ViewGroup can be given to GiftViewAnim, which draws gift
        // animations over it.
        ViewGroup root = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_live_detail, null);
        setContentView(root);
        mGiftViewAnim = new GiftViewAnim(this, root);

        mLid = getIntent().getStringExtra(JUMP_INTENT_LID);
        mType = getIntent().getStringExtra(JUMP_INTENT_TYPE);

        mVideoView = (IjkVideoView) findViewById(R.id.video_live_detail);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Height is 9/16 of the screen width, so a 1080-pixel-wide screen gives 1080 * 0.5625 =
        // 607.5, truncated to 607.
        lp.height = (int) (dm.widthPixels * 0.5625f);
        mVideoView.setLayoutParams(lp);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);

        mIvImage = (ImageView) findViewById(R.id.iv_live_detail_image);
        mIbtnPlay = (ImageButton) findViewById(R.id.ibtn_live_detail_play);
        mIbtnPlay.setOnClickListener(this);
        findViewById(R.id.ibtn_live_detail_full).setOnClickListener(this);
        findViewById(R.id.ibtn_live_detail_back).setOnClickListener(this);
        mIbtnGift = findViewById(R.id.ibtn_live_detail_gift);
        mIbtnGift.setOnClickListener(this);
        mTvTitle = (TextView) findViewById(R.id.tv_live_detail_title);
        mTvOnline = (TextView) findViewById(R.id.tv_live_detail_online);
        mTvHots = (TextView) findViewById(R.id.tv_live_detail_hots);

        GridView gvStars = (GridView) findViewById(R.id.gv_live_detail_stars);
        // The base adapter would fill the name view from toString; getView overwrites it with the
        // nickname and loads the photo, with a placeholder until it arrives.
        mStarAdapter = new ArrayAdapter<StarModel>(this, R.layout.item_live_detail_star, R.id.tv_live_detail_star_name, mStars) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                StarModel star = getItem(position);
                ((TextView) v.findViewById(R.id.tv_live_detail_star_name)).setText(star.getNickName());
                Glide.with(LiveDetailActivity.this).load(star.getPhoto()).placeholder(R.drawable.default_icon_preload)
                        .into((ImageView) v.findViewById(R.id.iv_live_detail_star_icon));
                return v;
            }
        };
        gvStars.setAdapter(mStarAdapter);
        gvStars.setOnItemClickListener(this);

        mLvChat = (ListView) findViewById(R.id.lv_live_detail_chat);
        mMsgAdapter = new ArrayAdapter<String>(this, R.layout.item_live_detail_msg, mMessages);
        mLvChat.setAdapter(mMsgAdapter);
        mLvChat.setOnItemLongClickListener(this);

        mChatUtils = MqttChatUtils.getInstance();

        // Only the detail request starts here; chat and playback wait for its reply in onSucceed.
        post(BuildConfig.URL_GET_DETAIL, new FormEncodingBuilderEx()
                .add("lid", mLid)
                .add("type", mType)
                .add("uid", getUid())
                .build());
    }

    /**
     * A video (any type but "0") plays from the media id; a live show from its stream URL.
     */
    private boolean isVod() {
        // Runs only after onSucceed has set mDetailModel, which replaces a null type with the
        // intent's type, so "1" or any value other than "0" counts as a video.
        return !"0".equals(mDetailModel.getType());
    }

    @Override
    public Object asyncExecute(String url, ResultModel resultModel) {
        if (BuildConfig.URL_GET_DETAIL.equals(url)) {
            // onSucceed casts getDataModel() back to LiveDetailModel, so the type parsed here must
            // stay in step with that cast.
            return JSON.parseObject(resultModel.getData(), LiveDetailModel.class);
        }
        return super.asyncExecute(url, resultModel);
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) throws JSONException {
        super.onSucceed(url, resultModel);
        if (BuildConfig.URL_GET_DETAIL.equals(url)) {
            mDetailModel = (LiveDetailModel) resultModel.getDataModel();
            // The reply may leave out id or type; they are filled from the intent so isVod and the
            // full-screen player still have them.
            if (mDetailModel.getlId() == null) {
                mDetailModel.setlId(mLid);
            }
            if (mDetailModel.getType() == null) {
                mDetailModel.setType(mType);
            }
            showDetail();
            // The detail's flag and key are passed to the chat service, with this screen as the
            // callback for arrivedMessage and connectionSuccess.
            mChatUtils.startMqttService(mDetailModel.getFlag(), mDetailModel.getKey(), this);
            if (isVod()) {
                // A video's url field is its media id; the reply to this second request carries
                // the playable address.
                post(BuildConfig.URL_GET_VIDEO_URL, new FormEncodingBuilderEx()
                        .add("mediaId", mDetailModel.getUrl())
                        .add("type", "key")
                        .add("userId", getUid())
                        .build());
            } else {
                play(mDetailModel.getUrl());
            }
        } else if (BuildConfig.URL_GET_VIDEO_URL.equals(url)) {
            // The play address is read from the "playUrl" key; a reply without it throws a
            // JSONException out of onSucceed.
            play(new JSONObject(resultModel.getData()).getString("playUrl"));
        }
    }

    @Override
    public void onFailure(String url, ResultModel resultModel) {
        super.onFailure(url, resultModel);
        // Every failed request, for the detail or for the play URL, shows the server's message.
        Toast.makeText(this, resultModel.getMsg(), Toast.LENGTH_SHORT).show();
    }

    private void showDetail() {
        mTvTitle.setText(mDetailModel.getTitle());
        changeOnline(mDetailModel.getOnline());
        Glide.with(this).load(mDetailModel.getImage()).into(mIvImage);
        // Cleared before filling so that a second detail reply replaces the stars instead of
        // appending to them.
        mStars.clear();
        if (mDetailModel.getUsers() != null) {
            mStars.addAll(mDetailModel.getUsers());
        }
        mStarAdapter.notifyDataSetChanged();
        if (!mStars.isEmpty() && !StringUtil.isNullorEmpty(mStars.get(0).getHots())) {
            // The first star's hots string sets the first hot value; later gift messages in
            // arrivedMessage replace it.
            changeStarHotValue(Long.parseLong(mStars.get(0).getHots()));
        }
        // Gifts go to a star, so the gift button shows only when the show has one.
        changeGiftView(!mStars.isEmpty());
    }

    private void play(String path) {
        // The path is stored first so that full screen can pass it on, and playback starts at once
        // without waiting for a tap.
        mVideoPath = path;
        mVideoView.setVideoPath(path);
        onVideoResum();
    }

    @Override
    public void onClick(View v) {
        // The play button's selected state means paused: onVideoPuse selects it and onVideoResum
        // clears it.
        switch (v.getId()) {
            case R.id.ibtn_live_detail_back:
                finish();
                break;
            case R.id.ibtn_live_detail_play:
                if (mVideoView.isPlaying()) {
                    onVideoPuse();
                } else {
                    onVideoResum();
                }
                break;
            case R.id.ibtn_live_detail_full:
            // The gift button goes to the same full-screen player as the full-screen button.
            case R.id.ibtn_live_detail_gift:
                openFullScreen();
                break;
        }
    }

    /**
     * The full-screen player takes over at the current position; it shows its loading view again
     * only because the static flag is reset here.
     */
    private void openFullScreen() {
        if (mDetailModel == null) {
            return;
        }
        FullScreenVideoActivity.mShowLoading = false;
        Intent intent = new Intent(this, FullScreenVideoActivity.class);
        intent.putExtra(FullScreenVideoActivity.JUMP_INTENT_DATA, mDetailModel);
        intent.putExtra(FullScreenVideoActivity.JUMP_INTENT_VIDEO_PATH, mVideoPath);
        // Hands over the player's current position so the full-screen player can take over from
        // there.
        intent.putExtra(FullScreenVideoActivity.JUMP_INTENT_VIDEO_PROGRESS, mVideoView.getCurrentPosition());
        // True whenever a path was set, whether or not the player is running at that moment.
        intent.putExtra(FullScreenVideoActivity.JUMP_INTENT_VIDEO_PLAYED, mVideoPath != null);
        // Paused before the new screen starts so that the two players never play at once; onPause
        // would also pause it afterwards.
        onVideoPuse();
        startActivityForResult(intent, REQUEST_FULL_SCREEN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the full-screen activity ends without setting a result, and a null
        // mVideoPath means nothing was ever played, so both skip the resume.
        if (requestCode == REQUEST_FULL_SCREEN && data != null && mVideoPath != null) {
            // Only a video seeks to the returned position; a live stream is left where it is.
            if (isVod()) {
                mVideoView.seekTo(data.getIntExtra(FullScreenVideoActivity.JUMP_INTENT_VIDEO_PROGRESS, 0));
            }
            // Only RESULT_OK restarts playback; any other result leaves the player paused, as
            // openFullScreen left it.
            if (resultCode == Activity.RESULT_OK) {
                onVideoResum();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The full-screen player takes the room's messages while it is open and lets go on leaving.
        if (mDetailModel != null) {
            // Before the detail arrives, startMqttService in onSucceed registers this callback
            // itself, so there is nothing to take back.
            mChatUtils.setCallback(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Nothing restarts the player on resume; playback resumes only from the play button or a
        // RESULT_OK return from full screen.
        onVideoPuse();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On destroy, the player is stopped and the chat service left, even if the detail never
        // arrived.
        mVideoView.stopPlayback();
        mChatUtils.stopMQTTService();
    }

    // OnVideoPlayCallBack

    @Override
    public void onVideoResum() {
        mVideoView.start();
        mIbtnPlay.setSelected(false);
    }

    @Override
    public void onVideoPuse() {
        mVideoView.pause();
        mIbtnPlay.setSelected(true);
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // The poster covers the player until its first preparation and returns on completion or
        // error.
        mIvImage.setVisibility(View.GONE);
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        mIvImage.setVisibility(View.VISIBLE);
        // Marks the button as paused so the next tap calls onVideoResum and starts again.
        mIbtnPlay.setSelected(true);
    }

    @Override
    public boolean onError() {
        mIvImage.setVisibility(View.VISIBLE);
        Toast.makeText(this, R.string.live_video_error, Toast.LENGTH_SHORT).show();
        // Returning true reports the error as handled to the player.
        return true;
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        return onError();
    }

    // ItemEvent: a star opens the star's page; a long press on a message copies it.

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, StarDetailActivity.class);
        // The grid's adapter is backed by mStars, so position indexes it directly.
        intent.putExtra(StarDetailActivity.KEY_STAR_ID, mStars.get(position).getUid());
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The adapter is backed by mMessages, so the long-pressed line is copied exactly as shown,
        // including the joined notice.
        cm.setPrimaryClip(ClipData.newPlainText("msg", mMessages.get(position)));
        Toast.makeText(this, R.string.live_msg_copied, Toast.LENGTH_SHORT).show();
        return true;
    }

    // MqttCallback: chat messages come on the chat thread and are shown on the UI thread.

    @Override
    public void arrivedMessage(MqttResponseData responseData) {
        // Parsed on the chat thread; a payload that yields null is dropped before anything is
        // posted.
        final ChatData chat = JSON.parseObject(responseData.getDatas(), ChatData.class);
        if (chat == null) {
            return;
        }
        // Views and the adapter-backed lists are touched only on the UI thread, so mMessages never
        // changes from the chat thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Types 0 and 1 become chat lines, 2 is a gift (animation plus new hot value) and
                // 4 an online count; any other type is ignored.
                switch (chat.getType()) {
                    case 0:
                    case 1:
                        hasMsg(chat);
                        break;
                    case 2:
                        startAnim(chat.getPhoto(), chat.getAnimId(), chat.getNumber(), chat.getCombo());
                        changeStarHotValue(chat.getHots());
                        break;
                    case 4:
                        changeOnline(chat.getOnline());
                        break;
                }
            }
        });
    }

    @Override
    public void connectionSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The join notice goes into the same list as messages, so it scrolls and copies
                // like them.
                mMessages.add(getString(R.string.live_chat_joined));
                mMsgAdapter.notifyDataSetChanged();
            }
        });
    }

    // ChatViewCallback

    @Override
    public void hasMsg(ChatData chatData) {
        // A nickname "Ann" with content "hi" gives "Ann: hi"; a null or empty nickname gives just
        // "hi".
        mMessages.add(StringUtil.isNullorEmpty(chatData.getNickName()) ? chatData.getBarrageContent()
                : chatData.getNickName() + ": " + chatData.getBarrageContent());
        mMsgAdapter.notifyDataSetChanged();
        // Scrolls to the newest line after each message.
        mLvChat.setSelection(mMessages.size() - 1);
    }

    @Override
    public void changeOnline(String online) {
        // A null or empty count is shown as "0".
        mTvOnline.setText(getString(R.string.live_online, StringUtil.isNullorEmpty(online) ? "0" : online));
    }

    @Override
    public void startAnim(String url, String anim_id, int number, int combo) {
        View root = findViewById(R.id.fl_live_detail_root);
        // String concatenation happens after the multiplication, so number 3 with combo 0 gives
        // "x3" and with combo 2 gives "x6"; positions come from the root's current size.
        mGiftViewAnim.startGiftViewAnim(url, "x" + number * Math.max(combo, 1), root.getWidth(), root.getWidth() / 2,
                root.getHeight() / 2, root.getHeight() / 2);
    }

    @Override
    public void changeStarHotValue(long hotValue) {
        mTvHots.setText(getString(R.string.live_hots, String.valueOf(hotValue)));
    }

    @Override
    public void changeGiftView(boolean show) {
        // Hidden with GONE, so the gift button takes no space when the show has no stars.
        mIbtnGift.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
