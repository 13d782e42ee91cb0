/*
 * Loads one zone ranking with its title, ids and first page of ten artists, and shows them in a
 * horizontal list. The title bar, or a tap on the list's last cell when the adapter has no item
 * for it, opens the full ranking with the stored title and ids. A parent that calls setListener
 * gets onLoadSuccess or onLoadError for each load. The parent also reads isRefreshSuccess(), which
 * refreshView clears until the response comes back.
 */
package com.rallerel.mglive.ui.entertainer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.devsmart.android.ui.HorizontalListView;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseFragment;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.StarModel;
import com.rallerel.mglive.data.star.StarRankModel;
import com.rallerel.mglive.ui.adapter.StarRankAdapter;
import com.rallerel.mglive.ui.discovery.SuperWomanRankActivity;
import com.rallerel.mglive.ui.live.StarDetailActivity;
import com.rallerel.mglive.utils.StringUtil;

import java.util.Map;

/**
 * 脱星的分区排行榜
 */
public class StarRankFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        View.OnClickListener{
    private View mView;
    private HorizontalListView mRankListView;
    private StarRankAdapter mRankAdapter;
    private TextView mTitleView;
    private RelativeLayout mTitleBar;
    private LoadListener mListener;
    /**
     * Title and ids stay from the last response that parsed; they stay null until then, and
     * toRankActity falls back on them.
     */
    private String mTitle;
    private String mCid;
    private String mAid;
    /**
     * Starts true, so before its first refreshView this fragment never holds back the parent's
     * completion check.
     */
    private boolean isRefreshSuccess = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_star_rank, null);
        initUI(mView);
        return mView;
    }

    private void initUI(View view) {
        mTitleView = (TextView)view.findViewById(R.id.tv_title);

        mTitleBar = (RelativeLayout) view.findViewById(R.id.rl_title_bar);
        mTitleBar.setOnClickListener(this);

        mRankListView = (HorizontalListView)view.findViewById(R.id.hls_rank_view);
        mRankAdapter = new StarRankAdapter(getContext());
        mRankListView.setAdapter(mRankAdapter);
        mRankListView.setOnItemClickListener(this);
    }

    private void initData() {
        Map<String,String> param = new FormEncodingBuilderEx()
                .add("uid",getUid())
                .add("page","1")
                .add("pageSize","10")
                .build();
        post(BuildConfig.URL_RANK_AND_TITLE,param);
    }

    public void refreshView() {
        // Cleared before the post so the parent waits for this response.
        isRefreshSuccess = false;
        initData();
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) {
        if (BuildConfig.URL_RANK_AND_TITLE.equals(url)) {
            StarRankModel ranks = JSON.parseObject(resultModel.getData(),StarRankModel.class);
            // When the data does not parse into a model, the views keep their old content, yet the
            // load still counts as a success below.
            if (ranks != null) {
                mTitleView.setText(ranks.getTitle());
                mRankAdapter.setRanks(ranks.getArtistRanking());
                mTitle = ranks.getTitle();
                mCid = ranks.getCid();
                mAid = ranks.getAid();
            }
            isRefreshSuccess = true;
            if (mListener != null) {
                mListener.onLoadSuccess(getId());
            }
        }
        super.onSucceed(url, resultModel);
    }

    @Override
    public void onFailure(String url, ResultModel resultModel) {
        isRefreshSuccess = true;
        // The failure goes to the listener, which either ends a pull refresh or shows the retry
        // view.
        if (mListener != null) {
            mListener.onLoadError(getId());
        }
        super.onFailure(url, resultModel);
    }

    @Override
    public void onError(String url, Exception e) {
        isRefreshSuccess = true;
        if (mListener != null) {
            mListener.onLoadError(getId());
        }
        super.onError(url, e);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.hls_rank_view:
                StarModel star = (StarModel)parent.getAdapter().getItem(position);
                // A non-null item opens that artist's page. A null item opens the full ranking
                // only when it sits at the last position; a null item anywhere else does nothing.
                if (star != null) {
                    Intent intent = new Intent(getContext(), StarDetailActivity.class);
                    intent.putExtra("KEY_STAR_ID", star.getUid());
                    startActivity(intent);
                } else if (position == parent.getAdapter().getCount() - 1){
                    toRankActity();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_bar:
                toRankActity();
                break;
        }
    }

    private void toRankActity() {
        Intent intent = new Intent(getActivity(), SuperWomanRankActivity.class);
        // A null or empty aid or cid, as before the first response parses, is swapped for fixed
        // defaults, so the ranking screen always gets values.
        intent.putExtra("key_aid", StringUtil.isNullorEmpty(mAid) ? "1" : mAid);
        intent.putExtra("key_cid", StringUtil.isNullorEmpty(mCid) ? "15" : mCid);
        intent.putExtra("key_title",mTitle);
        startActivity(intent);
    }

    public void setListener(LoadListener listener) {
        this.mListener = listener;
    }

    /**
     * Read by the parent's completion check after any of the three loads reports back.
     */
    public boolean isRefreshSuccess() {
        return isRefreshSuccess;
    }
}
