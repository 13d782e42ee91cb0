/*
 * Shows one star's profile on two pages of a ViewFlipper. The first page has the avatar, role
 * icon, rank, up to four tags, an add-tag button and a follow button; the second has
 * constellation, gender, location and introduction. A blurred copy of the avatar fills the
 * background. onCreateView finds the views and registers with the host StarDetailActivity, and
 * setStarInfo later stores the model and fills them. The follow button posts add or remove
 * requests, and onSucceed updates the app-wide follow set before fetching the star again to
 * refresh the button and the OnFollowStarChange listener. Touch events forwarded by the activity
 * go to a GestureDetector, and horizontal flings switch pages and the dot indicator.
 */
package com.rallerel.mglive.ui.live;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseFragment;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.common.MaxApplication;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.StarModel;
import com.rallerel.mglive.ui.entertainer.StarTagActivity;
import com.rallerel.mglive.utils.FastBlur;
import com.rallerel.mglive.utils.GlideRoundTransform;
import com.rallerel.mglive.utils.L;
import com.rallerel.mglive.utils.RoleUtil;
import com.rallerel.mglive.utils.ShareUtil;
import com.rallerel.mglive.utils.StringUtil;
import com.rallerel.mglive.utils.Toast;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must be a StarDetailActivity, because initStarSpaceView casts getActivity() to
 * it to register this fragment for touch forwarding.
 */
public class StraDetailInfoFragment extends BaseFragment implements GestureDetector.OnGestureListener, StarDetailActivity.OnTouchListener {

    private ViewFlipper mViewFlipper;

    private ShareUtil mShareUtil;
    private LinearLayout mLlBack;
    private LinearLayout mLlShare;
    private StarModel mStarModel;
    private GestureDetector mDetector;

    private List<View> mPageViews = new ArrayList<>();
    private ImageView mIvTagIcon;

    /**
     * Both holders are created in initPagerView, so they are null until onCreateView has run;
     * updateViewInfo checks them before filling any views.
     */
    private FistViewHolder mFistViewHolder;
    private SecondViewHolder mSecondViewHolder;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private boolean isShowStarCenter;

    /**
     * Receives the freshly fetched StarModel after each star-info request succeeds; it may be
     * null, and onSucceed checks for that.
     */
    private OnFollowStarChange followStarChange;


    private String mParam1;
    private String mParam2;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment StraDetailInfoFragment.
     */
    public static StraDetailInfoFragment newInstance(String param1, String param2) {
        // Values go into the arguments Bundle rather than straight into fields, so onCreate can
        // read them back from getArguments().
        StraDetailInfoFragment fragment = new StraDetailInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public StraDetailInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment is built with the plain constructor, and then
        // both parameter fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // The ShareUtil is built once with the activity and is used only by the share button in
        // initStarSpaceView.
        mShareUtil = new ShareUtil(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_star_detail_info_fragment, container, false);

        // Finding the views and setting the listeners here means setStarInfo can fill them only
        // after this method has returned.
        initStarSpaceView(view);

        return view;
    }

    void initStarSpaceView(View view) {

        // This fragment is the detector's listener, and the events come from the activity through
        // onTouch rather than from a view of this fragment, so a fling is seen wherever the
        // activity forwards it.
        mDetector = new GestureDetector(getActivity(), this);
        ((StarDetailActivity) getActivity()).registerTouchListener(this);

        initPagerView(view);

        mLlBack = (LinearLayout) view.findViewById(R.id.ll_star_detail_title_back);
        mLlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        mLlShare = (LinearLayout) view.findViewById(R.id.ll_star_detail_title_share);
        mLlShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing does nothing until setStarInfo has provided a model; the title joins the
                // nickname and intro with no separator, and the content is the same text.
                if (mStarModel != null) {

                    String title = mStarModel.getNickName() + mStarModel.getIntr();
                    String content = title;
                    String poster = mStarModel.getPhoto();
                    String url = getShareUrl();
                    mShareUtil.share(title, content, poster, url);
                }
            }
        });

        mViewFlipper = (ViewFlipper) view.findViewById(R.id.viewflipper_star_detail_info);
        mIvTagIcon = (ImageView) view.findViewById(R.id.iv_star_detail_page_tag);

    }

    private String getShareUrl() {
        // With a star uid of 42 and a user uid of 7, this gives URL_SHARE_ARTIST_SPACE +
        // "?auid=42&uid=7".
        return BuildConfig.URL_SHARE_ARTIST_SPACE + "?auid=" + mStarModel.getUid() + "&uid=" + getUid();
    }

    private void initPagerView(View view) {

        mPageViews.clear();

        mFistViewHolder = new FistViewHolder();
        mFistViewHolder.ivICon = (ImageView) view.findViewById(R.id.iv_star_detail_info_icon);
        mFistViewHolder.ivTag = (ImageView) view.findViewById(R.id.iv_star_detail_info_tag);
        mFistViewHolder.tvName = (TextView) view.findViewById(R.id.tv_star_detail_star_name);
        mFistViewHolder.tvDes = (TextView) view.findViewById(R.id.tv_star_detail_star_des);
        mFistViewHolder.btnAttention = (LinearLayout) view.findViewById(R.id.btn_star_detail_attention);
        mFistViewHolder.tvAttention = (TextView) view.findViewById(R.id.tv_star_detail_attention);
        mFistViewHolder.ivAttention = (ImageView) view.findViewById(R.id.iv_star_detail_attention);
        mFistViewHolder.tagViewGroup = (LinearLayout) view.findViewById(R.id.tagViewGroup);

        mSecondViewHolder = new SecondViewHolder();
        mSecondViewHolder.tvConstellation = (TextView) view.findViewById(R.id.tv_star_detail_constellation);
        mSecondViewHolder.tvGender = (TextView) view.findViewById(R.id.tv_star_detail_gender);
        mSecondViewHolder.tvLocation = (TextView) view.findViewById(R.id.tv_star_detail_location);
        mSecondViewHolder.tvIntroduce = (TextView) view.findViewById(R.id.tv_star_detail_introduce);

    }

    private void updateViewInfo(StarModel starModel) {
        // Stops here while the activity is finishing, so no Glide loads or view changes start for
        // a screen that is closing.
        if (getActivity().isFinishing())
            return;

        if (mFistViewHolder != null) {
            final StarModel model = starModel;
            mFistViewHolder.ivTag.setBackgroundResource(RoleUtil.getRoleIcon(starModel.getRole()));
            mFistViewHolder.tvName.setText(starModel.getNickName());
            mFistViewHolder.tvDes.setText(starModel.getRank());

            // A null or empty photo loads the default_icon resource instead of a URL; the preload
            // drawable shows while loading, and the result is rounded with the 76dp dimension.
            Glide.with(this)
                    .load(StringUtil.isNullorEmpty(starModel.getPhoto()) ? R.drawable.default_icon : starModel.getPhoto())
                    .placeholder(R.drawable.default_icon_preload)
                    .error(R.drawable.default_icon)
                    .transform(new GlideRoundTransform(getActivity(), R.dimen.height_76dp))
                    .into(mFistViewHolder.ivICon);
            // Loads the same photo a second time as a bitmap at one fifth of the flipper's width,
            // for example 216 by 216 pixels when the flipper is 1080 pixels wide, so the blur runs
            // on a small image.
            Glide.with(this)
                    .load(StringUtil.isNullorEmpty(starModel.getPhoto()) ? R.drawable.default_icon : starModel.getPhoto())
                    .asBitmap()
                    .override(mViewFlipper.getWidth() / 5, mViewFlipper.getWidth() / 5)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap startBitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            //利用 fastblur 制作毛玻璃效果图
                            long startTime = System.currentTimeMillis();
                            // The bitmap from Glide is passed to FastBlur with the value 20, and
                            // the time taken is written to the log.
                            Bitmap bluredBitmap = FastBlur.doBlur(startBitmap, 20, true);
                            L.d(TAG + "ms", (System.currentTimeMillis() - startTime) + "ms");

                            // The small blurred bitmap becomes the flipper's background, so it is
                            // stretched behind both pages.
                            mViewFlipper.setBackgroundDrawable(new BitmapDrawable(bluredBitmap));
                        }
                    });
            // The click handler reads the final copy model captured above, so it always acts on
            // the star passed to this call.
            mFistViewHolder.btnAttention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLogin()) {
                        // Tapping the button on your own profile does nothing; for any other star,
                        // membership in the app-wide follow set decides whether to unfollow or
                        // follow.
                        if (!(getUid().equals(model.getUid()))) {
                            if (MaxApplication.getApp().getFollows().contains(model.getUid())) {
                                cancleFollow(model.getUid());
                            } else {
                                followStar(model.getUid());
                            }
                        }
                    } else {
                        jumpToLogin("登录以后才可以粉TA哦~");
                    }
                }
            });


            // Only the first four tags are shown; with six tags, the loop stops after index 3.
            final List<String> tags = starModel.getTags();
            for (int i = 0; i < tags.size() && i < 4; i++) {
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_star_room_tag_btn, null);
                TextView tagBtn = (TextView) v.findViewById(R.id.tagBtn);
                tagBtn.setText(tags.get(i));
                mFistViewHolder.tagViewGroup.addView(v);
                L.d(TAG, tags.get(i));
            }
            //  标签Group最后一个加号(+)点击事件
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_star_room_add_tag_btn, null);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentStarTag = new Intent(getActivity(), StarTagActivity.class);
                    intentStarTag.putExtra("KEY_STAR", model);
                    startActivity(intentStarTag);
                }
            });
            mFistViewHolder.tagViewGroup.addView(v);
            // Sets the button's style from the follow set as it is now, before any network
            // refresh.
            changeFollowBtn(starModel);
        }

        if (mSecondViewHolder != null) {
            // The second page is filled straight from the model; only the introduction has a
            // fallback text, used when it is null or empty.
            mSecondViewHolder.tvConstellation.setText(starModel.getXingzuo());
            mSecondViewHolder.tvGender.setText(starModel.getSex());
            mSecondViewHolder.tvLocation.setText(starModel.getCity());
            String briefText = starModel.getIntr();
            mSecondViewHolder.tvIntroduce.setText(StringUtil.isNullorEmpty(briefText) ? "这个人很懒，啥也没写" : briefText);
        }

    }

    /**
     * The reply does not come back here; BaseFragment's post reports it to onSucceed or onFailure
     * with the same URL, and onSucceed tells the requests apart by that URL.
     */
    private void followStar(String starId) {
        RequestBody requestBody = new FormEncodingBuilderEx()
                .add("uid", getUid())
                .add("token", getToken())
                .add("followid", starId)
                .build();

        post(BuildConfig.URL_ADD_FOLLOW, requestBody);

    }

    /**
     * Sends the same fields as followStar, and only the URL differs, so onSucceed tells an
     * unfollow apart only by URL_REMOVE_FOLLOW.
     */
    private void cancleFollow(final String starId) {
        RequestBody requestBody = new FormEncodingBuilderEx()
                .add("uid", getUid())
                .add("token", getToken())
                .add("followid", starId)
                .build();

        post(BuildConfig.URL_REMOVE_FOLLOW, requestBody);

    }

    //  订阅成功、取消订阅成功或获取主播信息成功的回调
    @Override
    public void onSucceed(final String url, ResultModel result) {
        // After a follow succeeds, the star is added to the app-wide set first, and then
        // initStarInfo fetches the star again so the button can show the new hots count.
        if (BuildConfig.URL_ADD_FOLLOW.equals(url)) {
            if (mStarModel != null) {
                MaxApplication.getApp().addFollow(mStarModel.getUid());
            }

            initStarInfo();
            Toast.makeText(getActivity(), "已粉TA", Toast.LENGTH_SHORT).show();
            L.d(TAG, "关注成功");
        } else if (BuildConfig.URL_REMOVE_FOLLOW.equals(url)) {
            if (mStarModel != null) {
                MaxApplication.getApp().removeFollow(mStarModel.getUid());
            }
            initStarInfo();
            Toast.makeText(getActivity(), "已取消粉TA", Toast.LENGTH_SHORT).show();
            L.d(TAG, "删除关注成功");
        } else if (BuildConfig.URL_STAR_INFO.equals(url)) {
            // The fresh model updates the button and the listener, but mStarModel keeps the object
            // given to setStarInfo.
            StarModel model = JSON.parseObject(result.getData(), StarModel.class);
            changeFollowBtn(model);

            if (followStarChange != null) {
                followStarChange.followStarChange(model);
            }
        }


    }

    //  获取主播信息
    private void initStarInfo() {
        // The request carries only the star's uid and no token, unlike the follow requests.
        RequestBody requestBody = new FormEncodingBuilderEx()
                .add("uid", mStarModel.getUid())
                .build();
        post(BuildConfig.URL_STAR_INFO, requestBody);
    }

    //  根据是否是自己关注的粉丝，改变粉丝按钮的样式
    private void changeFollowBtn(StarModel starModel) {
        if (starModel != null) {
            // The "粉TA" style is shown when the star is not followed and either nobody is logged
            // in or the star is someone else. Followed stars, and your own profile when logged in,
            // show the hots count instead. For example, a logged-in user viewing their own page
            // gets the else branch.
            if (!MaxApplication.getApp().getFollows().contains(starModel.getUid()) && (!isLogin() || !starModel.getUid().equals(getUid()))) {
                // The padding is saved first and restored after setBackgroundResource, because
                // changing the background can reset the padding to the drawable's own padding.
                int pl = mFistViewHolder.btnAttention.getPaddingLeft();
                int pt = mFistViewHolder.btnAttention.getPaddingTop();
                int pr = mFistViewHolder.btnAttention.getPaddingRight();
                int pb = mFistViewHolder.btnAttention.getPaddingBottom();

                mFistViewHolder.btnAttention.setBackgroundResource(R.drawable.star_detail_attention_bg);

                mFistViewHolder.btnAttention.setPadding(pl, pt, pr, pb);

                mFistViewHolder.ivAttention.setImageDrawable(getResources().getDrawable(R.drawable.star_attention_icon));
                mFistViewHolder.tvAttention.setText("粉TA");
            } else {
                int pl = mFistViewHolder.btnAttention.getPaddingLeft();
                int pt = mFistViewHolder.btnAttention.getPaddingTop();
                int pr = mFistViewHolder.btnAttention.getPaddingRight();
                int pb = mFistViewHolder.btnAttention.getPaddingBottom();

                mFistViewHolder.btnAttention.setBackgroundResource(R.drawable.star_detail_attention_yes_bg);

                mFistViewHolder.btnAttention.setPadding(pl, pt, pr, pb);

                mFistViewHolder.ivAttention.setImageDrawable(getResources().getDrawable(R.drawable.star_attention_yes_icon));
                // Adding "" turns whatever getHots returns into a String, so the CharSequence form
                // of setText is used.
                mFistViewHolder.tvAttention.setText(starModel.getHots()+"");
            }
        }
    }


    @Override
    public void onFailure(String url, ResultModel result) {
        // Shows the server's message first and then lets BaseFragment do its own failure handling.
        Toast.makeText(getContext(),result.getMsg(),Toast.LENGTH_SHORT).show();
        super.onFailure(url,result);
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        // Every event the activity forwards goes to the detector, and its result is returned to
        // the activity.
        return mDetector.onTouchEvent(event);
    }


    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // bRet turns true only when a page switch really happens; a fling at the first or last
        // page returns false.
        boolean bRet = false;
        // The detector can pass a null start event, and without this check the x positions below
        // could not be read.
        if (e1 == null || e2 == null)
            return false;
        // Only the horizontal distance counts, and the velocity is not used. A finger moving left
        // from x 500 to 300 gives 200, which is above 120, so the next page shows; moving from 300
        // to 500 gives -200, so the previous page shows.
        if (e1.getX() - e2.getX() > 120.0F) {
            if (mViewFlipper.getCurrentView() != mViewFlipper.getChildAt(mViewFlipper.getChildCount() - 1)) {
                bRet = true;
                // The animations are set before showNext because ViewFlipper uses the ones set
                // when the switch happens.
                mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_in));
                mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_out));
                mViewFlipper.showNext();
                // The indicator has only a left and a right image, so moving forward always shows
                // the right dot and moving back shows the left dot.
                mIvTagIcon.setImageResource(R.drawable.star_room_right_dot);
            }
        } else if (e1.getX() - e2.getX() < -120.0F) {
            if (mViewFlipper.getCurrentView() != mViewFlipper.getChildAt(0)) {
                bRet = true;
                mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right_in));
                mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right_out));
                mIvTagIcon.setImageResource(R.drawable.star_room_left_dot);
                mViewFlipper.showPrevious();
            }
        }

        return bRet;
    }

    /**
     * Holds the first page's views so updateViewInfo and changeFollowBtn do not look them up
     * again.
     */
    class FistViewHolder {
        TextView tvName;
        ImageView ivICon;
        ImageView ivTag;
        TextView tvDes;
        LinearLayout btnAttention;
        TextView tvAttention;
        ImageView ivAttention;
        LinearLayout tagViewGroup;
    }

    /**
     * Holds the second page's text views, which updateViewInfo fills.
     */
    class SecondViewHolder {
        TextView tvGender;
        TextView tvLocation;
        TextView tvConstellation;
        TextView tvIntroduce;
    }

    @Override
    public void onResume() {
        // Brings the button back in line with the app-wide follow set when the fragment resumes;
        // before setStarInfo the model is null and changeFollowBtn does nothing.
        changeFollowBtn(mStarModel);

        super.onResume();
    }

    public void setStarInfo(StarModel starModel) {
        // The stored model is what sharing, initStarInfo, onSucceed and onResume read later, so it
        // is set before the views are filled.
        mStarModel = starModel;

        updateViewInfo(starModel);
    }


    /**
     * Only one listener is kept, and a later call replaces it.
     */
    public void setFollowStarChange(OnFollowStarChange followStarChange) {
        this.followStarChange = followStarChange;
    }
}
