/*
 * Shows a paged list of stars filtered by tag, province, city and star sign picked in an embedded
 * select fragment, and lets the user follow a star from a row. A selection change from the
 * fragment resets paging to 1 and posts a search, and pulling up at the list end asks for the next
 * page until a short page stops it. Network replies come back through onSucceed, onFailure and
 * onError, which branch on the request URL. A follow is tracked in mFollowStarId, and its success
 * chains a star info request whose reply updates the matching visible row in place.
 */
package com.rallerel.mglive.ui.entertainer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActivity;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.Constant;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.StarModel;
import com.rallerel.mglive.ui.adapter.SearchAllStarAdapter;
import com.rallerel.mglive.ui.live.StarDetailActivity;
import com.rallerel.mglive.ui.live.search.SearchActivity;
import com.rallerel.mglive.ui.user.login.LoginActivity;
import com.rallerel.mglive.utils.L;
import com.rallerel.mglive.utils.StringUtil;
import com.rallerel.mglive.utils.Toast;
import com.rallerel.mglive.utils.UIUtil;
import com.rallerel.mglive.widget.PersonValueAnim;
import com.rallerel.mglive.widget.loadingView.LoadingViewHelper;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class AllStarActivity extends BaseActivity implements View.OnClickListener,
		AllStarSelectFragment.OnAllStarSelectListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, SearchAllStarAdapter.OnClickListener {

	private LinearLayout mBack;
	private LinearLayout mSearch;

	private AllStarSelectFragment mSelectFragment;

	private PullToRefreshListView mSearchList;
	private SearchAllStarAdapter mSearchAdapter;
	/**
	 * Page sent with the search: 1 replaces the adapter data, above 1 appends, and -1 marks that
	 * the last page arrived so onPullUpToRefresh stops asking.
	 */
	private int mPage = 1;

	private PersonValueAnim mPersonValueAnim;
	/**
	 * Uid of the star whose follow request is pending, or null when none is; onClickAtten starts a
	 * follow only while this is null.
	 */
	private String mFollowStarId = null;
	private LoadingViewHelper mLoadingViewHelper;

	/**
	 * The four filter values are copied from the select fragment in onSelectChange and read by
	 * loadData.
	 */
	private String mTag;
	private String mProvince;
	private String mCity;
	private String mXz;

	public static final String KEY_TAG = "KEY_TAG";

	/**
	 * Tag from the starting intent under KEY_TAG, passed to the select fragment through initData.
	 */
	private String mDefaultTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		mDefaultTag = getIntent().getStringExtra(KEY_TAG);
		setContentView(R.layout.activity_all_star);

		initUI();
		// loadData is not called here; the first search starts from onSelectChange, and the
		// loading view stays until a reply arrives.
		mLoadingViewHelper.showLoading();
	}

	private void initUI() {
		mBack = (LinearLayout) findViewById(R.id.ll_back);
		mBack.setOnClickListener(this);
		mSearch = (LinearLayout) findViewById(R.id.ll_search);
		mSearch.setOnClickListener(this);

		mSelectFragment = (AllStarSelectFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_all_star_select);
		mSelectFragment.setListener(this);
		mSelectFragment.initData(mDefaultTag);

		mSearchList = (PullToRefreshListView) findViewById(R.id.ptr_list_view_star);
		mSearchAdapter = new SearchAllStarAdapter(this);
		mSearchList.setAdapter(mSearchAdapter);
		// Only pulling from the end is enabled, so pulling only loads further pages;
		// onPullDownToRefresh does nothing.
		mSearchList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mSearchAdapter.setClickListener(this);
		mSearchList.setOnItemClickListener(this);
		mSearchList.setOnRefreshListener(this);

		mPersonValueAnim = new PersonValueAnim(getContext(), (ViewGroup) UIUtil.getRootView(this));
		// The helper wraps the list, so its loading, empty and error views take the list's place;
		// onCreate needs it set before calling showLoading.
		mLoadingViewHelper = new LoadingViewHelper(mSearchList);
	}

	private void loadData() {
		FormEncodingBuilderEx builder = new FormEncodingBuilderEx();
		builder.add("uid", getUid());
		builder.add("page", "" + mPage);
		builder.add("pageSize", Constant.PAGE_SIZE.toString());
		builder.add("token", getToken());

		// Each filter is sent only when it is non-empty and differs from both fixed labels
		// compared against, so a tag equal to either label leaves tagName out of the request.
		if (!StringUtil.isNullorEmpty(mTag) && !"标签".equals(mTag) && !"全部".equals(mTag)) {
			builder.add("tagName", mTag);
			L.d(TAG, "搜索条件标签=" + mTag);
		}

		if (!StringUtil.isNullorEmpty(mProvince) && !"地区".equals(mProvince)
				&& !"全部".equals(mProvince)) {
			builder.add("province", mProvince);
			L.d(TAG, "搜索条件省=" + mProvince);
		}

		if (!StringUtil.isNullorEmpty(mCity) && !"地区".equals(mCity) && !"全部".equals(mCity)) {
			builder.add("city", mCity);
			L.d(TAG, "搜索条件市=" + mCity);
		}

		if (!StringUtil.isNullorEmpty(mXz) && !"星座".equals(mXz) && !"全部".equals(mXz)) {
			builder.add("xingzuo", mXz);
			L.d(TAG, "搜索条件星座=" + mXz);
		}

		L.d(TAG, "标签=" + mTag);
		L.d(TAG, "省份=" + mProvince);
		L.d(TAG, "市区=" + mCity);
		L.d(TAG, "星座=" + mXz);

		post(BuildConfig.URL_SEARCH_TAG_ARTIST, builder.build());
	}

	@Override
	public void onSucceed(String url, ResultModel resultModel) throws JSONException {
		if (BuildConfig.URL_SEARCH_TAG_ARTIST.equals(url)) {
			List<StarModel> starModels = JSON.parseArray(resultModel.getData(),
					StarModel.class);
			// Page 1 clears the loading view and either shows the empty view when nothing came
			// back or replaces the adapter data; later pages append.
			if (mPage == 1) {
				mLoadingViewHelper.restore();
				if (starModels == null || starModels.size() == 0) {
					mLoadingViewHelper.showEmpty(R.string.empty_search, R.drawable.empty_live_dynamic);
				} else {
					mSearchAdapter.setStarModelData(starModels);
				}
			} else if (mPage > 1) {
				mSearchAdapter.addStarModelData(starModels);
			}

			mSearchAdapter.notifyDataSetChanged();
			long time = mSearchList.onRefreshComplete();
			// A page shorter than PAGE_SIZE, or none, means no more results: with a page size of
			// 20, a page of 7 rows sets mPage to -1, and pulling is turned off after the time
			// returned by onRefreshComplete plus 500 ms.
			if (starModels == null || starModels.size() < Constant.PAGE_SIZE) {
				mPage = -1;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mSearchList.setMode(PullToRefreshBase.Mode.DISABLED);
					}
				}, 500 + time);
			}
		} else if (BuildConfig.URL_ADD_FOLLOW.equals(url)) {
			// Follow success posts a star info request for the same uid to fetch fresh counts,
			// then clears mFollowStarId so another follow can start.
			if (mFollowStarId != null) {
				Map<String, String> param = new FormEncodingBuilderEx().add("uid", mFollowStarId)
						.build();
				post(BuildConfig.URL_STAR_INFO, param);
				mFollowStarId = null;
			}
		} else if (BuildConfig.URL_STAR_INFO.equals(url)) {

			StarModel star = JSON.parseObject(resultModel.getData(), StarModel.class);
			// Only rows now on screen are checked: a row matches when its star_tag holds a
			// StarModel with the same uid and its view tag is a ViewHold; its hots and fans text
			// is rewritten, the model is marked followed, and the loop stops.
			ListView listView = mSearchList.getRefreshableView();
			for (int i = 0; i < listView.getChildCount(); i++) {
				View itemView = listView.getChildAt(i);
				Object starTagObj = itemView.getTag(R.id.star_tag);
				Object viewHoldeObj = itemView.getTag();
				if (starTagObj != null && starTagObj instanceof StarModel && viewHoldeObj != null
						&& viewHoldeObj instanceof SearchAllStarAdapter.ViewHold) {
					StarModel tagStar = (StarModel) starTagObj;
					if (tagStar.getUid().equals(star.getUid())) {
						SearchAllStarAdapter.ViewHold viewHold = (SearchAllStarAdapter.ViewHold) viewHoldeObj;
						viewHold.hotsFans.setText("人气:" + star.getHots() + "    粉丝:"
								+ star.getFans());
						tagStar.setIsfans(Boolean.TRUE.toString());
						break;
					}
				}
			}
		}
		// The base handler runs after the URL-specific handling for every reply.
		super.onSucceed(url, resultModel);
	}

	@Override
	public void onFailure(String url, ResultModel resultModel) {
		if (BuildConfig.URL_SEARCH_TAG_ARTIST.equals(url)) {
			mSearchList.onRefreshComplete();
			// The retry button calls loadData again with the current mPage and filters.
			showErrorView();
		} else if (BuildConfig.URL_ADD_FOLLOW.equals(url)) {
			// Clearing the pending follow lets the user tap follow again after a failed request.
			mFollowStarId = null;
		}

		super.onFailure(url, resultModel);
	}

	@Override
	public void onError(String url, Exception e) {
		if (BuildConfig.URL_SEARCH_TAG_ARTIST.equals(url)) {
			mSearchList.onRefreshComplete();
			showErrorView();
		} else if (BuildConfig.URL_ADD_FOLLOW.equals(url)) {
			mFollowStarId = null;
		}
		super.onError(url, e);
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

	/**
	 * Error view for the fragment's tag load: retry shows loading and asks the fragment to reload
	 * hot tags instead of searching.
	 */
	private void showLoadTagErrorView() {
		if (mLoadingViewHelper != null) {
			mLoadingViewHelper.showError(R.string.refresh, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mLoadingViewHelper.showLoading();
					mSelectFragment.loadHotTags();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.ll_search:
			navigate(SearchActivity.class);
			break;
		}
	}

	@Override
	public void onSelectChange() {
		mTag = mSelectFragment.getSelectTag();
		mProvince = mSelectFragment.getSelectProvince();
		mCity = mSelectFragment.getSelectCity();
		mXz = mSelectFragment.getSelectXz();

		// A new filter always restarts at page 1 and turns pulling back on in case a previous last
		// page turned it off.
		mPage = 1;
		if (mSearchList.getMode() != PullToRefreshBase.Mode.PULL_FROM_END) {
			mSearchList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		}
		loadData();
	}

	@Override
	public void onLoadSuccess() {

	}

	@Override
	public void onLoadError() {
		mLoadingViewHelper.restore();
		showLoadTagErrorView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only clicks the adapter treats as item clicks open the detail screen, with the star read
		// from the list's adapter at that position.
		if (mSearchAdapter.isClickItem(view)) {
			StarModel star = (StarModel) parent.getAdapter().getItem(position);
			Intent intent = new Intent(this, StarDetailActivity.class);
			intent.putExtra("KEY_STAR_ID", star.getUid());
			startActivity(intent);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// While mPage is -1 no request is made, so extra pulls after the last page do nothing.
		if (mPage > 0) {
			mPage++;
			loadData();
		}
	}

	@Override
	public boolean onClickAtten(StarModel star, View view) {
		// Returns what post reports for the follow request, or false when none is sent: not logged
		// in opens login, a pending follow ignores the tap, and following yourself shows a toast.
		boolean isRequesting = false;
		if (!isLogin()) {
			navigate(LoginActivity.class);
		} else {
			// 只允许同时进行一次请求
			if (mFollowStarId == null) {
				if (!getUid().equals(star.getUid())) {
					mPersonValueAnim.startPersonValueAnim(view);
					mFollowStarId = star.getUid();
					Map<String, String> param = new FormEncodingBuilderEx().add("uid", getUid())
							.add("token", getToken()).add("followid", star.getUid()).build();

					isRequesting = post(BuildConfig.URL_ADD_FOLLOW, param);
				} else {
					Toast.makeText(getContext(), "您不能粉自己哦", Toast.LENGTH_SHORT).show();
				}
			}
		}
		return isRequesting;
	}

	@Override
	public void onClickPhoto(StarModel starModel) {
		// A photo tap opens the same detail screen as a row click.
		Intent intent = new Intent(this, StarDetailActivity.class);
		intent.putExtra("KEY_STAR_ID", starModel.getUid());
		startActivity(intent);
	}
}
