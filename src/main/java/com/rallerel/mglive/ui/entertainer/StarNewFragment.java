/*
 * Builds the star home screen: a search bar, a horizontal row of hot tags, and two child fragments
 * taken from the layout, a zone ranking and a list of tag groups. It registers itself as the
 * LoadListener of both children. Each load round starts three requests together: its own hot-tag
 * post and each child's refreshView. A round ends, with the spinner stopped and the loading view
 * restored, only once the own flag and both children's isRefreshSuccess() are true. Any reported
 * error either ends a pull refresh or shows a retry view, depending on mIsRefresh.
 */
package com.rallerel.mglive.ui.entertainer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.devsmart.android.ui.HorizontalListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseFragment;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.star.TagModel;
import com.rallerel.mglive.ui.adapter.TagAdapter;
import com.rallerel.mglive.ui.live.search.SearchActivity;
import com.rallerel.mglive.widget.loadingView.LoadingViewHelper;

import java.util.List;
import java.util.Map;

/**
 * @description 艺人首页
 */
public class StarNewFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener2, LoadListener{

    private View mView;
    private HorizontalListView mTagsView;
    private TagAdapter mTagAdapter;
    private LinearLayout mSearchView;
    private StarRankFragment mZoneRankFragment;
    private StarTagListFragment mStarTagListFragment;
    private PullToRefreshScrollView mScrollView;
    private LoadingViewHelper mLoadingViewHelper;
    /**
     * True while a pull-to-refresh round is running. It stops a second pull from starting
     * overlapping requests, and it makes load errors keep the current content instead of showing
     * the error view. It is cleared once all three loads have succeeded, or at the round's first
     * error.
     */
    private boolean mIsRefresh = false;
    /**
     * Success flag for the hot-tag request alone; the children keep their own flags, which the
     * completion check reads.
     */
    private boolean isRefreshSuccess = false;

    public static StarNewFragment newInstance() {
        Bundle args = new Bundle();
        StarNewFragment fragment = new StarNewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public StarNewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_new_star,container,false);
        initUI(mView);
        initData();
        // The loading view stays up until the completion check restores it or an error replaces it
        // with the retry view.
        mLoadingViewHelper.showLoading();
        return mView;
    }

    private void initUI(View view) {
        mScrollView = (PullToRefreshScrollView)view.findViewById(R.id.ptr_scroll_view);
        mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mScrollView.setOnRefreshListener(this);

        mSearchView = (LinearLayout)view.findViewById(R.id.ll_star_search);
        mSearchView.setOnClickListener(this);
        mTagsView = (HorizontalListView)view.findViewById(R.id.hls_tag_view);

        mTagAdapter = new TagAdapter(getContext());
        mTagsView.setAdapter(mTagAdapter);
        mTagsView.setOnItemClickListener(this);

        // The child fragments are declared in this fragment's layout, so they only exist after the
        // inflate above; their listeners must be set before initData triggers their requests.
        mZoneRankFragment = (StarRankFragment)getChildFragmentManager()
                .findFragmentById(R.id.fragmenrt_star_rank);
        mZoneRankFragment.setListener(this);
        mStarTagListFragment = (StarTagListFragment)getChildFragmentManager()
                .findFragmentById(R.id.fragmenrt_star_tag);
        mStarTagListFragment.setListener(this);

        mLoadingViewHelper = new LoadingViewHelper(mScrollView);
    }

    /**
     * Starts all three loads of a round; the completion check waits for all of them, so no load
     * should be left out of here.
     */
    private void initData() {
        loadHotTags();

        mZoneRankFragment.refreshView();
        mStarTagListFragment.refreshView();
    }

    /**
     * @description 加载热门标签
     */
    private void loadHotTags() {
        // Cleared first so the completion check cannot count an earlier round's hot-tag result.
        isRefreshSuccess = false;
        Map<String,String> body = new FormEncodingBuilderEx()
                .add("uid",getUid())
                .add("token",getToken())
                .add("type","0").build();
        post(BuildConfig.URL_HOT_TAGS,body);
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) {
        // Only the hot-tag URL updates the row and the flag; super still gets every callback.
        if (BuildConfig.URL_HOT_TAGS.equals(url)) {
            List<TagModel> tags = JSON.parseArray(resultModel.getData(),TagModel.class);
            mTagAdapter.setTags(tags);
            isRefreshSuccess = true;
            // Each of the three loads runs the completion check when it succeeds, so whichever
            // finishes last ends the round.
            isRefreshSuccess();
        }
        super.onSucceed(url, resultModel);
    }

    @Override
    public void onFailure(String url, ResultModel resultModel) {
        // Not filtered by URL, so any failed post from this fragment counts as a load error for
        // the round.
        isRefreshSuccess = false;
        onLoadError(getId());
        super.onFailure(url, resultModel);
    }

    @Override
    public void onError(String url, Exception e) {
        isRefreshSuccess = false;
        onLoadError(getId());
        super.onError(url, e);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_star_search:
                navigate(SearchActivity.class);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.hls_tag_view:
                // The tag's name is passed on as KEY_TAG, the same extra the tag-group list uses
                // when it opens AllStarActivity.
                TagModel tagModel = (TagModel)parent.getAdapter().getItem(position);
                String tagName = tagModel.getName();
                Intent intent = new Intent(getContext(), AllStarActivity.class);
                intent.putExtra("KEY_TAG", tagName);
                startActivity(intent);

                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // A pull during a running round is ignored, so no second set of requests can overlap the
        // first.
        if(!mIsRefresh) {
            mIsRefresh = true;
            initData();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    /**
     * @description 刷新脱星是否成功，需要保证请求热门标签、标签列表、本地榜单三个请求都为成功的回调后才会
     * 恢复view显示状态
     */
    private void isRefreshSuccess() {
        // All three flags must be true; a child flag that is still false from refreshView keeps
        // the spinner running.
        if (isRefreshSuccess && mZoneRankFragment.isRefreshSuccess()
                && mStarTagListFragment.isRefreshSuccess()) {
            mScrollView.onRefreshComplete();
            mLoadingViewHelper.restore();
            mIsRefresh = false;
        }
    }

    /**
     * @Description 显示加载出错的View
     */
    private void showErrorView() {
        if (mLoadingViewHelper != null) {
            // The retry reloads with mIsRefresh false, so a new error shows this view again
            // instead of being absorbed as a refresh error.
            mLoadingViewHelper.showError(R.string.refresh, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLoadingViewHelper.showLoading();
                    initData();
                }
            });
        }
    }

    @Override
    public void onLoadSuccess(int id) {
        // The id is ignored; any child success just runs the shared completion check.
        isRefreshSuccess();
    }

    @Override
    public void onLoadError(int id) {
        // During a pull refresh, an error leaves the current content on screen and stops the
        // spinner, so that the next pull loads again. On a first load or a retry, the error view
        // is shown instead.
        if (mIsRefresh) {
            mScrollView.onRefreshComplete();
            mIsRefresh = false;
        } else {
            showErrorView();
        }
    }
}
