/*
 * Shows the first ten rows of an activity stage's scout ranking and, for any logged-in user, that
 * user's own scout rank in a header row. It follows the same flow as the star page. The ids are
 * read from the arguments in onCreate, and two requests are posted when the view is built.
 * Responses are sorted by URL in the shared callbacks, and the measured height is handed to the
 * HeightListener after each change. Unlike the star page, it has no role check and does not handle
 * row clicks.
 */
package com.rallerel.mglive.ui.act;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseFragment;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.act.ScoutModel;
import com.rallerel.mglive.ui.adapter.ActSuoctRankAdapter;
import com.rallerel.mglive.utils.GlideRoundTransform;
import com.rallerel.mglive.utils.UIUtil;
import com.rallerel.mglive.widget.loadingView.LoadingViewHelper;

import java.util.List;
import java.util.Map;

/**
 * 活动榜单 - 星探
 */
public class ActSuoutRankFragment extends BaseFragment {

    public static final String KEY_ACT_ID = "KEY_ACT_ID";
    public static final String KEY_STAGE_ID= "KEY_STAGE_ID";

    private String mActId;
    private String mStageId;
    private View mView;
    private ActSuoctRankAdapter mSuoctRankAdapter;
    private ListView mSuoutRankList;
    private LoadingViewHelper mLoadingViewHelper;
    /**
     * Null until the parent sets it; until then, changeHeight reports go nowhere.
     */
    private HeightListener mHeightListener;
    private ScoutModel mScoutModel;
    private ScoutViewHolder mScoutView;

    public ActSuoutRankFragment() {
    }

    public static ActSuoutRankFragment newInstance(String actId, String stageId) {
        Bundle args = new Bundle();
        args.putString(KEY_ACT_ID, actId);
        args.putString(KEY_STAGE_ID, stageId);
        ActSuoutRankFragment fragment = new ActSuoutRankFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments leave both ids null in every request.
        if (getArguments() != null) {
            mActId = getArguments().getString(KEY_ACT_ID);
            mStageId = getArguments().getString(KEY_STAGE_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_act_scout_rank, container, false);
        initUI(mView);
        // Needs initUI first, because the handlers write to the adapter, the header holder and the
        // loading helper.
        initData();
        return mView;
    }

    /**
     * 设置布局，绑定点击事件
     */
    private void initUI(View view){
        mSuoutRankList = (ListView) view.findViewById(R.id.lv_scout_rank);
        mSuoctRankAdapter = new ActSuoctRankAdapter(getContext());
        mSuoutRankList.setAdapter(mSuoctRankAdapter);
        mScoutView = new ScoutViewHolder();
        mScoutView.mView = (RelativeLayout) view.findViewById(R.id.rl_scout_view);
        mScoutView.mPhoto = (ImageView) view.findViewById(R.id.iv_photo);
        mScoutView.mName = (TextView) view.findViewById(R.id.tv_name);
        mScoutView.mNum = (TextView) view.findViewById(R.id.tv_num);
        mScoutView.mRank = (TextView) view.findViewById(R.id.tv_rank);
        mLoadingViewHelper = new LoadingViewHelper(mSuoutRankList);
    }

    /**
     * 获取数据
     */
    private void initData(){
        loadAllScoutRank();
        // Any logged-in user gets the own-rank request, whatever the role.
        if (isLogin())
            loadUserScoutRank();
    }

    /**
     * 获取用户星探排名
     */
    private void loadUserScoutRank(){
        Map<String, String> param = new FormEncodingBuilderEx()
                .add("uid", getUid())
                .add("token", getToken())
                .add("actId", mActId)
                .add("stageId", mStageId)
                .build();
        post(BuildConfig.URL_ACT_USER_SCOUT_RANK, param);
    }

    /**
     * 总的活动榜单-星探列表
     */
    private void loadAllScoutRank(){
        Map<String, String> param = new FormEncodingBuilderEx()
                .add("uid", getUid())
                .add("token", getToken())
                .add("actId", mActId)
                .add("stageId", mStageId)
                .add("page", "1")
                .add("pageSize", "10")
                .build();
        // Fixed first page of 10 rows; nothing here loads further pages.
        post(BuildConfig.URL_ACT_ALL_SCOUT_RANK, param);
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) {
        if (BuildConfig.URL_ACT_ALL_SCOUT_RANK.equals(url)){
            List<ScoutModel> scoutModels = JSON.parseArray(resultModel.getData(), ScoutModel.class);
            // A null or empty list shows the scout empty placeholder and reports the fixed
            // height_400dp height in place of a measurement.
            if (scoutModels == null || scoutModels.size() == 0){
                mLoadingViewHelper.showEmpty(R.string.empty_act_scout_rank, R.drawable.empty_data);
                changeHeight(getResources().getDimensionPixelOffset(R.dimen.height_400dp));
            }else {
                mLoadingViewHelper.restore();
                mSuoctRankAdapter.setScoutModels(scoutModels);
                // Runs before changeHeight() so the measurement sees the list in the state this
                // call leaves it.
                UIUtil.setListViewHeight(mSuoutRankList);
                changeHeight();
            }
        }else if (BuildConfig.URL_ACT_USER_SCOUT_RANK.equals(url)){
            mScoutModel = JSON.parseObject(resultModel.getData(), ScoutModel.class);
            // parseInt throws for a null or non-numeric rank, and a rank of 0 or less leaves the
            // header as laid out. For rank "5" and value 80 the header shows 第5名 and 80星探值.
            if (mScoutModel != null && Integer.parseInt(mScoutModel.getRank()) > 0){
                mScoutView.mView.setVisibility(View.VISIBLE);
                Glide.with(getContext())
                        .load(mScoutModel.getPhoto())
                        .placeholder(R.drawable.default_icon_preload)
                        .error(R.drawable.default_icon)
                        .transform(new GlideRoundTransform(getContext(), R.dimen.height_36dp))
                        .into(mScoutView.mPhoto);
                mScoutView.mName.setText(mScoutModel.getNickName());
                mScoutView.mNum.setText(mScoutModel.getValue()+"星探值");
                mScoutView.mRank.setText("第" + mScoutModel.getRank() +"名");
                // Measured again because the now-visible header changes the page height.
                changeHeight();
            }
        }
        super.onSucceed(url, resultModel);
    }

    @Override
    public void onError(String url, Exception e) {
        // Errors on the own-rank request go on to the base class without showing the retry view.
        if (BuildConfig.URL_ACT_ALL_SCOUT_RANK.equals(url))
            showErrorView();
        super.onError(url, e);
    }

    @Override
    public void onFailure(String url, ResultModel resultModel) {
        if (BuildConfig.URL_ACT_ALL_SCOUT_RANK.equals(url))
            showErrorView();
        super.onFailure(url, resultModel);
    }

    /**
     * 强制将子项获取高度赋给父view，是父view刷新
     */
    public void changeHeight(){
        // measure(0,0) passes UNSPECIFIED specs, so the height is the content's own height, not
        // limited by the pager.
        mView.measure(0,0);
        int height = mView.getMeasuredHeight();
        changeHeight(height);
    }

    private void changeHeight(int height){
        if (mHeightListener != null)
            mHeightListener.changeHeight(height);
    }

    /**
     * 设置回调接口
     */
    public void setHeightListener(HeightListener l){
        // ActRankFragment calls this when this page is attached as its child.
        mHeightListener = l;
    }

    private void showErrorView(){
        if (mLoadingViewHelper != null)
            mLoadingViewHelper.showError(R.string.refresh, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The retry shows the loading state and repeats only the list request.
                    mLoadingViewHelper.showLoading();
                    loadAllScoutRank();
                }
            });
    }

    /**
     * Header views for the user's own rank, bound in initUI and filled by the own-rank response.
     */
    public class ScoutViewHolder {
        RelativeLayout mView;
        ImageView mPhoto;
        TextView mName;
        TextView mNum;
        TextView mRank;
    }
}
