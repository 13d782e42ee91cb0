/*
 * Shows the signed-in user's fans in a pull-to-refresh list that is loaded one page at a time from
 * URL_GET_FANS, and lets the user follow a fan or open that fan's detail screen. mPage holds the
 * page to request next, and -1 means the last page has arrived. Each reply comes back through
 * onSucceed, onFailure or onError, which branch on the action URL. mFollowStarId lets only one
 * follow request run at a time. A follow or error callback clears it. mLoadingViewHelper covers
 * the list with loading, empty or error views.
 */
package com.rallerel.mglive.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActionActivity;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.Constant;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.user.MyFansData;
import com.rallerel.mglive.ui.adapter.MyFansListViewAdapter;
import com.rallerel.mglive.ui.live.StarDetailActivity;
import com.rallerel.mglive.ui.user.login.LoginActivity;
import com.rallerel.mglive.utils.L;
import com.rallerel.mglive.utils.Toast;
import com.rallerel.mglive.utils.UIUtil;
import com.rallerel.mglive.widget.PersonValueAnim;
import com.rallerel.mglive.widget.PullToRefreshListViewEx;
import com.rallerel.mglive.widget.loadingView.LoadingViewHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class MyFansActivity extends BaseActionActivity
        implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener, MyFansListViewAdapter.OnClickListener {

    public static final String KEY_FANS_NUM = "KEY_FANS_NUM";

    // 新粉丝数
    public static final String KEY_NEW_FANS_NUM = "KEY_NEW_FANS_NUM";

    // 粉丝列表
    private PullToRefreshListViewEx mFansList;

    // 我的粉丝适配器
    private MyFansListViewAdapter mFansAdapter;

    // 加载当前页
    private int mPage = 1;

    // 关注明星
    private String mFollowStarId = null;

    // 个性化动画类
    private PersonValueAnim mPersonValueAnim;

    // 新粉丝数
    private int mNewFansNum = 0;

    private LoadingViewHelper mLoadingViewHelper;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The count goes in the title only when it is positive; for example 12 gives "<title>
        // (12)", and 0 or a missing extra gives the plain title.
        int fansNum = getIntent().getIntExtra(KEY_FANS_NUM, 0);
        mNewFansNum = getIntent().getIntExtra(KEY_NEW_FANS_NUM, 0);
        if (fansNum > 0) {
            setTitle(getString(R.string.title_my_fans)+" ("+fansNum+")");
        } else {
            setTitle(R.string.title_my_fans);
        }

        setContentView(R.layout.activity_my_fans);

        // initUI creates mLoadingViewHelper, so it must run before the showLoading call below.
        initUI();
        loadData();

        mLoadingViewHelper.showLoading();
    }

    private void initUI(){

        mFansList = (PullToRefreshListViewEx)findViewById(R.id.lv_my_fans);
        // mNewFansNum was read from the intent in onCreate before initUI runs, so the adapter
        // receives the real value.
        mFansAdapter = new MyFansListViewAdapter(this,mNewFansNum);
        mFansAdapter.setClickListener(this);
        mFansList.setAdapter(mFansAdapter);
        // BOTH turns on pull-down, which reloads page 1, and pull-up, which loads the next page.
        mFansList.setMode(PullToRefreshBase.Mode.BOTH);
        mFansList.setOnRefreshListener(this);
        mFansList.setOnItemClickListener(this);

        mPersonValueAnim = new PersonValueAnim(getContext(),
                (ViewGroup) UIUtil.getRootView(this));

        mLoadingViewHelper = new LoadingViewHelper(mFansList);
    }

    private void loadData() {
        // After a short page sets mPage to -1, no request is sent, and this includes retries from
        // the error view.
        if (mPage >= 1) {
            L.d("我的粉丝page", "" + mPage);
            Map<String, String> params = new FormEncodingBuilderEx()
                    .add("uid", getUid())
                    .add("token", getToken())
                    .add("page", "" + mPage)
                    .add("pageSize", Constant.PAGE_SIZE.toString())
                    .build();
            post(BuildConfig.URL_GET_FANS, params);
        }
    }

    @Override
    public boolean onClickAtten(MyFansData data, View view) {
        // Returns true only when a follow request was actually posted. Returns false when the user
        // is sent to login, when a follow is still pending, or when the user taps themself.
        boolean bOK = false;
        if (!isLogin()) {
            navigate(LoginActivity.class);
        } else {
            // A non-null id means a follow request is still waiting for its reply, so further taps
            // do nothing until a callback resets it.
            if (mFollowStarId == null) {
                if (!getUid().equals(data.getUid())) {
                    // The animation starts before the request is sent, whatever the server
                    // replies.
                    mPersonValueAnim.startPersonValueAnim(view);
                    mFollowStarId = data.getUid();
                    Map<String, String> params = new FormEncodingBuilderEx()
                            .add("uid", getUid())
                            .add("token", getToken())
                            .add("followid", data.getUid())
                            .build();
                    bOK = post(BuildConfig.URL_ADD_FOLLOW, params);
                } else {
                    Toast.makeText(getContext(), "您不能粉自己哦", Toast.LENGTH_SHORT).show();
                }
            }
        }
        return bOK;
    }

    @Override
    public void onClickPhoto(MyFansData data) {
        Intent intent = new Intent(this, StarDetailActivity.class);
        intent.putExtra("KEY_STAR_ID", data.getUid());
        startActivity(intent);
    }

    @Override
    public void onSucceed(String action, ResultModel resultModel) throws JSONException {
        if (BuildConfig.URL_GET_FANS.equals(action)) {
            mLoadingViewHelper.restore();
            List<MyFansData> myFansDatas = JSON
                    .parseArray(resultModel.getData(), MyFansData.class);
            // A reply without data is an empty page.
            if (myFansDatas == null) {
                myFansDatas = new ArrayList<>();
            }
            // Page 1 replaces the list, or shows the empty view when nothing came back. Later
            // pages are appended to what is already shown.
            if (mPage == 1) {
                mLoadingViewHelper.restore();
                if (myFansDatas != null && myFansDatas.size() != 0) {
                    mFansAdapter.setFansData(myFansDatas);
                }else{
                    mLoadingViewHelper.showEmpty(R.string.empty_fans,R.drawable.empty_live_dynamic);
                }
            } else if (mPage > 1) {
                mFansAdapter.addFansData(myFansDatas);
            }

            L.d("我的关注结果", ""+myFansDatas.size());
            mFansAdapter.notifyDataSetChanged();
            // The time returned here sets the delay before the pull-up mode is removed.
            long nTime = mFansList.onRefreshComplete();

            // A page shorter than PAGE_SIZE means the end of the list. For example, if PAGE_SIZE
            // were 20, a reply of 7 fans sets mPage to -1 and pull-up is switched off nTime + 500
            // ms later.
            if (myFansDatas.size() < Constant.PAGE_SIZE) {
                //如果这一页返回的数量不足一页，把上拉操作去掉
                mPage = -1;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mFansList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }, nTime + 500);
            }
        } else if (BuildConfig.URL_ADD_FOLLOW.equals(action)) {
            // The follow request has finished, so tapping follow works again.
            mFollowStarId = null;
        }
        super.onSucceed(action, resultModel);
    }

    @Override
    public void onError(String action, Exception error) {
        // A failed list request stops the refresh indicator and shows an error view whose button
        // asks for the same page again.
        if (BuildConfig.URL_GET_FANS.equals(action)) {
            mFansList.onRefreshComplete();
            showErrorView();
        } else if (BuildConfig.URL_ADD_FOLLOW.equals(action)) {
            mFollowStarId = null;
        }
        super.onError(action, error);
    }

    @Override
    public void onFailure(String action, ResultModel resultModel) {
        if (BuildConfig.URL_GET_FANS.equals(action)) {
            mFansList.onRefreshComplete();
            showErrorView();
        } else if (BuildConfig.URL_ADD_FOLLOW.equals(action)) {
            mFollowStarId = null;
        }
        super.onFailure(action, resultModel);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The adapter decides whether this tap counts as a tap on the item. Taps it rejects open
        // nothing.
        if (mFansAdapter.isClickItem(view)) {
            // The item is read through the parent's adapter, so the position is matched against
            // the same adapter that reported it.
            MyFansData info = (MyFansData) parent.getAdapter().getItem(position);
            Intent intent = new Intent(this, StarDetailActivity.class);
            intent.putExtra("KEY_STAR_ID", info.getUid());
            startActivity(intent);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down starts again from page 1 and restores BOTH, which undoes the PULL_FROM_START
        // set after the last page.
        mPage = 1;
        mFansList.setMode(PullToRefreshBase.Mode.BOTH);
        loadData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // mPage is -1 once the last page has arrived, so pull-up stops requesting.
        if (mPage > 0) {
            mPage++;
            loadData();
        }
    }

    private void showErrorView() {
        if (mLoadingViewHelper != null) {
            mLoadingViewHelper.showError(R.string.refresh, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
        }
    }
}
