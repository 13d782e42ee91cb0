/*
 * Hosts a ListView of DynamicData posts in a SwipeRefreshLayout and pages through URL_MY_DYNAMIC
 * using the owning fragment's post. The fragment must pass that URL's answers on to onSucceed,
 * onFailure and onError. mPage, mHasMore and mLoading together decide what to ask for next: a
 * refresh asks for page 1 and replaces the list, and a scroll to the end asks for the next page
 * and appends it. Tapping a row opens DetailsActivity for a result, with the post in the intent.
 */
package com.rallerel.mglive.ui.discovery;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseFragment;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.Constant;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.discovery.DynamicData;
import com.rallerel.mglive.utils.GlideRoundTransform;
import com.rallerel.mglive.utils.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The square's feed: the posts of URL_MY_DYNAMIC, a page at a time (pull down reloads, scrolling to
 * the end asks the next page while the last one was full). A tap opens the post. The requests go
 * through the owning fragment, which hands the answers back here.
 */
public class DynamicLayout extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	/** Request code of the post detail opened from the feed. */
	public static final int REQUEST_DETAIL = 20;

	private final Activity mActivity;
	private final BaseFragment mFragment;
	private final SwipeRefreshLayout mRefresh;
	private final ListView mList;
	private final FeedAdapter mAdapter = new FeedAdapter();
	private final List<DynamicData> mData = new ArrayList<DynamicData>();
	/**
	 * The page of the request sent last; onSucceed reads it to choose between replacing and
	 * appending.
	 */
	private int mPage = 1;
	/**
	 * Turns false once a page comes back shorter than Constant.PAGE_SIZE, which stops scroll loads
	 * until a full first page after a refresh sets it again.
	 */
	private boolean mHasMore = true;
	/**
	 * True while a request is out, so scroll events, which arrive many times per fling, send only
	 * one request.
	 */
	private boolean mLoading;

	public DynamicLayout(Activity activity, BaseFragment fragment, boolean loadNow) {
		super(activity);
		mActivity = activity;
		mFragment = fragment;
		mRefresh = new SwipeRefreshLayout(activity);
		mList = new ListView(activity);
		mList.setDivider(null);
		mList.setAdapter(mAdapter);
		mList.setOnScrollListener(this);
		mList.setOnItemClickListener(this);
		mRefresh.addView(mList);
		mRefresh.setOnRefreshListener(this);
		addView(mRefresh, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if (loadNow) {
			refresh();
		}
	}

	/** Reloads from the first page. */
	public void refresh() {
		// Clearing the flag first lets a pull-down go out even while a page load is pending.
		mLoading = false;
		load(1);
	}

	/** True while the page asked for is the first one: an empty answer means no posts at all. */
	public boolean isLoadingFirstPage() {
		return mPage == 1;
	}

	public int getCount() {
		return mData.size();
	}

	private void load(int page) {
		if (mLoading) {
			return;
		}
		mPage = page;
		Map<String, String> param = new FormEncodingBuilderEx()
				.add("uid", mFragment.getUid())
				.add("token", mFragment.getToken())
				.add("page", page + "")
				.add("pageSize", Constant.PAGE_SIZE + "")
				.build();
		// The flag takes the return value of post, so a false return leaves loading open to the
		// next scroll or refresh.
		mLoading = mFragment.post(BuildConfig.URL_MY_DYNAMIC, param);
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	public void onSucceed(String url, ResultModel resultModel) {
		// Matched with contains, so the fragment can pass every answer here and only this URL's
		// answers are used.
		if (url.contains(BuildConfig.URL_MY_DYNAMIC)) {
			mLoading = false;
			mRefresh.setRefreshing(false);
			List<DynamicData> list = null;
			try {
				list = JSON.parseArray(resultModel.getData(), DynamicData.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// An unparsable or null answer counts as an empty page: a first page then clears the
			// list, and mHasMore turns off.
			if (list == null) {
				list = new ArrayList<DynamicData>();
			}
			if (mPage == 1) {
				mData.clear();
			}
			mData.addAll(list);
			// A page of exactly PAGE_SIZE posts allows another request; a page one post short ends
			// paging.
			mHasMore = list.size() >= Constant.PAGE_SIZE;
			mAdapter.notifyDataSetChanged();
		}
	}

	public void onFailure(String url, ResultModel resultModel) {
		if (url.contains(BuildConfig.URL_MY_DYNAMIC)) {
			mLoading = false;
			mRefresh.setRefreshing(false);
			// Failure and error both stop the spinner and clear mLoading so that loading can be
			// tried again; only a failure carries a message to show.
			Toast.makeText(mActivity, resultModel.getMsg(), Toast.LENGTH_SHORT).show();
		}
	}

	public void onError(String url, Exception e) {
		if (url.contains(BuildConfig.URL_MY_DYNAMIC)) {
			mLoading = false;
			mRefresh.setRefreshing(false);
		}
	}

	public void onPause() {
		mRefresh.setRefreshing(false);
	}

	public void onDestroy() {
		// Detaching the scroll listener keeps onScroll from sending page requests after teardown.
		mList.setOnScrollListener(null);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The last row is in sight: the next page, if the last one was full.
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && mHasMore && !mLoading) {
			// totalItemCount > 0 keeps an empty list, where the first and last rows coincide, from
			// asking for page 2.
			load(mPage + 1);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(mActivity, DetailsActivity.class);
		// The list has no headers, so a row's position indexes mData directly.
		intent.putExtra("dynamicdata", mData.get(position));
		mActivity.startActivityForResult(intent, REQUEST_DETAIL);
	}

	private class FeedAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public DynamicData getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_square_dynamic, parent, false);
			}
			DynamicData data = getItem(position);
			ImageView head = (ImageView) convertView.findViewById(R.id.iv_dynamic_head);
			Glide.with(mActivity).load(data.getPhoto()).placeholder(R.drawable.max_10_head)
					.transform(new GlideRoundTransform(mActivity, Constant.toPix(70))).into(head);
			((TextView) convertView.findViewById(R.id.tv_dynamic_name)).setText(data.getNickName());
			((TextView) convertView.findViewById(R.id.tv_dynamic_time)).setText(data.getDate());
			((TextView) convertView.findViewById(R.id.tv_dynamic_desc)).setText(data.getContent());
			ImageView picture = (ImageView) convertView.findViewById(R.id.iv_dynamic_bg);
			String image = null;
			// The picture is the first image's big version, or else the video cover; with neither,
			// the view is hidden so a recycled row drops its old picture.
			if (data.getImages() != null && data.getImages().size() > 0) {
				image = data.getImages().get(0).getBig();
			} else if (data.getVideo() != null) {
				image = data.getVideo().getCover();
			}
			if (image == null) {
				picture.setVisibility(View.GONE);
			} else {
				picture.setVisibility(View.VISIBLE);
				Glide.with(mActivity).load(image).centerCrop().into(picture);
			}
			((TextView) convertView.findViewById(R.id.tv_dynamic_zan)).setText(data.getPraiseCount() + "");
			((TextView) convertView.findViewById(R.id.tv_dynamic_chat)).setText(data.getCommentCount() + "");
			return convertView;
		}
	}
}
