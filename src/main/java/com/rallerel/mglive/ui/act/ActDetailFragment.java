/*
 * Shows one stage of an activity: loadData posts the act and stage ids, asyncExecute parses the
 * reply into an ActDetailModel, and onSucceed fills the banner, description, deadline, participant
 * strip and button states from it. The host is told through LoadListener, then reads the resolved
 * ids and the upload message through the getters. The rater button asks for PK data and opens the
 * PK video screen when at least two entries come back. The join button sends signed-in users whose
 * role is not 0 to the recorder. Clicking a participant opens that star's page.
 */
package com.rallerel.mglive.ui.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.devsmart.android.ui.HorizontalListView;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseFragment;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.ActInfoDateModel;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.act.ActDetailModel;
import com.rallerel.mglive.data.act.StarActModel;
import com.rallerel.mglive.ui.adapter.ActDetailStarAdapter;
import com.rallerel.mglive.ui.entertainer.LoadListener;
import com.rallerel.mglive.ui.live.StarDetailActivity;
import com.rallerel.mglive.ui.record.RecordMainActivity;
import com.rallerel.mglive.utils.StringUtil;

import java.util.Map;

/**
 * 活动详情
 *
 */
public class ActDetailFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * View references are bound once in initUI, which runs from onCreateView, so none of them
     * exist before the view is created.
     */
    private ImageView mActImg, mBack, mActDetailState, mRaterBtn, mJoinBtn;
    private TextView mActDetailText, mActDate, mActDetailMore, mJoinNum, mRaterText, mJoinText;
    private HorizontalListView mJoinStarList;
    private ActDetailStarAdapter mActDetailStarAdapter;
    private View mBtnLine, mView;
    /**
     * Last act detail received; null until the first URL_ACT_INFO success, and loadPkInfo and
     * onResume skip their work while it is null.
     */
    private ActDetailModel mActDetail;
    private RelativeLayout mRaterView, mJoinView;
    private LinearLayout mDetailMoreBtn;
    /**
     * True while the description is expanded to unlimited lines; false means it is capped at
     * three.
     */
    private boolean mMaxLine = false;
    private LoadListener mLoadListener;

    /**
     * Ids copied from the server reply, not from the ids passed to loadData, and handed out to the
     * host through the getters.
     */
    private String mActId, mStageId;
    /**
     * Set false when a detail request starts, and true again on success, failure or error of that
     * request.
     */
    private boolean mIsLoadSuccess = true;

    /**
     * Text the host shows after a successful upload: the server tip if one is given, otherwise a
     * formatted string holding the act title.
     */
    private String mUploadSuccessMessage;

    public static ActDetailFragment newInstance() {
        Bundle args = new Bundle();
        ActDetailFragment fragment = new ActDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_act_detail, container, false);
        initUI(mView);
        return mView;
    }

    private void initUI(View view) {
        mActImg = (ImageView) view.findViewById(R.id.iv_act);
        mBack = (ImageView) view.findViewById(R.id.iv_back);
        mBack.setOnClickListener(this);
        mActDetailText = (TextView) view.findViewById(R.id.tv_act_detail);
        mActDate = (TextView) view.findViewById(R.id.tv_act_date);
        mDetailMoreBtn = (LinearLayout) view.findViewById(R.id.ll_detail_more);
        mDetailMoreBtn.setOnClickListener(this);
        mActDetailMore = (TextView) view.findViewById(R.id.tv_act_detail_more);
        mActDetailState = (ImageView) view.findViewById(R.id.iv_act_detail_state);
        mJoinStarList = (HorizontalListView) view.findViewById(R.id.hlv_join_star);
        mActDetailStarAdapter = new ActDetailStarAdapter(getContext());
        mJoinStarList.setAdapter(mActDetailStarAdapter);
        mJoinStarList.setOnItemClickListener(this);
        mJoinNum = (TextView) view.findViewById(R.id.tv_join_num);
        mRaterView = (RelativeLayout) view.findViewById(R.id.rl_rater_view);
        mRaterBtn = (ImageView) view.findViewById(R.id.iv_rater);
        mRaterText = (TextView) view.findViewById(R.id.tv_rater);
        mRaterBtn.setOnClickListener(this);
        mBtnLine = view.findViewById(R.id.v_btn_line);
        mJoinView = (RelativeLayout) view.findViewById(R.id.rl_join_view);
        mJoinBtn = (ImageView) view.findViewById(R.id.iv_join);
        mJoinText = (TextView) view.findViewById(R.id.tv_join);
        mJoinBtn.setOnClickListener(this);
    }

    /**
     * The response comes back asynchronously through asyncExecute and then onSucceed, onFailure or
     * onError, all keyed by URL_ACT_INFO.
     */
    public void loadData(String actId, String stageId) {
        mIsLoadSuccess = false;
        Map<String, String> param = new FormEncodingBuilderEx()
                .add("uid", getUid())
                .add("token", getToken())
                .add("actId", actId)
                .add("stageId", stageId)
                .build();
        post(BuildConfig.URL_ACT_INFO, param);
    }

    private void loadPkInfo() {
        // Sends nothing, and so gives no feedback, when no detail has loaded yet or the user is
        // logged out.
        if (mActDetail != null && isLogin()) {
            Map<String, String> param = new FormEncodingBuilderEx()
                    .add("uid", getUid())
                    .add("token", getToken())
                    .add("actId", mActDetail.getActId())
                    .add("stageId", mActDetail.getStageId())
                    .build();
            post(BuildConfig.URL_ACT_PK_INFO, param);
        }
    }

    @Override
    public Object asyncExecute(String url, ResultModel resultModel) {
        // Only the detail response is parsed here; onSucceed casts getDataModel() to
        // ActDetailModel, so this branch and that cast must stay in step.
        if (BuildConfig.URL_ACT_INFO.equals(url)) {
            return JSON.parseObject(resultModel.getData(), ActDetailModel.class);
        }
        return super.asyncExecute(url, resultModel);
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) {
        if (BuildConfig.URL_ACT_INFO.equals(url)) {
            mActDetail = (ActDetailModel) resultModel.getDataModel();
            mActId = mActDetail.getActId();
            mStageId = mActDetail.getStageId();
            // The image goes into a SimpleTarget instead of straight into mActImg so the view can
            // first be resized to the bitmap's aspect ratio.
            Glide.with(getContext())
                    .load(mActDetail.getStageImage())
                    .asBitmap()
                    .placeholder(R.drawable.default_img_43)
                    .error(R.drawable.default_img_43)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            int bitMapHeight = bitmap.getHeight();
                            int bitMapWidth = bitmap.getWidth();
                            // Height over width; for a 400x300 bitmap on a 1080-pixel-wide display
                            // the scale is 0.75 and the view becomes 1080x810.
                            float scale = (float) bitMapHeight / bitMapWidth;
                            int imageWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                            int imageHeight = (int) (imageWidth * scale);
                            ViewGroup.LayoutParams params = mActImg.getLayoutParams();
                            params.width = imageWidth;
                            params.height = imageHeight;
                            mActImg.setLayoutParams(params);
                            mActImg.setImageBitmap(bitmap);
                        }
                    });
            // The topic is wrapped in # marks and coloured, and the plain description follows it
            // in the same TextView.
            mActDetailText.setText(Html.fromHtml("<font color=\"#ff7919\">" + "#" + mActDetail.getStageTopic() + "#" + "</font>" + mActDetail.getStageDesc()));
            mActDate.setText("截止日期：" + (StringUtil.isNullorEmpty(mActDetail.getEndTime()) ? "" : mActDetail.getEndTime()));
            mJoinNum.setText(mActDetail.getStagePartiTotal() + "人参加");
            // Fills the horizontal participant strip; onItemClick reads StarActModel items back
            // from this adapter.
            mActDetailStarAdapter.setStarActs(mActDetail.getArtArray());

            // 评判权限
            String stageStatus = mActDetail.getStageStatus();
            // In start or run the rater button shows and the join button depends on login and
            // role. A logged-out user still sees join so the click can lead to login.
            if ("start".equals(stageStatus) || "run".equals(stageStatus)) {
                mRaterView.setVisibility(View.VISIBLE);
                if (isLogin()) {
                    if (getUserInfo().getRole() != 0) {
                        mJoinView.setVisibility(View.VISIBLE);
                        mBtnLine.setVisibility(View.VISIBLE);
                    } else {
                        // 非艺人该项藏起来
                        mJoinView.setVisibility(View.GONE);
                        mBtnLine.setVisibility(View.GONE);
                    }
                } else {
                    mJoinView.setVisibility(View.VISIBLE);
                    mBtnLine.setVisibility(View.VISIBLE);
                }
            } else if ("stop".equals(stageStatus)) {
                mRaterView.setVisibility(View.VISIBLE);
                mRaterText.setText("活动已结束");
                mRaterText.setTextColor(Color.parseColor("#adadad"));
                mJoinView.setVisibility(View.GONE);
                mBtnLine.setVisibility(View.GONE);
                Glide.with(getContext()).load(R.drawable.act_rater_disable).into(mRaterBtn);
                Glide.with(getContext()).load(R.drawable.act_join_disable).into(mJoinBtn);
            }

            mIsLoadSuccess = true;
            if (null != mActDetail.getTips() && mActDetail.getTips().getUploadSuccess() != null) {
                mUploadSuccessMessage = mActDetail.getTips().getUploadSuccess();
            } else {
                mUploadSuccessMessage = getString(R.string.act_upload_success, mActDetail.getTitle());
            }
            // The view id is passed so the host can tell which fragment finished loading.
            if (mLoadListener != null) {
                mLoadListener.onLoadSuccess(getId());
            }
        } else if (BuildConfig.URL_ACT_PK_INFO.equals(url)) {
            // The PK reply is parsed here rather than in asyncExecute because asyncExecute only
            // handles URL_ACT_INFO.
            ActInfoDateModel actInfo = JSON.parseObject(resultModel.getData(), ActInfoDateModel.class);
            if (actInfo != null) {
                // A PK needs two entries, so a null list or one with fewer than two shows the
                // empty-PK toast instead of opening the video screen.
                if (actInfo.getPkArray() == null
                        || actInfo.getPkArray().size() < 2) {
                    showEmptyPkInfo();
                } else {
                    Intent mIntent = new Intent(getActivity(), ActPkVideoActivity.class);
                    // The screen only opens when the detail is present, since every extra but the
                    // PK info comes from it.
                    if (mActDetail != null) {
                        mIntent.putExtra("KEY_TITLE", mActDetail.getTitle());
                        mIntent.putExtra("KEY_ACT_ID", mActDetail.getActId());
                        mIntent.putExtra("KEY_STAGE_ID", mActDetail.getStageId());
                        mIntent.putExtra("KEY_PK_INFO", actInfo);
                        mIntent.putExtra("ACT_KEY_SATGE_ACTION", mActDetail.getStageAction());
                        mIntent.putExtra("ACT_KEY_TIPS", mActDetail.getTips());
                        startActivity(mIntent);
                    }
                }
            } else {
                showEmptyPkInfo();
            }

        }
        super.onSucceed(url, resultModel);
    }

    @Override
    public void onFailure(String url, ResultModel resultModel) {
        if (BuildConfig.URL_ACT_INFO.equals(url)) {
            mIsLoadSuccess = true;
            if (mLoadListener != null) {
                mLoadListener.onLoadError(getId());
            }
        } else if (BuildConfig.URL_ACT_PK_INFO.equals(url)) {
            // PK failures show the server message. Detail failures are reported to the host
            // instead, which shows its own retry view.
            Toast.makeText(getActivity(), resultModel.getMsg(), Toast.LENGTH_SHORT).show();
        }
        super.onFailure(url, resultModel);
    }

    @Override
    public void onError(String url, Exception e) {
        if (BuildConfig.URL_ACT_INFO.equals(url)) {
            mIsLoadSuccess = true;
            if (mLoadListener != null) {
                mLoadListener.onLoadError(getId());
            }
        } else if (BuildConfig.URL_ACT_PK_INFO.equals(url)) {

        }
        super.onError(url, e);
    }

    @Override
    public void onResume() {
        // Repeats the start/run visibility rules from onSucceed. The stopped layout is not
        // re-applied here, because it does not depend on login.
        if (mActDetail != null) {
            // 登录状态可能已变化，刷新参加按钮的显示
            String stageStatus = mActDetail.getStageStatus();
            if ("start".equals(stageStatus) || "run".equals(stageStatus)) {
                mRaterView.setVisibility(View.VISIBLE);
                if (isLogin()) {
                    if (getUserInfo().getRole() != 0) {
                        mJoinView.setVisibility(View.VISIBLE);
                        mBtnLine.setVisibility(View.VISIBLE);
                    } else {
                        // 非艺人该项藏起来
                        mJoinView.setVisibility(View.GONE);
                        mBtnLine.setVisibility(View.GONE);
                    }
                } else {
                    mJoinView.setVisibility(View.VISIBLE);
                    mBtnLine.setVisibility(View.VISIBLE);
                }
            }
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                getActivity().finish();
                break;
            case R.id.ll_detail_more:
                // Toggles between unlimited lines and a cap of three, updating the label and arrow
                // image to match. The first click expands, since mMaxLine starts false.
                if (!mMaxLine) {
                    mActDetailText.setMaxLines(Integer.MAX_VALUE);
                    mActDetailMore.setText(R.string.act_detail_open);
                    Glide.with(getContext()).load(R.drawable.act_detail_open).into(mActDetailState);
                    mMaxLine = true;
                } else {
                    mActDetailText.setMaxLines(3);
                    mActDetailMore.setText(R.string.act_detail_close);
                    Glide.with(getContext()).load(R.drawable.act_detail_close).into(mActDetailState);
                    mMaxLine = false;
                }
                break;
            case R.id.iv_rater:
                if (isLogin()) {
                    // Logged-in users go through loadPkInfo, whose response decides between the PK
                    // screen and the empty toast.
                    loadPkInfo();
                } else {
                    jumpToLogin("登录以后才可以操作哦!");
                }
                break;
            case R.id.iv_join:
                if (isLogin()) {
                    // 判断是否是艺人身份
                    if (getUserInfo().getRole() != 0) {
                        Intent intent = new Intent(getActivity(), RecordMainActivity.class);
                        // The recorder receives the ids that came from the server reply, under the
                        // keys aId and columnId, with from set to 2.
                        intent.putExtra("aId", mActId);
                        intent.putExtra("columnId", mStageId);
                        intent.putExtra("topic", mActDetail.getStageTopic());
                        intent.putExtra("from", 2);
                        startActivityForResult(intent, 0);
                    } else {
                        Toast.makeText(getActivity(), "成为艺人以后才可以参加活动哦!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    jumpToLogin("登录以后才可以操作哦!");
                }
                break;
            default:
                break;
        }
    }

    private void showEmptyPkInfo() {
        Toast.makeText(getActivity(), R.string.act_empty_pk, Toast.LENGTH_SHORT).show();
    }

    public String getActId() {
        return mActId;
    }

    public String getStageId() {
        return mStageId;
    }

    public boolean isLoadSuccess() {
        return mIsLoadSuccess;
    }

    public void setLoadListener(LoadListener loadListener) {
        mLoadListener = loadListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items come from mActDetailStarAdapter, so each one is the StarActModel whose uid names
        // the star page to open.
        StarActModel act = (StarActModel) parent.getAdapter().getItem(position);
        Intent intent = new Intent(getActivity(), StarDetailActivity.class);
        intent.putExtra("KEY_STAR_ID", act.getUid());
        startActivity(intent);
    }

    public String getUploadSuccessMessage() {
        return mUploadSuccessMessage;
    }
}
