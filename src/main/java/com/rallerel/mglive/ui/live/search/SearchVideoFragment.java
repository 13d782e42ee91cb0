package com.rallerel.mglive.ui.live.search;

import android.os.Bundle;
import android.os.Handler;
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
import com.rallerel.mglive.widget.PullToRefreshListViewEx;

import java.util.List;
import java.util.Map;

/**
 * Use the {@link SearchVideoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SearchVideoFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2{
    private View mContentView;
    private PullToRefreshListViewEx mListView;
    private SearchVideoAdapter mAdapter;
    private String mKeyword;
    /**
     * Page index starting at 1. A new keyword or a pull-down sets it to 1, and a pull-up adds one
     * (taken back if its request fails).
     */
    private int mCurrentPage = 1;
    //刷新
    private boolean mIsRefresh = false;
    //加载更多
    private boolean mIsMore = false;


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public SearchVideoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SearchVideoFragment.
     */
    public static SearchVideoFragment newInstance(String param1, String param2) {
        SearchVideoFragment fragment = new SearchVideoFragment();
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
        mContentView = inflater.inflate(R.layout.fragment_search_result_video, container, false);
        initUI();
        return mContentView;
    }

    private void initUI() {
        mListView = (PullToRefreshListViewEx)mContentView.findViewById(R.id.videoList);
        // BOTH allows pull-down refresh and pull-up loading. onSucceed drops to PULL_FROM_START
        // once a page comes back short.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(this);
        mAdapter = new SearchVideoAdapter(getActivity());
        mListView.setAdapter(mAdapter);

    }


    /**
     * Asks for page mCurrentPage of results for the keyword; the reply is handled in onSucceed.
     */
    private void search(String keyword) {
        Map<String, String> params = new FormEncodingBuilderEx()
                .add("page", String.valueOf(mCurrentPage))
                .add("pageSize", String.valueOf(Constant.PAGE_SIZE))
                .add("searchtype", String.valueOf(2))
                .add("keyword", keyword)
                .add("uid", getUid())
                .build();
        post(BuildConfig.URL_GLOBAL_SEARCH, params);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) {
        if(url.equals(BuildConfig.URL_GLOBAL_SEARCH)) {
            List<SearchResultModel> results = JSON.parseArray(resultModel.getData(), SearchResultModel.class);
            // Page 1 replaces the list and later pages append to it.
            if(mCurrentPage == 1) {
                mAdapter.setDatas(results);
            }else {
                mAdapter.addDatas(results);
            }
            // Only a pull-started request ends the pull indicator here. The mode change below
            // waits for the delay returned, which is 0 when no pull was active.
            long time = resetListMode();
            // A page shorter than PAGE_SIZE is the last one, so pull-up loading is turned off.
            if(results.size() < Constant.PAGE_SIZE) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }, time);
            }
        }
    }

    @Override
    public void onFailure(String url, ResultModel resultModel) {
        // A failed pull-up gives its page back, so the next pull-up asks for it again.
        if(mIsMore) {
            mCurrentPage--;
        }
        resetListMode();
        Toast.makeText(getActivity(), resultModel.getMsg(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(String url, Exception e) {
        if(mIsMore) {
            mCurrentPage--;
        }
        resetListMode();
        super.onError(url, e);
    }

    /**
     * Clears both pull flags and completes the list only when a pull started this request. A
     * search from setKeyword leaves things as they are and returns 0.
     */
    private long resetListMode() {
        long time = 0;
        if(mIsRefresh || mIsMore) {
            mIsRefresh = false;
            mIsMore = false;
            time = mListView.onRefreshComplete();
        }
        return time;
    }

    public void setKeyword(String keyword) {
        this.mKeyword = keyword;
        mCurrentPage = 1;
        // Turns pull-up back on in case the last keyword's short page turned it off.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        search(mKeyword);
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // A null keyword means no search has run yet. The flag ignores repeated pulls while a
        // refresh is still pending.
        if(mKeyword != null && !mIsRefresh) {
            mCurrentPage = 1;
            mIsRefresh = true;
            // Turns pull-up back on in case an earlier short page turned it off.
            mListView.setMode(PullToRefreshBase.Mode.BOTH);
            search(mKeyword);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

        // The page is counted up before the request is sent.
        if(mKeyword != null && !mIsMore) {
            mIsMore = true;
            mCurrentPage++ ;
            search(mKeyword);
        }
    }
}
