/*
 * Runs the artist-only search tab with paging: setKeyword loads page 1, pull-down reloads page 1
 * and pull-up requests the next page, all as searchtype 1. mCurrentPage, mIsRefresh and mIsMore
 * are shared between the triggers and the reply callbacks. onSucceed replaces the list for page 1
 * and appends for later pages. After a short page it turns pull-up off once the refresh animation
 * delay has passed. Failure and error undo a pull-up's page bump and close the spinner through
 * resetListMode.
 */
package com.rallerel.mglive.ui.live.search;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseFragment;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.Constant;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.SearchResultModel;
import com.rallerel.mglive.utils.Toast;
import com.rallerel.mglive.widget.PersonValueAnim;
import com.rallerel.mglive.widget.PullToRefreshListViewEx;

import java.util.List;
import java.util.Map;

public class SearchArtistFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2 {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = SearchArtistFragment.class.getSimpleName();
    private View mContentView;
    private PullToRefreshListViewEx mListView;
    private SearchArtistAdapter mAdapter;

    private String mKeyword;
    private PersonValueAnim mPersonValueAnim;

    /**
     * The page the next or current request asks for. Pull-up raises it before sending, and failure
     * or error lowers it again.
     */
    private int mCurrentPage = 1;

    /**
     * Set only by pull-down; blocks repeat pull-downs until its reply comes back.
     */
    private boolean mIsRefresh = false;
    /**
     * Set only by pull-up; blocks repeat pull-ups and marks the request whose page a failure rolls
     * back.
     */
    private boolean mIsMore = false;

    public SearchArtistFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SearchArtistFragment.
     */
    public static SearchArtistFragment newInstance(String param1, String param2) {
        SearchArtistFragment fragment = new SearchArtistFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mContentView = inflater.inflate(R.layout.fragment_search_result_artist, container, false);
        mPersonValueAnim = new PersonValueAnim(getContext(), (ViewGroup) mContentView);
        initUI();
        return mContentView;
    }

    private void initUI() {
        mListView = (PullToRefreshListViewEx) mContentView.findViewById(R.id.artistList);
        // BOTH allows pull-down refresh and pull-up paging. A short page later narrows this to
        // PULL_FROM_START.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mAdapter = new SearchArtistAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(this);
        mAdapter.setFollowClickListener(new FollowClickListener() {
            @Override
            public void onFollowClick(String starId, View view) {
                followStar(starId, view);
            }
        });
    }

    /**
     * Sends mCurrentPage as read right now, so callers set the page before calling this.
     */
    private void search(String keyword) {
        Log.i(TAG, "getGlobalSearch, keyword:" + keyword);
        Map<String, String> body = new FormEncodingBuilderEx()
                .add("page", String.valueOf(mCurrentPage))
                .add("pageSize", String.valueOf(Constant.PAGE_SIZE))
                .add("searchtype", String.valueOf(1))
                .add("keyword", keyword)
                .add("uid", getUid())
                .build();
        post(BuildConfig.URL_GLOBAL_SEARCH, body);

    }

    private void followStar(String starId, View view) {
        // The user's own id is refused with a toast and no request is sent.
        if (!getUid().equals(starId)) {
            mPersonValueAnim.startPersonValueAnim(view);
            Map<String, String> body = new FormEncodingBuilderEx()
                    .add("uid", getUid())
                    .add("token", getToken())
                    .add("followid", starId)
                    .build();
            post(BuildConfig.URL_ADD_FOLLOW, body);
        } else {
            Toast.makeText(getContext(), "您不能粉自己哦", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) {
        if (url.equals(BuildConfig.URL_GLOBAL_SEARCH)) {
            List<SearchResultModel> results = JSON.parseArray(resultModel.getData(), SearchResultModel.class);
            // Page 1 comes from setKeyword or pull-down and replaces the list; any later page is
            // appended. Example: pages 1 and 2 hold a+b rows, and a refresh goes back to page 1's
            // rows only.
            if (mCurrentPage == 1) {
                mAdapter.setDatas(results);
            } else {
                mAdapter.addDatas(results);
            }

            // Closes the spinner and returns the delay used below. The delay is 0 when the request
            // did not start from a pull.
            long time = resetListMode();

            // 不足一页时关闭上拉加载
            if (results.size() < Constant.PAGE_SIZE) {
                // Pull-up stays off until onPullDownToRefresh or setKeyword sets the mode back to
                // BOTH.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }, time);
            }
        } else if (url.equals(BuildConfig.URL_ADD_FOLLOW)) {
            Toast.makeText(getActivity(), "关注成功", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(String url, ResultModel resultModel) {
        // A failed pull-up gives its page back, so the next pull-up asks for it again.
        if (mIsMore && url.equals(BuildConfig.URL_GLOBAL_SEARCH)) {
            mCurrentPage--;
        }
        resetListMode();
        Toast.makeText(getActivity(), resultModel.getMsg(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(String url, Exception e) {
        if (mIsMore && url.equals(BuildConfig.URL_GLOBAL_SEARCH)) {
            mCurrentPage--;
        }
        resetListMode();
        super.onError(url, e);
    }

    private long resetListMode() {
        // Both flags are cleared together and onRefreshComplete is called only if a pull started
        // this request.
        if (mIsRefresh || mIsMore) {
            mIsRefresh = false;
            mIsMore = false;
            return mListView.onRefreshComplete();
        }
        return 0;
    }

    /**
     * Searches page 1 right away without setting either flag, so onRefreshComplete is not called
     * for this request. Pull-up comes back on in case the last keyword's short page turned it off.
     */
    public void setKeyword(String keyword) {
        mKeyword = keyword;
        mCurrentPage = 1;
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        search(mKeyword);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        if (null == mKeyword || mIsRefresh) {
            return;
        }

        mCurrentPage = 1;
        mIsRefresh = true;
        // Pull-up comes back on in case a short page had turned it off.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        search(mKeyword);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Ignored before a keyword is set or while an earlier pull-up is still waiting for its
        // reply.
        if (null == mKeyword || mIsMore) {
            return;
        }

        mIsMore = true;
        // Example: with pages 1 and 2 shown this asks for page 3, and onSucceed then appends it
        // because the page is not 1.
        mCurrentPage++;
        search(mKeyword);
    }
}
