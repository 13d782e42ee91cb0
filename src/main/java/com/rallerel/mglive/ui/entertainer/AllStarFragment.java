/*
 * Shows a scrolling page of stars: a horizontal row of live stars, a tabbed pager of star tags, a
 * recommended-follow list and the signed-in user's follow list. Data comes either from
 * setResultModel or from a post to URL_ALL_STARS. parseAllDatas fills four shared list fields, and
 * notifyView or notifyDelayedView then queues messages on mHandle that push each list into its
 * adapter. Every response returns through onSucceed, onFailure or onError, which branch on the
 * request URL. Following a star chains two requests, add-follow then star-info, and the second one
 * patches the hot and fan counts into the matching visible row.
 */
package com.rallerel.mglive.ui.entertainer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.devsmart.android.ui.HorizontalListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseFragment;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.StarModel;
import com.rallerel.mglive.data.StarStyleModel;
import com.rallerel.mglive.ui.adapter.AttentionListViewAdapter;
import com.rallerel.mglive.ui.adapter.LiveStarListAdapter;
import com.rallerel.mglive.ui.adapter.StarStylePagerAdapter;
import com.rallerel.mglive.ui.live.LiveDetailActivity;
import com.rallerel.mglive.ui.live.StarDetailActivity;
import com.rallerel.mglive.ui.user.UserAttentionActivity;
import com.rallerel.mglive.ui.user.login.LoginActivity;
import com.rallerel.mglive.utils.L;
import com.rallerel.mglive.utils.Toast;
import com.rallerel.mglive.utils.UIUtil;
import com.rallerel.mglive.widget.PersonValueAnim;
import com.rallerel.mglive.widget.TabPageLineIndicator;
import com.rallerel.mglive.widget.loadingView.LoadingViewHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部明星fragment 
 */
public class AllStarFragment extends BaseFragment implements AdapterView.OnItemClickListener,View.OnClickListener,
		PullToRefreshBase.OnRefreshListener,
		AttentionListViewAdapter.AtteListenerCallBack {
	// the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	/**
	 * Message codes for mHandle; each one selects a single notify method in handleMessage.
	 */
	private static final int NOTIFY_LIVE = 1;
	private static final int NOTIFY_TAG = 2;
	private static final int NOTIFY_USER_ATTER = 3;
	private static final int NOTIFY_RECOM_ATTER = 4;

	/** 直播明星 */
	private List<StarModel> mLiveStars;
	/** 用户推荐关注 */
	private List<StarModel> mFollowStars;
	/** 推荐关注 */
	private List<StarModel> mRecomStars;

	/**
	 * Stays null until a parse finds a "tags" key; loadData and showErrorView also read null here
	 * as "nothing shown yet".
	 */
	private List<StarStyleModel> starStyleModels;

	private String mParam1;
	private String mParam2;

	private PullToRefreshScrollView mScrollView;

	private HorizontalListView mLiveHListView;
	private ViewPager mTagViewPager;
	private TabPageLineIndicator mTagIndicator;

	private ListView mRecomListView;
	private LinearLayout mUserFollowView;
	private ListView mUserListView;
	private LiveStarListAdapter mLiveAdapter;
	private StarStylePagerAdapter mTagPagerAdapter;

	private AttentionListViewAdapter mRecomAdapter;
	private AttentionListViewAdapter mUserFollowAdapter;
	private LinearLayout mRecomAttenMoreBtn;
	private LinearLayout mUserAttenMoreBtn;
	private LoadingViewHelper         mLoadingViewHelper;

	//跟随的明星
	private String followStarId = null;

	private PersonValueAnim mPersonValueAnim;

	/**
	 * Set at the end of onCreateView; setResultModel checks it to know whether the views exist to
	 * be notified.
	 */
	private boolean isCreate = false;
	/**
	 * Set through setView; onHiddenChanged dereferences it without a null check, so setView must
	 * run before the fragment is shown again after hiding.
	 */
	private View mParentView;

	/**
	 * When already set at view creation, onCreateView shows this data with staggered messages and
	 * skips the network load.
	 */
	public ResultModel resultModel;

	/**
	 * Tells the response handlers whether a pull-to-refresh indicator is open and must be closed.
	 */
	private boolean mIsRefresh;


	/**
	 * Set in onStop and consumed in onResume, so the resume checks run only on a return after the
	 * fragment was stopped.
	 */
	private boolean isStop = false;

	/**
	 * Built as a field initializer, so the notify methods run on the looper of the thread that
	 * constructed the fragment.
	 */
	private Handler mHandle = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case NOTIFY_LIVE:
				notifyLive();
				break;
			case NOTIFY_TAG:
				notifyTag();
				break;
			case NOTIFY_USER_ATTER:
				notifyUserAtter();
				break;
			case NOTIFY_RECOM_ATTER:
				notifyRecomAtter();
				break;
			}
			return false;
		}
	});


	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment AllStarFragment.
	 */
	public static AllStarFragment newInstance(String param1, String param2) {
		// The two strings go into the arguments Bundle, which onCreate reads back.
		AllStarFragment fragment = new AllStarFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public AllStarFragment() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are null when the no-arg constructor is used directly; both params then stay
		// null.
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_all_star, container, false);

		// The root view is passed as the container for the animation that onClickAtte plays on a
		// follow tap.
		mPersonValueAnim = new PersonValueAnim(getContext(), (ViewGroup) view);

		mScrollView = (PullToRefreshScrollView) view.findViewById(R.id.scrollView);
		mScrollView.setOnRefreshListener(AllStarFragment.this);

		mLiveHListView = (HorizontalListView) view.findViewById(R.id.hls_fragment_all_star);
		mLiveAdapter = new LiveStarListAdapter(getActivity());
		mLiveHListView.setAdapter(mLiveAdapter);
		mLiveHListView.setOnItemClickListener(this);

		mTagViewPager = (ViewPager) view.findViewById(R.id.pager_star_style);
		mTagPagerAdapter = new StarStylePagerAdapter(getChildFragmentManager());
		mTagViewPager.setAdapter(mTagPagerAdapter);

		mTagIndicator = (TabPageLineIndicator) view.findViewById(R.id.indicator_star_style);
		// Binds the indicator at page 0; notifyTag binds it again after the tag data changes.
		mTagIndicator.setViewPager(mTagViewPager, 0);
		mTagIndicator.setLineColor(getResources().getColor(R.color.star_all_tag_line));

		//head推荐关注
		mRecomListView = (ListView) view.findViewById(R.id.mlv_star_fragment_recommend_attention);
		mRecomAdapter = new AttentionListViewAdapter(getActivity(), 1);
		mRecomAdapter.setAtteClickCallBack(this);
		mRecomListView.setAdapter(mRecomAdapter);
		mRecomListView.setOnItemClickListener(this);
		//防止listview抢焦点
		mRecomListView.setFocusable(false);
		mRecomAttenMoreBtn = (LinearLayout) view.findViewById(R.id.recom_atten_look_more_btn);
		mRecomAttenMoreBtn.setOnClickListener(this);

		//head用户关注
		mUserFollowView = (LinearLayout) view.findViewById(R.id.lv_user_recom);
		mUserListView = (ListView) view.findViewById(R.id.mlv_star_fragment_user_recommend_attention);
		mUserFollowAdapter = new AttentionListViewAdapter(getActivity(), 2);
		mUserListView.setAdapter(mUserFollowAdapter);
		mUserListView.setOnItemClickListener(this);
		//防止listview抢焦点
		mUserListView.setFocusable(false);
		mUserAttenMoreBtn = (LinearLayout) view.findViewById(R.id.user_atten_look_more_btn);
		mUserAttenMoreBtn.setOnClickListener(this);

		// Data pushed in before the view existed is shown now, with staggered messages.
		if (resultModel != null) {
			notifyDelayedView();
		}
		isCreate = true;
		if (mParentView != null) {
			mParentView.setBackgroundColor(getResources().getColor(R.color.black));
		}

		// Must be created before loadData below, because loadData calls showLoading on it.
		mLoadingViewHelper = new LoadingViewHelper(mTagViewPager);

		if (resultModel == null) {
			loadData(false);
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			mParentView.setBackgroundColor(getResources().getColor(R.color.black));
		}
		super.onHiddenChanged(hidden);
	}

	public void setView(View view) {
		mParentView = view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = null;
		// Dispatches on the id of the list that was tapped; position indexes the list last parsed
		// for it. Example: tapping the third live item reads mLiveStars.get(2) and opens
		// LiveDetailActivity with that star's video and type "0".
		switch(parent.getId()) {
		case R.id.hls_fragment_all_star:
			StarModel starModel = mLiveStars.get(position);
			intent = new Intent(getActivity(), LiveDetailActivity.class);
			intent.putExtra("JUMP_INTENT_LID", starModel.getVideo());
			intent.putExtra("JUMP_INTENT_TYPE", "0");
			break;
		case R.id.mlv_star_fragment_recommend_attention:
			// A recommended row opens star detail only when the adapter's isClickItem accepts the
			// view; otherwise intent stays null and nothing starts.
			if (mRecomAdapter.isClickItem(view)) {
				starModel = mRecomStars.get(position);
				intent = new Intent(getActivity(), StarDetailActivity.class);
				intent.putExtra("KEY_STAR_ID", starModel.getUid());
			}
			break;
		case R.id.mlv_star_fragment_user_recommend_attention:
			starModel = mFollowStars.get(position);
			intent = new Intent(getActivity(), StarDetailActivity.class);
			intent.putExtra("KEY_STAR_ID", starModel.getUid());
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * 请求最新数据
	 *
	 * @param isRefresh 下拉刷新
	 */
	private void loadData(boolean isRefresh) {
		Map<String, String> param = new FormEncodingBuilderEx().add("uid", getUid()).build();
		// mIsRefresh changes when the request actually started, or on a pull-to-refresh that the
		// load still in flight then completes; a rejected plain load leaves the earlier mode in place.
		boolean request = post(BuildConfig.URL_ALL_STARS, param);
		if (request || isRefresh) {
			mIsRefresh = isRefresh;
		}
		// The loading state is shown only for a plain load with no tag data yet; a refresh already
		// shows the pull indicator.
		if (!isRefresh && starStyleModels == null) {
			mLoadingViewHelper.showLoading();
		}
	}

	private void loadLiveStars() {
		Map<String, String> param = new FormEncodingBuilderEx().add("uid",getUid()).build();
		post(BuildConfig.URL_LIVE_STARS, param);
	}

	/**
	 * 加载用户明星关注列表
	 */
	private void loadUserFollows() {
		// Asks for the first page of at most six follows.
		Map<String, String> param = new FormEncodingBuilderEx().add("uid", getUid())
		.add("page", "1")
		.add("pageSize", "6")
		.build();
		post(BuildConfig.URL_USER_STARS, param);
	}

	/**
	 * 获取列表数据
	 */
	@Override
	public void onSucceed(String url, ResultModel data) {

		try {
			if (BuildConfig.URL_ALL_STARS.equals(url)) {

				// Parses, queues all four notify messages without delay, then closes any refresh
				// indicator and restores the loading helper.
				parseAllDatas(data);
				notifyView();

				if (mIsRefresh) {
					mScrollView.onRefreshComplete();
				}

				if (mLoadingViewHelper != null) {
					mLoadingViewHelper.restore();
				}

			} else if (BuildConfig.URL_LIVE_STARS.equals(url)) {
				mLiveStars = JSON.parseArray(data.getData(), StarModel.class);
				mLiveAdapter.setmLiveList(mLiveStars);
				mLiveAdapter.notifyDataSetChanged();

			} else if (BuildConfig.URL_USER_STARS.equals(url)) {
				parseUserRecom(data.getData());
				
			} else if (BuildConfig.URL_ADD_FOLLOW.equals(url)) {
				// A null followStarId means no follow is pending, so no star-info request is sent.
				if (followStarId != null) {
					Map<String, String> param = new FormEncodingBuilderEx().add("uid", followStarId).build();
					post(BuildConfig.URL_STAR_INFO, param);
				}
				
			} else if (BuildConfig.URL_STAR_INFO.equals(url)) {
				StarModel star = JSON.parseObject(data.getData(), StarModel.class);
				// Walks only the rows currently attached to the list. Each row carries its
				// StarModel under R.id.star_tag and its ViewHold as the plain tag. The first row
				// whose uid matches gets the new hots and fans text; a row scrolled out of view is
				// not updated here.
				for(int i=0; i < mRecomListView.getChildCount(); i++) {
					View itemView = mRecomListView.getChildAt(i);
					Object starTagObj = itemView.getTag(R.id.star_tag);
					Object viewHoldeObj = itemView.getTag();
					
					if (starTagObj == null || !(starTagObj instanceof StarModel)
							|| viewHoldeObj == null 
							|| !(viewHoldeObj instanceof AttentionListViewAdapter.ViewHold)) {
						continue;
					}
					StarModel tagStar = (StarModel) starTagObj;
					if (tagStar.getUid().equals(star.getUid())) {
						AttentionListViewAdapter.ViewHold viewHold = (AttentionListViewAdapter.ViewHold)viewHoldeObj;
						viewHold.mPersonNumText.setText("" + star.getHots());
						viewHold.mFansNumText.setText("" + star.getFans());
						break;
					}
				}
				
				// Clears the guard whether or not a matching row was found.
				followStarId = null;
			}
		}catch (JSONException e) {
			// Only the JSONException from the org.json parsing lands here; the indicator is
			// closed, but the loading helper is not restored on this path.
			if (mIsRefresh) {
				mScrollView.onRefreshComplete();
			}
			L.e(TAG, e);
			e.printStackTrace();
		}

		// The base handler runs after the fragment's own handling, on both the normal path and the
		// exception path.
		super.onSucceed(url, data);
	}

	@Override
	public void onFailure(String url, ResultModel data) {
		super.onFailure(url, data);
		// A failed main load shows the retry view; any other URL shows a toast.
		if (BuildConfig.URL_ALL_STARS.equals(url)) {
			if (mIsRefresh) mScrollView.onRefreshComplete();
			showErrorView();
		} else {
			// A failure anywhere in the follow chain releases the guard so the user can tap follow
			// again.
			if (BuildConfig.URL_ADD_FOLLOW.equals(url) || BuildConfig.URL_STAR_INFO.equals(url)) followStarId = null;
			Toast.makeText(getActivity(), "啊哦，服务器开小差了，刷新试试吧～", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onError(String url, Exception e) {

		// Unlike onFailure, errors on URLs other than the main load show no toast.
		if (BuildConfig.URL_ADD_FOLLOW.equals(url) || BuildConfig.URL_STAR_INFO.equals(url)) followStarId = null;
		if (BuildConfig.URL_ALL_STARS.equals(url)) {
			if (mIsRefresh) {
				mScrollView.onRefreshComplete();
			}

			showErrorView();
		}

		super.onError(url, e);
	}

	public void showErrorView() {
		// The retry view appears only when no tag data has been shown yet; its button starts a
		// plain load with loadData(false).
		if (starStyleModels == null && mLoadingViewHelper != null) {
			mLoadingViewHelper.showError(R.string.refresh, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadData(false);
				}
			});
		}
	}

	/**
	 * Each of the four keys is optional; a missing or null key leaves the previous list in place,
	 * so a refresh without "follows" keeps the old follows. A body that is not a JSON object
	 * throws JSONException.
	 */
	private void parseAllDatas(ResultModel data) throws JSONException{
		String result = data.getData();
		JSONObject jsonObject = new JSONObject(result);
		//获取直播数据列表
		if (!jsonObject.isNull("lives")) {
			String lives = jsonObject.getString("lives");
			mLiveStars = JSON.parseArray(lives, StarModel.class);
		}
		//获取标签数据列表
		if (!jsonObject.isNull("tags")) {
			String tags = jsonObject.getString("tags");
			starStyleModels = parseAllTagDatas(tags);
		}
		//获取推荐数据列表
		if (!jsonObject.isNull("recoms")) {
			String recoms = jsonObject.getString("recoms");
			mRecomStars = JSON.parseArray(recoms, StarModel.class);
		}
		//获取user关注数据列表
		if (!jsonObject.isNull("follows")) {
			String follows = jsonObject.getString("follows");
			mFollowStars = JSON.parseArray(follows, StarModel.class);
		}
	}

	private void notifyLive() {
		//设置直播数据
		mLiveAdapter.setmLiveList(mLiveStars);
		mLiveAdapter.notifyDataSetChanged();
	}

	private void notifyTag() {
		//设置标签数据
		mTagPagerAdapter.setStarStyleModels(starStyleModels);
		mTagPagerAdapter.notifyDataSetChanged();
		//indicator 刷新数据
		mTagIndicator.notifyDataSetChanged();
		// Binding again after the adapter changes resets the indicator to the first tab.
		mTagIndicator.setViewPager(mTagViewPager, 0);
	}

	private void notifyUserAtter() {
		// When logged out, the follow section is hidden whatever data was parsed.
		if (isLogin()) {
			mUserFollowAdapter.setAttentionList(mFollowStars);
			mUserFollowAdapter.notifyDataSetChanged();
			UIUtil.setListViewHeight(mUserListView);
			if(mFollowStars != null && mFollowStars.size() >0) {
				mUserFollowView.setVisibility(View.VISIBLE);
			} else {
				mUserFollowView.setVisibility(View.GONE);
			}
		} else {
			mUserFollowView.setVisibility(View.GONE);
		}
	}

	private void notifyRecomAtter() {
		//设置推荐关注数据
		mRecomAdapter.setAttentionList(mRecomStars);
		mRecomAdapter.notifyDataSetChanged();
		UIUtil.setListViewHeight(mRecomListView);
	}

	/**
	 * Live stars are shown at once, tags after 300 ms and both follow lists after 1000 ms; used
	 * when data arrives together with view creation.
	 */
	private void notifyDelayedView() {
		mHandle.sendEmptyMessage(NOTIFY_LIVE);
		mHandle.sendEmptyMessageDelayed(NOTIFY_TAG, 300);
		mHandle.sendEmptyMessageDelayed(NOTIFY_USER_ATTER, 1000);
		mHandle.sendEmptyMessageDelayed(NOTIFY_RECOM_ATTER, 1000);
	}

	/**
	 * All four are queued at once with no delay and are handled in the order sent.
	 */
	private void notifyView() {
		mHandle.sendEmptyMessage(NOTIFY_LIVE);
		mHandle.sendEmptyMessage(NOTIFY_TAG);
		mHandle.sendEmptyMessage(NOTIFY_USER_ATTER);
		mHandle.sendEmptyMessage(NOTIFY_RECOM_ATTER);
	}

	/**
	 * Applies the same visibility rule as notifyUserAtter but without a login check; the request
	 * it answers is sent only from onResume when the user is logged in.
	 */
	private void parseUserRecom(String follows) {
		//获取user关注数据列表
		mFollowStars = JSON.parseArray(follows, StarModel.class);
		mUserFollowAdapter.setAttentionList(mFollowStars);
		mUserFollowAdapter.notifyDataSetChanged();
		UIUtil.setListViewHeight(mUserListView);
		if(mFollowStars != null && mFollowStars.size() >0) {
			mUserFollowView.setVisibility(View.VISIBLE);
		} else {
			mUserFollowView.setVisibility(View.GONE);
		}
	}

	/**
	 * 解析所有标签数据
	 */
	private List<StarStyleModel> parseAllTagDatas(String jsonStr) throws JSONException{
		JSONArray jsonArray = new JSONArray(jsonStr);
		List<StarStyleModel> styleModels = new ArrayList<StarStyleModel>();
		// Entries without a name are skipped; a named entry with no stars gets an empty list.
		// Example: [{"name":"A","stars":[…]},{"stars":[…]}] yields one model named "A".
		for (int i = 0; i < jsonArray.length(); i++) {
			StarStyleModel model = new StarStyleModel();
			// Each element is turned into a string and parsed again as its own JSONObject.
			JSONObject jsonObj = new JSONObject(jsonArray.get(i).toString());
			if (!jsonObj.isNull("name")) {
				String tagName = jsonObj.getString("name");
				if (!jsonObj.isNull("stars")) {
					String starsJson = jsonObj.getString("stars");
					List<StarModel> stars = JSON.parseArray(starsJson, StarModel.class);
					model.setStarModels(stars);
				} else {
					model.setStarModels(new ArrayList<StarModel>());
				}
				model.setName(tagName);
				styleModels.add(model);
			}
		}
		return styleModels;
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		loadData(true);
	}

	@Override
	public void onResume() {
		// The first resume skips this block, because isStop is only set in onStop.
		if (isStop) {
			//从后台跳转回来时需要刷新用户关注明星
			if (mUserFollowView.getVisibility() == View.VISIBLE && !isLogin()) {
				mUserFollowAdapter.cleanItems();
				mUserFollowView.setVisibility(View.GONE);
			} else if (mUserFollowView.getVisibility() == View.GONE && isLogin()) {
				loadUserFollows();
			}
			
			mLiveAdapter.notifyDataSetChanged();
			mRecomAdapter.notifyDataSetChanged();
			UIUtil.setListViewHeight(mRecomListView);
			isStop = false;
		}

		super.onResume();
	}

	@Override
	public void onStop() {
		isStop = true;
		super.onStop();
	}

	@Override
	public boolean onClickAtte(StarModel starModel, View view) {
		// Returns true only when the add-follow request was actually started.
		boolean isStartRequest = false;
		if (!isLogin()) {
			navigate(LoginActivity.class);
		} else if (followStarId == null) {
			// Following one's own uid shows a toast and sends no request.
			if (!getUid().equals(starModel.getUid())) {
				mPersonValueAnim.startPersonValueAnim(view);
				// followStarId doubles as an in-flight guard: while it is set, further follow taps
				// are ignored. It is cleared after the star-info response for that star is
				// handled, or when the follow request is not sent or either request fails.
				followStarId = starModel.getUid();
				Map<String, String> param = new FormEncodingBuilderEx().add("uid", getUid()).add("token", getToken())
				.add("followid", starModel.getUid()).build();
				isStartRequest = post(BuildConfig.URL_ADD_FOLLOW, param);
				if (!isStartRequest) followStarId = null;
			} else {
				Toast.makeText(getContext(), "您不能粉自己哦", Toast.LENGTH_SHORT).show();
			}
		}
		
		return isStartRequest;
	}

	@Override
	public void onClickIcon(StarModel starModel) {
		Intent intent = new Intent(getActivity(), StarDetailActivity.class);
		intent.putExtra("KEY_STAR_ID", starModel.getUid());
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_atten_look_more_btn:
			navigate(UserAttentionActivity.class);
			break;
		case R.id.recom_atten_look_more_btn:
			navigate(RecommendAttentionActivity.class);
			break;
		}
		
	}

	public void setResultModel(ResultModel resultModel) {
		// Stored before parsing, so even if parsing fails, onCreateView still sees a non-null
		// model and skips loadData.
		this.resultModel = resultModel;

		try {
			parseAllDatas(resultModel);
			// Before the view exists only the parse happens; onCreateView shows the parsed data
			// later.
			if (isCreate) {
				notifyDelayedView();
			}

		} catch (JSONException e) {
			// On a parse error the message is only printed, and the lists keep their previous
			// values.
			e.printStackTrace();
		}
	}

}
