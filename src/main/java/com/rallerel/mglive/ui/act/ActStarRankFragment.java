/*
 * Shows the first ten rows of an activity stage's star ranking in a list. For a logged-in user
 * whose role is not 0, it also shows that user's own rank in a header row. Both requests are
 * posted when the view is created and answered through the shared onSucceed, onError and onFailure
 * callbacks, which tell them apart by URL. The ids come from the arguments read in onCreate, so
 * newInstance must supply them. After each content change the whole view is measured and its
 * height is sent to the HeightListener.
 */
package com.rallerel.mglive.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.rallerel.mglive.data.act.StarActModel;
import com.rallerel.mglive.ui.adapter.ActStarRankAdapter;
import com.rallerel.mglive.ui.live.StarDetailActivity;
import com.rallerel.mglive.utils.GlideRoundTransform;
import com.rallerel.mglive.utils.UIUtil;
import com.rallerel.mglive.widget.loadingView.LoadingViewHelper;

import java.util.List;
import java.util.Map;

/**
* 活动榜单 - 星推
*/
public class ActStarRankFragment extends BaseFragment implements AdapterView.OnItemClickListener{
    public static final String KEY_ACT_ID = "KEY_ACT_ID";
    public static final String KEY_STAGE_ID= "KEY_STAGE_ID";

    private String mActId;
    private String mStageId;
    private View mView;
    private ListView mStarRankList;
    private ActStarRankAdapter mStarRankAdapter;
    private LoadingViewHelper mLoadingViewHelper;
    /**
     * Null until the parent sets it, and height reports are dropped until then. An earlier
     * measurement is not sent again later.
     */
    private HeightListener mHeightListener;
    private StarViewHolder mStarView;
    private StarActModel mStarAct;

    public ActStarRankFragment() {
    }

    public static ActStarRankFragment newInstance(String actId, String stageId) {
        Bundle args = new Bundle();
        args.putString(KEY_ACT_ID, actId);
        args.putString(KEY_STAGE_ID, stageId);
        ActStarRankFragment fragment = new ActStarRankFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the ids stay null and are passed to the request builders as null.
        if (getArguments() != null) {
            mActId = getArguments().getString(KEY_ACT_ID);
            mStageId = getArguments().getString(KEY_STAGE_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_act_star_rank, container, false);
        initUI(mView);
        // Runs after initUI because the response handlers use the adapter, the header holder and
        // the loading helper that initUI creates.
        initData();
        return mView;
    }

    /**
     * 设置布局，绑定点击事件
     */
    private void initUI(View view){
        mStarRankList = (ListView) view.findViewById(R.id.lv_star_rank);
        mStarRankAdapter = new ActStarRankAdapter(getContext());
        mStarRankList.setAdapter(mStarRankAdapter);
        mStarRankList.setOnItemClickListener(this);

        mStarView = new StarViewHolder();
        mStarView.mView = (RelativeLayout) view.findViewById(R.id.rl_star_view);
        mStarView.mPhoto = (ImageView) view.findViewById(R.id.iv_photo);
        mStarView.mName = (TextView) view.findViewById(R.id.tv_name);
        mStarView.mNum = (TextView) view.findViewById(R.id.tv_num);
        mStarView.mRank = (TextView) view.findViewById(R.id.tv_rank);
        mLoadingViewHelper = new LoadingViewHelper(mStarRankList);
    }

    /**
     * 获取数据
     */
    private void initData(){
        loadAllActRank();
        // isLogin() is checked first, so getUserInfo() is only read for a logged-in user. Role 0
        // gets the list only, with no own-rank request.
        if (isLogin() && getUserInfo().getRole() != 0)
            loadStarActRank();
    }

    /**
     * 查询当前用户的星推排名
     */
    private void loadStarActRank(){
        Map<String, String> param = new FormEncodingBuilderEx()
                .add("uid", getUid())
                .add("token", getToken())
                .add("actId", mActId)
                .add("stageId", mStageId)
                .build();
        post(BuildConfig.URL_ACT_STAR_RANK, param);
    }

    /**
     * 总榜单 - 星推
     */
    private void loadAllActRank(){
        // Always asks for page 1 with 10 rows; no later pages are requested here.
        Map<String, String> param = new FormEncodingBuilderEx()
                .add("uid", getUid())
                .add("token", getToken())
                .add("actId", mActId)
                .add("stageId", mStageId)
                .add("page", "1")
                .add("pageSize", "10")
                .build();
        post(BuildConfig.URL_ACT_ALL_RANK, param);
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) {
        if (BuildConfig.URL_ACT_ALL_RANK.equals(url)){
            List<StarActModel> starActModels = JSON.parseArray(resultModel.getData(), StarActModel.class);
            // A missing or empty list shows the empty placeholder and reports the height_400dp
            // dimension instead of a measured height.
            if (starActModels == null || starActModels.size() == 0){
                mLoadingViewHelper.showEmpty(R.string.empty_act_star_rank, R.drawable.empty_data);
                changeHeight(getResources().getDimensionPixelOffset(R.dimen.height_400dp));
            }else {
                mLoadingViewHelper.restore();
                mStarRankAdapter.setStarActModels(starActModels);
                // Called before changeHeight() so that the height measured there reflects the list
                // as this call leaves it.
                UIUtil.setListViewHeight(mStarRankList);
                changeHeight();
            }
        }else if (BuildConfig.URL_ACT_STAR_RANK.equals(url)){
            mStarAct = JSON.parseObject(resultModel.getData(), StarActModel.class);
            // parseInt throws on a null or non-numeric rank, and a rank of 0 or below leaves the
            // header as the layout set it. For rank "3" and 120 votes the header reads 第3名 and
            // 120票.
            if (mStarAct != null && Integer.parseInt(mStarAct.getRank()) > 0){
                mStarView.mView.setVisibility(View.VISIBLE);
                Glide.with(getContext())
                        .load(mStarAct.getPhoto())
                        .placeholder(R.drawable.default_icon_preload)
                        .error(R.drawable.default_icon)
                        .transform(new GlideRoundTransform(getContext(), R.dimen.height_36dp))
                        .into(mStarView.mPhoto);
                mStarView.mName.setText(mStarAct.getNickName());
                mStarView.mNum.setText(mStarAct.getVote() + "票");
                mStarView.mRank.setText("第" + mStarAct.getRank() +"名");
                // Measured again because the header just became visible and adds to the content
                // height.
                changeHeight();
            }
        }
        super.onSucceed(url, resultModel);
    }

    @Override
    public void onError(String url, Exception e) {
        // Only a failed list request shows the retry view; a failed own-rank request leaves the
        // header untouched.
        if (BuildConfig.URL_ACT_ALL_RANK.equals(url))
            showErrorView();
        super.onError(url, e);
    }

    @Override
    public void onFailure(String url, ResultModel resultModel) {
        if (BuildConfig.URL_ACT_ALL_RANK.equals(url))
            showErrorView();
        super.onFailure(url, resultModel);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        StarActModel item = (StarActModel) parent.getAdapter().getItem(position);
        // Only rows whose link type is "vdy" open the star detail page, keyed by the row's uid; a
        // tap on any other row does nothing.
        if (item != null && "vdy".equals(item.getLinkType())) {
            Intent intent = new Intent(getContext(), StarDetailActivity.class);
            intent.putExtra("KEY_STAR_ID", item.getUid());
            startActivity(intent);
        }
    }

    /**
     * 强制将子项获取高度赋给父view，是父view刷新
     */
    public void changeHeight(){
        // A spec of 0 is UNSPECIFIED, so the view reports its full content height with no bound
        // from the parent.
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
        // ActRankFragment calls this from onAttachFragment, which also covers pages restored by
        // the child fragment manager.
        mHeightListener = l;
    }

    private void showErrorView(){
        if (mLoadingViewHelper != null)
            mLoadingViewHelper.showError(R.string.refresh, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The retry reloads only the list, and its result comes back through the same
                    // callbacks.
                    mLoadingViewHelper.showLoading();
                    loadAllActRank();
                }
            });
    }

    /**
     * Holds the own-rank header views found in initUI; only the own-rank response fills them.
     */
    public class StarViewHolder {
        RelativeLayout mView;
        ImageView mPhoto;
        TextView mName;
        TextView mNum;
        TextView mRank;
    }
}
