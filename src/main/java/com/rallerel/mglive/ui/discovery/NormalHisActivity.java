/*
 * Shows the locally stored viewing history over a blurred background image. onCreate reads a
 * background image URL from MaxDataManager, builds the bar, list and loading helper in initUI,
 * then loadData parses the stored JSON into mListData, feeds NormalHisAdapter, and switches
 * between the empty view and the list while putting the entry count in the title. The bar's clear
 * button blanks the stored JSON and reloads. Item and photo taps open StarDetailActivity, and the
 * follow button posts a follow request guarded by mFollowStarId. The network callbacks reset that
 * guard and handle paged fan results against mPage.
 */
package com.rallerel.mglive.ui.discovery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActivity;
import com.rallerel.mglive.common.BaseBar;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.Constant;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.discovery.WatchMMData;
import com.rallerel.mglive.ui.adapter.NormalHisAdapter;
import com.rallerel.mglive.ui.live.StarDetailActivity;
import com.rallerel.mglive.ui.user.login.LoginActivity;
import com.rallerel.mglive.utils.FastBlur;
import com.rallerel.mglive.utils.L;
import com.rallerel.mglive.utils.StringUtil;
import com.rallerel.mglive.utils.Toast;
import com.rallerel.mglive.utils.UIUtil;
import com.rallerel.mglive.widget.PersonValueAnim;
import com.rallerel.mglive.widget.PullToRefreshListViewEx;
import com.rallerel.mglive.widget.loadingView.LoadingViewHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class NormalHisActivity extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener,
        NormalHisAdapter.OnClickListener {

    /**
     * MaxDataManager key whose string value is an image URL; updateBg blurs it into the page
     * background.
     */
    public static final String NOAML_HIS_BG_KEY = "NOAML_HIS_BG_KEY";
    /**
     * MaxDataManager key whose string value is a JSON array of WatchMMData; an empty string means
     * no history.
     */
    public static final String NOAML_HIS_LOCAL_KEY = "NOAML_HIS_LOCAL_KEY";

    private NormalHisAdapter mHisAdapter;
    private PullToRefreshListViewEx mHisList;
    /**
     * Page counter: 1 for the first page, raised by pull-up, and set to -1 once a short page
     * arrives so onPullUpToRefresh stops loading.
     */
    private int mPage = 1;
    private PersonValueAnim mPersonValueAnim;
    /**
     * Holds the uid of a follow request in flight; while it is non-null, further follow taps are
     * ignored until onSucceed, onError or onFailure resets it.
     */
    private String mFollowStarId = null;
    private LoadingViewHelper mLoadingViewHelper;

    private ImageView mBlurBg;
    private BaseBar mBar;
    /**
     * A single list that is cleared and refilled from storage on every loadData call.
     */
    private List<WatchMMData> mListData = new ArrayList<WatchMMData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On KitKat and later the status bar is translucent, so content is drawn under it; initUI
        // offsets the bar by the status bar height to compensate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_normal_his);

        mBlurBg = (ImageView) findViewById(R.id.iv_blur_bg);
        String img = MaxDataManager.getString(getContext(), NOAML_HIS_BG_KEY);
        // A null or empty stored URL falls back to the bundled background drawable, and no image
        // is loaded.
        if (StringUtil.isNullorEmpty(img)) {
            mBlurBg.setImageResource(R.drawable.max_10_normal_bg);
        } else {
            updateBg(img);
        }

        // initUI has to run before loadData, because loadData uses mLoadingViewHelper, mHisAdapter
        // and mBar, which initUI creates.
        initUI();

        mLoadingViewHelper.showLoading();
        loadData();
    }

    private void initUI() {
        mBar = (BaseBar) findViewById(R.id.squ_bar);
        mBar.mTitle.setText("历史记录");
        RelativeLayout.LayoutParams mBarLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, getResources()
                .getDimensionPixelSize(R.dimen.height_44dp));
        mBarLP.topMargin = Constant.getStatusBarHeight(getContext());
        mBar.mShareIcon.setVisibility(View.GONE);
        mBar.setLayoutParams(mBarLP);

        // The clear button is built in code and added to the bar, right-aligned and vertically
        // centred; tapping it runs clearLocal.
        TextView mBtnTxt = new TextView(getContext());
        mBtnTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constant.toPix(34));
        mBtnTxt.setTextColor(Color.WHITE);
        mBtnTxt.setText("清空");
        FrameLayout.LayoutParams mBtnTxtLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mBtnTxtLP.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        mBtnTxtLP.rightMargin = Constant.toPix(30);
        mBtnTxt.setLayoutParams(mBtnTxtLP);
        mBar.addView(mBtnTxt);
        mBtnTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearLocal();
            }
        });

        mHisList = (PullToRefreshListViewEx) findViewById(R.id.lv_my_fans);
        mHisAdapter = new NormalHisAdapter(this);
        mHisAdapter.setClickListener(this);
        mHisList.setAdapter(mHisAdapter);
        // Pull gestures start disabled; only onPullDownToRefresh and the delayed runnable in
        // onSucceed change the mode.
        mHisList.setMode(PullToRefreshBase.Mode.DISABLED);
        mHisList.setOnRefreshListener(this);
        mHisList.setOnItemClickListener(this);

        mPersonValueAnim = new PersonValueAnim(getContext(),
                (ViewGroup) UIUtil.getRootView(this));

        mLoadingViewHelper = new LoadingViewHelper(mHisList);
    }

    private void updateBg(String img) {
        if (!StringUtil.isNullorEmpty(img)) {
            // Glide delivers a Bitmap, which is blurred with FastBlur before it is set on mBlurBg,
            // so the page shows only a blurred copy of the image.
            Glide.with(this).load(img).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap overlay, GlideAnimation<? super Bitmap> animation) {
                    Bitmap bitmap = FastBlur.blur(overlay);
                    mBlurBg.setImageDrawable(new BitmapDrawable(bitmap));
                }
            });
        }
    }

    private void clearLocal() {
        // Writing an empty string makes loadLocalData skip parsing, so the reload leaves mListData
        // empty, shows the empty view and resets the title.
        MaxDataManager.putString(getContext(), NOAML_HIS_LOCAL_KEY, "");
        loadData();
    }

    private void loadData(){
        loadLocalData();
        // restore clears any previous loading, empty or error state before one of the two outcomes
        // is chosen.
        mLoadingViewHelper.restore();
        if (null == mListData || mListData.size() == 0) {
            mLoadingViewHelper.showEmpty(R.string.empty_normalhis,
                    R.drawable.empty_live_dynamic);
        } else {
            mHisAdapter.setFansData(mListData);
            mHisAdapter.notifyDataSetChanged();
        }
        // The title carries the entry count, so three stored entries give the history title
        // followed by "(3)"; with none it goes back to the plain title.
        if(mListData.size() > 0){
            mBar.mTitle.setText("历史记录("+mListData.size()+")");
        }
        else {
            mBar.mTitle.setText("历史记录");
        }
    }

    private void loadLocalData() {
        if (mListData == null) {
            mListData = new ArrayList<WatchMMData>();
        }
        // Clearing first keeps repeated loads from duplicating entries.
        mListData.clear();
        String localjson = MaxDataManager.getString(getContext(), NOAML_HIS_LOCAL_KEY);
        if (!StringUtil.isNullorEmpty(localjson)) {
            List<WatchMMData> array = JSON.parseArray(localjson, WatchMMData.class);
            // A null or empty parse result leaves the list empty.
            if (array != null && array.size() > 0) {
                mListData.addAll(array);
            }
        }
    }

    @Override
    public boolean onClickAtten(WatchMMData fansData, View view) {
        boolean post = false;
        if (!isLogin()) {
            navigate(LoginActivity.class);
        } else if (mFollowStarId == null) {
            if (!getUid().equals(fansData.getUid())) {
                // The value animation plays and the guard is set before the request goes out, so a
                // second tap during the request is blocked.
                mPersonValueAnim.startPersonValueAnim(view);
                mFollowStarId = fansData.getUid();
                Map<String, String> param = new FormEncodingBuilderEx()
                        .add("uid", getUid())
                        .add("token", getToken())
                        .add("followid", fansData.getUid()).build();
                post = post(BuildConfig.URL_ADD_FOLLOW, param);
            } else {
                Toast.makeText(getContext(), "您不能粉自己哦", Toast.LENGTH_SHORT)
                        .show();
            }
        }
        return post;
    }

    @Override
    public void onClickPhoto(WatchMMData fansData) {
        Intent intent = new Intent(this, StarDetailActivity.class);
        intent.putExtra("KEY_STAR_ID", fansData.getUid());
        startActivity(intent);
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel)
            throws JSONException {
        // Fan-list results: page 1 replaces the adapter data or shows the empty view, and later
        // pages append to it.
        if (BuildConfig.URL_GET_FANS.equals(url)) {
            mLoadingViewHelper.restore();
            List<WatchMMData> fansDatas = JSON.parseArray(resultModel.getData(),
                    WatchMMData.class);
            if (mPage == 1) {
                mLoadingViewHelper.restore();
                if (null == fansDatas || fansDatas.size() == 0) {
                    mLoadingViewHelper.showEmpty(R.string.empty_fans,
                            R.drawable.empty_live_dynamic);
                } else {
                    mHisAdapter.setFansData(fansDatas);
                }
            } else if (mPage > 1) {
                mHisAdapter.addFansData(fansDatas);
            }
            L.d("我的关注结果", fansDatas.size() + "");
            mHisAdapter.notifyDataSetChanged();
            final long time = mHisList.onRefreshComplete();
            // A page with fewer than Constant.PAGE_SIZE items is taken as the last page. mPage
            // becomes -1, and once the refresh-complete animation time plus 500 ms has passed, the
            // mode is set to pull-from-start only, which removes pull-up.
            if (fansDatas.size() < Constant.PAGE_SIZE) {
                mPage = -1;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mHisList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }, time + 500);
            }
        } else if (BuildConfig.URL_ADD_FOLLOW.equals(url)) {
            // Clears the in-flight guard so the next follow tap is accepted.
            mFollowStarId = null;
        }
        // The base class handles the result after this class's own handling.
        super.onSucceed(url, resultModel);
    }

    @Override
    public void onError(String url, Exception e) {
        if (BuildConfig.URL_GET_FANS.equals(url)) {
            // Ends the refresh indicator before showing the retry view; the follow branch only
            // clears the guard so follow can be tapped again.
            mHisList.onRefreshComplete();
            showErrorView();
        } else if (BuildConfig.URL_ADD_FOLLOW.equals(url)) {
            mFollowStarId = null;
        }
        super.onError(url, e);
    }

    @Override
    public void onFailure(String url, ResultModel resultModel) {
        if (BuildConfig.URL_GET_FANS.equals(url)) {
            mHisList.onRefreshComplete();
            showErrorView();
        } else if (BuildConfig.URL_ADD_FOLLOW.equals(url)) {
            mFollowStarId = null;
        }
        super.onFailure(url, resultModel);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Only taps that the adapter recognises as item taps open the detail screen; the item is
        // looked up through the list's own adapter, which is the one the position refers to.
        if (mHisAdapter.isClickItem(view)) {
            WatchMMData fansData = (WatchMMData) parent.getAdapter().getItem(
                    position);
            Intent intent = new Intent(this, StarDetailActivity.class);
            intent.putExtra("KEY_STAR_ID", fansData.getUid());
            startActivity(intent);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down restarts from page 1 and turns on both pull directions before reloading.
        mPage = 1;
        mHisList.setMode(PullToRefreshBase.Mode.BOTH);
        loadData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // A negative mPage marks the last page as reached, so pull-up does nothing.
        if (mPage > 0) {
            mPage++;
            loadData();
        }
    }

    private void showErrorView() {
        // The retry button in the error view calls loadData again.
        if (mLoadingViewHelper != null) {
            mLoadingViewHelper.showError(R.string.refresh,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadData();
                        }
                    });
        }
    }
}
