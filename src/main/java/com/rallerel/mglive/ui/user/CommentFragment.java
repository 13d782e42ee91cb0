/*
 * Shows the signed-in user's comment notifications in a pull-to-refresh list that loads 100 items
 * per request. onCreateView builds the list and starts a refresh, and the refresh callback sets
 * the page and posts the request. asyncExecute parses the reply into DynamicMessageData items, and
 * onSucceed either replaces the list (page 1) or appends to it (later pages). A page of fewer than
 * 100 items, or no items at all, turns paging off. Every page received is also collected in
 * cacheList, which onDestroy hands to CommentCacha together with the uid.
 */
package com.rallerel.mglive.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseFragment;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.user.DynamicMessageData;
import com.rallerel.mglive.ui.adapter.CommentListAdapter;
import com.rallerel.mglive.ui.discovery.DetailsActivity;
import com.rallerel.mglive.ui.live.StarDetailActivity;
import com.rallerel.mglive.utils.CommentCacha;
import com.rallerel.mglive.widget.loadingView.LoadingViewHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommentFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener, CommentListAdapter.OnClickListener {
    private static final String TAG = CommentFragment.class.getSimpleName();
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private View mContentView;
    private PullToRefreshListView mListView;
    private CommentListAdapter mAdapter;
    /**
     * Starts at 0 so that the first request asks for page 1, whether it comes from a pull-down
     * (sets 1) or a pull-up (0 + 1).
     */
    private int mCurrentPage = 0;
    /**
     * Page size sent to the server. It is also the threshold in onSucceed: a reply shorter than
     * this ends paging.
     */
    private int mCount = 100;
    private LoadingViewHelper mLoadingViewHelper;
    /**
     * Collects every non-null page received across pulls. Nothing here clears it, and onDestroy
     * passes it to CommentCacha.
     */
    private List<DynamicMessageData> cacheList=new ArrayList<>();
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CommentFragment.
     */
    public static CommentFragment newInstance(String param1, String param2) {
        CommentFragment fragment = new CommentFragment();
        // Arguments placed in the Bundle survive the fragment being re-created by the system.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CommentFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mContentView = inflater.inflate(R.layout.fragment_comment, container, false);
        initView(mContentView);
        initLoad();
        return mContentView;
    }

    void initView(View view) {
        mListView = (PullToRefreshListView) view.findViewById(R.id.messageListView);
        // Only the pull-up gesture is enabled, so each user pull goes to onPullUpToRefresh and
        // advances the page.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mListView.setOnRefreshListener(this);
        mAdapter = new CommentListAdapter(getContext());
        mAdapter.setOnClickListener(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // The helper wraps the list so that loading, empty and error views can take its place and
        // be restored later.
        mLoadingViewHelper = new LoadingViewHelper(mListView);
    }

    private void loadData() {
        Map<String, String> requestUserBody = new FormEncodingBuilderEx()
                .add("uid", getUid())
                .add("token", getToken())
                .add("page", String.valueOf(mCurrentPage))
                .add("pageSize", String.valueOf(mCount))
                .build();
        // The reply is picked out again by this URL in asyncExecute and onSucceed.
        post(BuildConfig.URL_DYNAMIC_GET_MESSAGE_LIST, requestUserBody);
    }

    @Override
    public void onError(String url, Exception e) {
        // Ends the refresh indicator so the list can be pulled again. The error view's retry
        // reloads the same mCurrentPage.
        mListView.onRefreshComplete();
        showErrorView();
        super.onError(url, e);
    }

    @Override
    public void onFailure(String url, ResultModel resultModel) {
        mListView.onRefreshComplete();
        showErrorView();
        super.onFailure(url, resultModel);
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) {
        // The check uses contains, so any URL holding this endpoint string is handled as the
        // message list. Other URLs go straight to super.
        if (url.contains(BuildConfig.URL_DYNAMIC_GET_MESSAGE_LIST)) {
            mLoadingViewHelper.restore();
            final long time = this.mListView.onRefreshComplete();
            // This cast relies on asyncExecute having parsed this URL's data into a
            // List<DynamicMessageData>.
            List<DynamicMessageData> list = (List<DynamicMessageData>) resultModel.getDataModel();
            if (mCurrentPage == 1) {
                List<DynamicMessageData> dateList;
                if (list != null) {
                    cacheList.addAll(list);
                    // A short first page, or a null one at 124, is passed with the uid to
                    // getMaxDynamicComment and its result is shown instead. A full page of 100 is
                    // shown as it is.
                    if (list.size()<100){
                        dateList=CommentCacha.getInstance().getMaxDynamicComment(list,getUid());
                    }else {
                        dateList=list;
                    }
                }else {
                    dateList=CommentCacha.getInstance().getMaxDynamicComment(list,getUid());
                }
                // This assumes getMaxDynamicComment returns a non-null list.
                if (dateList.size()==0) {
                    mLoadingViewHelper.showEmpty(R.string.empty_new_comment, R.drawable.empty_msg);
                }else {
                    mAdapter.setListMessage(dateList);
                }
                // The paging check below uses the list that is shown. For example, 30 fetched
                // items that become 120 shown items keep paging on (120 ≥ 100), while 30 shown
                // items turn it off.
                list=dateList;
            }else if (list != null) {
                cacheList.addAll(list);
                mAdapter.addListMessage(list);
            }
            // A short or missing page ends paging. The mode is switched off after the returned time
            // plus 500 ms (a time of 300 gives 800 ms), so the refresh can finish first. Nothing in
            // this class re-enables it.
            if (list == null || list.size()<mCount) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                }, time + 500);
            }
        }
        super.onSucceed(url, resultModel);
    }

    @Override
    public Object asyncExecute(String url, ResultModel resultModel) {
        if (url.contains(BuildConfig.URL_DYNAMIC_GET_MESSAGE_LIST)) {
            // Turns the reply's data string into a typed list, which matches the cast onSucceed
            // later applies to getDataModel.
            return JSON.parseObject(resultModel.getData(), new TypeReference<List<DynamicMessageData>>() {
            });
        } else {
            return super.asyncExecute(url, resultModel);
        }
    }

    private void showErrorView() {
        // The null check covers a call made before initView has created the helper.
        if (mLoadingViewHelper != null) {
            mLoadingViewHelper.showError(R.string.refresh, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
        }
    }

    private void initLoad() {
        // Shows the refresh indicator and starts the first request through the refresh listener
        // set in initView.
        mListView.setRefreshing();
    }

    //下拉刷新
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Page 1 makes onSucceed replace the adapter contents instead of appending to them.
        mCurrentPage = 1;
        loadData();
    }

    //上拉加载
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        mCurrentPage += 1;
        loadData();
    }

    //列表内容点击监听
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the parent's adapter. A null item is ignored, and nothing is opened
        // for it.
        DynamicMessageData messageData = (DynamicMessageData) parent.getAdapter().getItem(position);
        if (messageData != null) {
            Intent intent = new Intent(getContext(), DetailsActivity.class);
            intent.putExtra("dynamic_id", messageData.getDynamicId());
            // Passes the message poster's uid under the key StarDetailActivity also reads,
            // alongside the dynamic id.
            intent.putExtra("KEY_STAR_ID", messageData.getUid());
            startActivity(intent);
        }
    }

    //列表头像点击监听
    @Override
    public void onClickPhoto(DynamicMessageData messageData) {
        // Avatars of users with role 0 do not open a profile.
        if (messageData != null && messageData.getRole() != 0) {
            Intent intent = new Intent(getActivity(), StarDetailActivity.class);
            intent.putExtra("KEY_STAR_ID", messageData.getUid());
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        // Saves the collected pages before the base class tears down.
        CommentCacha.getInstance().saveDynamicComment(cacheList,getUid());
        super.onDestroy();

    }
}
