/*
 * Loads pages into AttentionListViewAdapter through the base class's post and routes the answers
 * by url. mPage drives paging and marks the end. mFollowStarId allows only one follow request at a
 * time and is cleared by either kind of answer. Row taps open the star's detail page only when the
 * adapter says the tap hit the item; follow taps reach onClickAtte through the adapter callback.
 */
package com.rallerel.mglive.ui.entertainer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActionActivity;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.Constant;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.StarModel;
import com.rallerel.mglive.ui.adapter.AttentionListViewAdapter;
import com.rallerel.mglive.ui.live.StarDetailActivity;
import com.rallerel.mglive.ui.user.login.LoginActivity;
import com.rallerel.mglive.utils.Toast;
import com.rallerel.mglive.widget.loadingView.LoadingViewHelper;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The "more" of the all-stars page's recommended stars: a paged list of recommended stars
 * (URL_TAGS_STARS_GRID) with a follow button; pull down reloads page 1, pull up loads the next.
 */
public class RecommendAttentionActivity extends BaseActionActivity implements
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2,
        AttentionListViewAdapter.AtteListenerCallBack {

    private PullToRefreshListView mListView;
    private AttentionListViewAdapter mAdapter;
    private LoadingViewHelper mLoadingViewHelper;
    /** Next page to load; -1 once a short page showed the end. */
    private int mPage = 1;
    /**
     * Uid of the star whose follow request is in flight; null when there is none.
     */
    private String mFollowStarId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.star_recommend_attention);
        setContentView(R.layout.activity_recommend_attention);
        mListView = (PullToRefreshListView) findViewById(R.id.lv_recommend_atten);
        mAdapter = new AttentionListViewAdapter(this, 1);
        mAdapter.setAtteClickCallBack(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Both pulls stay active until a short page turns off pulling from the end.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(this);
        mLoadingViewHelper = new LoadingViewHelper(mListView);
        // The loading view covers the list until the first answer calls restore or showError.
        mLoadingViewHelper.showLoading();
        loadData();
    }

    private void loadData() {
        Map<String, String> params = new FormEncodingBuilderEx()
                .add("uid", getUid())
                .add("page", "" + mPage)
                .add("pageSize", Constant.PAGE_SIZE.toString())
                .build();
        post(BuildConfig.URL_TAGS_STARS_GRID, params);
    }

    @Override
    public void onSucceed(String url, ResultModel result) throws JSONException {
        if (BuildConfig.URL_TAGS_STARS_GRID.equals(url)) {
            // Restored first, so a later showEmpty on page 1 is what stays visible.
            mLoadingViewHelper.restore();
            List<StarModel> stars = JSON.parseArray(result.getData(), StarModel.class);
            // Page 1 replaces the rows, so a pull-down refresh drops the old ones; later pages
            // append.
            if (mPage == 1) {
                mAdapter.setAttentionList(stars);
                if (stars == null || stars.isEmpty()) {
                    mLoadingViewHelper.showEmpty(R.string.empty_search, R.drawable.empty_live_dynamic);
                }
            } else {
                mAdapter.addAttentionList(stars);
            }
            mAdapter.notifyDataSetChanged();
            // The returned value is used in the delay before the mode change below.
            long time = mListView.onRefreshComplete();
            // A page shorter than PAGE_SIZE marks the end. With a size of 10, a page of 7 rows
            // sets mPage to -1, and so does a null page.
            if (stars == null || stars.size() < Constant.PAGE_SIZE) {
                mPage = -1;
                // The mode change waits the returned time plus 500 ms after the refresh has been
                // completed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }, time + 500);
            }
        } else if (BuildConfig.URL_ADD_FOLLOW.equals(url)) {
            // Clears the in-flight mark so another follow can be sent.
            mFollowStarId = null;
            Toast.makeText(this, "已粉TA", Toast.LENGTH_SHORT).show();
        }
        super.onSucceed(url, result);
    }

    @Override
    public void onFailure(String url, ResultModel result) {
        failed(url);
        super.onFailure(url, result);
    }

    @Override
    public void onError(String url, Exception e) {
        failed(url);
        super.onError(url, e);
    }

    private void failed(String url) {
        if (BuildConfig.URL_TAGS_STARS_GRID.equals(url)) {
            mListView.onRefreshComplete();
            // The retry loads mPage again, which a failed answer leaves unchanged.
            mLoadingViewHelper.showError(R.string.refresh, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLoadingViewHelper.showLoading();
                    loadData();
                }
            });
        } else if (BuildConfig.URL_ADD_FOLLOW.equals(url)) {
            mFollowStarId = null;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Goes back to page 1 and turns pulling from the end back on, undoing an earlier end of
        // the list.
        mPage = 1;
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        loadData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // After the end (mPage -1), nothing is sent.
        if (mPage > 0) {
            mPage++;
            loadData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter.isClickItem(view)) {
            onClickIcon((StarModel) parent.getAdapter().getItem(position));
        }
    }

    @Override
    public boolean onClickAtte(StarModel starModel, View view) {
        // The boolean reports whether a follow request went out; every refusal returns false.
        if (!isLogin()) {
            navigate(LoginActivity.class);
            return false;
        }
        // Following oneself is refused by comparing uids.
        if (getUid().equals(starModel.getUid())) {
            Toast.makeText(this, "您不能粉自己哦", Toast.LENGTH_SHORT).show();
            return false;
        }
        // A request is still in flight, so this tap is dropped rather than queued.
        if (mFollowStarId != null) {
            return false;
        }
        mFollowStarId = starModel.getUid();
        Map<String, String> param = new FormEncodingBuilderEx().add("uid", getUid()).add("token", getToken())
                .add("followid", starModel.getUid()).build();
        boolean sent = post(BuildConfig.URL_ADD_FOLLOW, param);
        // When post does not send, the mark is cleared at once so later follows are not blocked.
        if (!sent) {
            mFollowStarId = null;
        }
        return sent;
    }

    @Override
    public void onClickIcon(StarModel starModel) {
        Intent intent = new Intent(this, StarDetailActivity.class);
        intent.putExtra("KEY_STAR_ID", starModel.getUid());
        startActivity(intent);
    }
}
