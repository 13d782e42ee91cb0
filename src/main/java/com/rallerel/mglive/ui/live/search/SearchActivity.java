/*
 * Runs a search screen. Typing shows saved history entries that start with the typed text, and a
 * merged list shows recent searches above paged hot tags. Submitting a keyword posts a global
 * search, and its results fill a three-tab pager. onCreate loads history from a serialized file in
 * the cache directory, then sets up tab titles, request URLs and views, in that order. onResume
 * asks for the next page of hot tags and refreshes the history rows. Replies arrive through
 * onSucceed and onFailure, which pick their handler by comparing the request URL. Searches and
 * deletions update the history adapter and write a copy of the list to disk on a background task.
 */
package com.rallerel.mglive.ui.live.search;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActivity;
import com.rallerel.mglive.common.BaseFragment;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.SearchResultModel;
import com.rallerel.mglive.utils.Toast;
import com.squareup.okhttp.RequestBody;
import com.viewpagerindicator.UnderLineTabPageIndicator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {
	
	private static final String TAG = SearchActivity.class.getSimpleName();
	
	/**
	 * Joined onto the cache directory path, so the directory and file name together give the
	 * history file location; hibernateHistory creates this directory on first write.
	 */
	private static final String HISTORY_LIST_DIR = "/search_history/";
	private static final String HISTORY_LIST_FILE = "history.list";
	
	private LayoutInflater mInflater;

	/**
	 * Most recent search first, kept at most mHistoryFixedNum long by updateSearchHistory; this
	 * list is also the source for the prefix matches in updateRecommend.
	 */
	private ArrayList<String> mHistoryDatas = new ArrayList<String>();   //历史记录
	private int mHistoryFixedNum = 5;                                  //如果需要历史记录数目固定
	/**
	 * Each pair fills one hot row with two tags; the second is null when a page has an odd number
	 * of tags.
	 */
	private ArrayList<Pair<String, String>> mHotDatas = new ArrayList<Pair<String, String>>();   //热点
	/**
	 * Next hot-tag page to request, starting at 1; it only advances after a page is parsed
	 * successfully, so each onResume appends the following page.
	 */
	private int mHotCurrentPage = 1;
	private int mHotPageSize = SearchConstants.DEFAULT_HOT_PAGE_SIZE;
	/**
	 * Turned off once a hot-tag page comes back empty, which stops all further hot-tag requests
	 * for this activity instance.
	 */
	private boolean mHotHasMore = true;
	/**
	 * Set while a hot-tag request is in flight so repeated onResume calls don't post the same page
	 * twice; cleared on success or failure.
	 */
	private boolean mHotRequesting = false;
	private ArrayList<String> mRecommendDatas = new ArrayList<String>();   //推荐
	/**
	 * Tab titles for the result pager; PagerAdapter.getCount returns this list's size, so initData
	 * must fill it before initUI builds the pager.
	 */
	private ArrayList<String> mResultType = new ArrayList<String>();
	
	private int mSearchPageSize = SearchConstants.DEFAULT_PAGE_SIZE;

	private EditText mSearchText;
	private View mCancel;
	private View mClear;
	private View mHistoryView;
	private View mHotHeader;
	private View mHistoryFoot;
	private View mRecommendView;
	private ListView mHistoryList;
	private ListView mHotList;
	private ListView mRecommendList;
	private MergeAdapter mMergeAdapter;
	private ListView mMergeList;
	private HistoryAdapter mHistoryAdapter;
	private HotAdapter mHotAdapter;
	private RecommendAdapter mRecommendAdapter;
	private View mResultView;
	private ViewPager mViewPager;
	
	private SearchAllFragment mResultAllFragment;
	private SearchArtistFragment mResultArtistFragment;
	private SearchVideoFragment mResultVideoFragment;
	
	private String mHistroryFilename;
	private String mHotTagUrl;
	private String mGlobalSearch;
	
	/**
	 * Keyword of the latest submitted search, handed to the result fragments when the reply
	 * arrives.
	 */
	private String mKeyword;
	
	/**
	 * Kept as a field so setKeyword can detach and reattach the same watcher instance.
	 */
	private SearchTextWatcher mTextWatcher;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order below matters: history and tab titles must be loaded before initUI, because
		// the adapters and the pager read them. onResume later pushes the loaded history into the
		// adapter created by initMergeList.
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_search);
		mInflater = LayoutInflater.from(this);
		initHistoryData();
		initData();
		initService();
		initUI();
	}

	//init
	
	private void initData() {
		mResultType.add("全部");
		mResultType.add("艺人");
		mResultType.add("视频");
	}
	
	private void initService() {
		mHotTagUrl = BuildConfig.URL_HOT_TAG;
		mGlobalSearch = BuildConfig.URL_GLOBAL_SEARCH;
	}
	
	private void initHistoryData() {
		// Also stored for hibernateHistory, which writes back to the same path.
		mHistroryFilename = getCacheDir().getAbsolutePath() + HISTORY_LIST_DIR + HISTORY_LIST_FILE;
		mHistoryDatas.clear();
		File f = new File(mHistroryFilename);
		if (f.exists()) {
			ObjectInputStream ois;
			try {
				ois = new ObjectInputStream(new FileInputStream(f));
				// The list is replaced only when the read succeeds; if the file is unreadable or
				// of another type, the exception is logged and the list stays empty after the
				// clear above.
				mHistoryDatas = (ArrayList<String>)ois.readObject();
				ois.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	//需要请求的数据，数据请求放在onresume

	@Override
	protected void onResume() {
		super.onResume();
		
		//get hot tag
		getHotTag();
		
		//update history list
		updateHistoryList();
		
		// Fills the recommend list with five generated entries numbered 1 to 5; typing replaces
		// them with history prefix matches.
		genRecommendDatas(5);
	}
	
	private void getHotTag() {
		Log.i(TAG, "getHotTag, current:" + mHotCurrentPage + ", size:" + mHotPageSize + ", hasmore:" + mHotHasMore);
		// Skips the request when the last page came back empty or a previous request hasn't
		// returned yet.
		if (!mHotHasMore || mHotRequesting) {
			return;
		}
		
		mHotRequesting = true;
		RequestBody body = new FormEncodingBuilderEx()
							.add("page", String.valueOf(mHotCurrentPage))
							.add("pageSize", String.valueOf(mHotPageSize)).build();
		post(mHotTagUrl, body);
	}
	
	private void getGlobalSearch(String keyword) {
		Log.i(TAG, "getGlobalSearch, keyword:" + keyword);
		
		//hide input method manager if is showing
		InputMethodManager imm = (InputMethodManager)mSearchText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		
		mKeyword = keyword;
		// Records the keyword before the request is sent, so it is saved even if the search fails.
		updateSearchHistory(keyword);
		
		// Marks the all-results fragment busy; onSucceed and onFailure for this URL clear the flag
		// again.
		if (mResultAllFragment != null) mResultAllFragment.mRequesting = true;
		
		// A new search always asks for page 1 with searchtype 0; later pages are not requested
		// from this class.
		RequestBody body = new FormEncodingBuilderEx()
							.add("page", String.valueOf(1))
							.add("pageSize", String.valueOf(mSearchPageSize))
							.add("searchtype", String.valueOf(0))
							.add("keyword", keyword)
							.add("uid", getUid()).build();
		post(mGlobalSearch, body);
	}
	
	//gen datas
	private void genHistoryDatas(int k) {
		mHistoryDatas.clear();
		for (int i=0; i<k; i++) {
			mHistoryDatas.add("李某某"+(i+1));
		}
		
		updateHistoryList();
	}
	
	private void genHotDatas(int k) {
		mHotDatas.clear();
		
		ArrayList<String> tempHotDatas = new ArrayList<String>();
		for (int i=0; i<k; i++) {
			tempHotDatas.add("某某演唱会"+(i+1));
		}
		
		mHotDatas.addAll(convertHotData(tempHotDatas));
		mHotAdapter.setDatas(mHotDatas);
	}
	
	/**
	 * Pairs consecutive tags into two-column rows, walking the list two at a time. For [a, b, c,
	 * d, e] it returns (a,b), (c,d), (e,null). An empty input gives an empty list.
	 */
	private ArrayList<Pair<String, String>> convertHotData(ArrayList<String> tempHotDatas) {
		ArrayList<Pair<String, String>> hotDatas = new ArrayList<Pair<String, String>>();
		
		for (int i=0; i<tempHotDatas.size(); i+=2) {
			Pair<String, String> d;
			if (i+1 < tempHotDatas.size()) {
				d = new Pair<String, String>(tempHotDatas.get(i), tempHotDatas.get(i+1));
			} else {
				d = new Pair<String, String>(tempHotDatas.get(i), null);
			}
			
			hotDatas.add(d);
		}
		
		return hotDatas;
	}
	
	private void genRecommendDatas(int k) {
		mRecommendDatas.clear();
		for (int i=0; i<k; i++) {
			mRecommendDatas.add("推荐某某"+(i+1));
		}
		
		mRecommendAdapter.setDatas(mRecommendDatas);
	}
	
	//ui
	private void initUI() {
		initView();
		initMergeList();
		initRecommendList();
        initResultViewpager();
	}
	
	private void initHistoryList() {
		mHistoryList = (ListView)findViewById(R.id.historyList);
		mHistoryFoot = mInflater.inflate(R.layout.search_history_foot, null);
		mHistoryFoot.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteAllHistory();
			}
		});
		mHistoryList.addFooterView(mHistoryFoot);
		mHistoryAdapter = new HistoryAdapter(this);
		mHistoryList.setAdapter(mHistoryAdapter);
	}
	
	private void initHotList() {
		mHotList = (ListView)findViewById(R.id.hotList);
		mHotHeader = mInflater.inflate(R.layout.search_hot_header, null);
		mHotList.addHeaderView(mHotHeader);
		mHotAdapter = new HotAdapter(this);
		mHotList.setAdapter(mHotAdapter);
	}
	
	private void initMergeList() {
		// History rows and hot rows share one scrolling list: MergeAdapter shows the history
		// adapter's rows first, then the hot adapter's rows. Both adapters are created here, and
		// every later history and hot update goes through these two instances.
		mMergeList = (ListView)findViewById(R.id.mergeList);
		
		mMergeAdapter = new MergeAdapter();
		mHistoryAdapter = new HistoryAdapter(this);
		mHotAdapter = new HotAdapter(this);
		
		mMergeAdapter.addAdapter(mHistoryAdapter);
		mMergeAdapter.addAdapter(mHotAdapter);
		
		mMergeList.setAdapter(mMergeAdapter);
	}
	
	private void initRecommendList() {
		mRecommendList = (ListView)findViewById(R.id.recommendList);
		mRecommendAdapter = new RecommendAdapter(this);
		mRecommendList.setAdapter(mRecommendAdapter);
	}

    private void initResultViewpager() {
        mResultView = findViewById(R.id.searchResult);

        mViewPager = (ViewPager) findViewById(R.id.viewpager_search_result);
        mViewPager.setAdapter(new PagerAdapter(getSupportFragmentManager(), mResultType));
        // With three tabs this limit keeps every page alive, so the fragment fields set in getItem
        // stay valid when the user switches tabs.
        mViewPager.setOffscreenPageLimit(3);//最多缓存3个页面
        // A recreated activity gets its pages back from the fragment manager, which the pager then
        // reuses without calling getItem, so the fields are set from the restored fragments here.
        for (Fragment frg : getSupportFragmentManager().getFragments()) {
            if (frg instanceof SearchAllFragment) mResultAllFragment = (SearchAllFragment) frg;
            if (frg instanceof SearchArtistFragment) mResultArtistFragment = (SearchArtistFragment) frg;
            if (frg instanceof SearchVideoFragment) mResultVideoFragment = (SearchVideoFragment) frg;
        }

        final UnderLineTabPageIndicator tabPageIndicator = (UnderLineTabPageIndicator) findViewById(R.id.tabindicator_search_result);
        tabPageIndicator.setTextBackground(R.drawable.superwoman_rank_tab_line_drawable);
        tabPageIndicator.setFixWidth(true);
        // Converts 70 dp to pixels for the underline; at density 2.0 that is 140 px.
        tabPageIndicator.setLineWidth((int) (70 * getResources().getDisplayMetrics().density));
        // Binds the tab strip to the pager and starts on tab 0.
        tabPageIndicator.setViewPager(mViewPager, 0);
    }

    /**
     * Builds the three result pages on demand and records each new instance in the activity's
     * fragment fields, so that search replies can reach them.
     */
    public class PagerAdapter extends FragmentPagerAdapter {
        ArrayList<String> list;

        public PagerAdapter(FragmentManager fm, ArrayList<String> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Fragment getItem(int index) {

            BaseFragment frg = null;
            switch (index){
                case 0:
                    mResultAllFragment = SearchAllFragment.newInstance(list.get(index), "");
                    frg = mResultAllFragment;
                    break;
                case 1:
                    mResultArtistFragment = SearchArtistFragment.newInstance(list.get(index), "");
                    frg = mResultArtistFragment;
                    break;
                case 2:
                    mResultVideoFragment = SearchVideoFragment.newInstance(list.get(index), "");
                    frg = mResultVideoFragment;
                    break;
            }

            return frg;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return list.get(position);
        }
    }
	
	private void initView() {
		mSearchText = (EditText)findViewById(R.id.searchText);
		mSearchText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mCancel.setVisibility(View.VISIBLE);
			}
			
		});
		mTextWatcher = new SearchTextWatcher();
		mSearchText.addTextChangedListener(mTextWatcher);
		// Only the keyboard's search action starts a search; returning true consumes it, and other
		// actions fall through to default handling.
		mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	            	InputMethodManager imm = (InputMethodManager)mSearchText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	        		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	            	// Leading and trailing spaces are stripped, so "  abc " is searched and stored
	            	// in history as "abc".
	            	getGlobalSearch(mSearchText.getText().toString().trim());
	                return true;
	            }
	            return false;
	        }
	    });
		
		mCancel = findViewById(R.id.searchCancelIcon);
		mCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Cancel is shown from the start; its click leaves the activity instead of clearing the
		// field.
		mCancel.setVisibility(View.VISIBLE);
		
		mClear = findViewById(R.id.searchClearIcon);
		mClear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text triggers afterTextChanged with length 0, which hides the
				// recommend and result views and shows the merged list again.
				mSearchText.setText("");
			}
		});
		
		mRecommendView = findViewById(R.id.recommendContainer);
	}
	
	//functions
	
	private void updateSearchHistory(String keyword) {
		//首先，查找是否重复所有重复的都删除
		Iterator<String> iterator = mHistoryDatas.iterator();
		// Removes every earlier copy of the keyword, so the keyword ends up in history once, at
		// the front.
		while (iterator.hasNext()) {
			String k = iterator.next();
			if (k.equals(keyword)) {
				iterator.remove();
			}
		}
		
		//然后，添加到头位置
		mHistoryDatas.add(0, keyword);
		
		//再判断是否要移除多余的
		if (mHistoryDatas.size() > mHistoryFixedNum) {
			// At most one element can be over the cap after a single add, so dropping the last
			// entry is enough. With the cap of 5, [x,y,z,w,v] plus search "n" becomes [n,x,y,z,w]
			// and loses v. Searching "z" instead gives [z,x,y,w,v] with nothing dropped.
			mHistoryDatas.remove(mHistoryDatas.size() - 1);
		}
		
		//更新
		updateHistoryList();
		
		//写回本地
		HibernateTask task = new HibernateTask();
		// A copy is handed to the task, so the UI thread can keep changing mHistoryDatas while the
		// file is written. On API 11 and later, execute runs tasks one at a time in order, so
		// later snapshots are written after earlier ones.
		task.execute(new ArrayList<String>(mHistoryDatas));
	}
	
	private void updateHistoryList() {
		mHistoryAdapter.setDatas(mHistoryDatas);
	}
	
	/**
	 * Removes all entries equal to the keyword, then refreshes the rows and saves a copy, the same
	 * way updateSearchHistory does.
	 */
	private void deleteHistory(String keyword) {
		Iterator<String> iterator = mHistoryDatas.iterator();
		while (iterator.hasNext()) {
			String k = iterator.next();
			if (k.equals(keyword)) {
				iterator.remove();
			}
		}
		
		updateHistoryList();
		//写回本地
		HibernateTask task = new HibernateTask();
		task.execute(new ArrayList<String>(mHistoryDatas));
	}
	
	/**
	 * Saving the emptied list overwrites the file, so the next launch also starts with no history.
	 */
	private void deleteAllHistory() {
		mHistoryDatas.clear();
		updateHistoryList();
		//写回本地
		HibernateTask task = new HibernateTask();
		task.execute(new ArrayList<String>(mHistoryDatas));
	}
	
	// 写缓存
	class HibernateTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			// The file write runs off the UI thread on the copy that execute was given, so the UI
			// thread's later changes to the list don't reach it while it is serialized.
			hibernateHistory((ArrayList<String>) params[0]);
			
			return null;
		}
		
	}
	
	/**
	 * Creates the single history directory if needed, then overwrites the file with the serialized
	 * list; the file's previous contents are replaced, not appended to. An IOException is only
	 * logged.
	 */
	private void hibernateHistory(ArrayList<String> historyDatas) {
		try {
			File dir = new File(getCacheDir().getAbsolutePath() + HISTORY_LIST_DIR);
			if (!dir.exists()) {
				dir.mkdir();
			}
			File f = new File(mHistroryFilename);
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(f));
			oos.writeObject(historyDatas);
			oos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The results view and the merged list are shown in turn, one replacing the other. The hide
	 * path leaves the recommend view alone, so callers that hide results must also decide whether
	 * recommendations are shown.
	 */
	private void toggleResult(boolean showResult) {
		if (showResult) {
			mResultView.setVisibility(View.VISIBLE);
			mMergeList.setVisibility(View.GONE);
			mRecommendView.setVisibility(View.GONE);
		} else {
			mResultView.setVisibility(View.GONE);
			mMergeList.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Swaps the watcher out while setting text from code. Otherwise afterTextChanged would rebuild
	 * the recommendations and show the recommend view over a search that is already being
	 * submitted.
	 */
	private void setKeyword(String keyword) {
		mSearchText.removeTextChangedListener(mTextWatcher);
		mSearchText.setText(keyword);
		mSearchText.addTextChangedListener(mTextWatcher);
	}
	
	//requests callback
	
	@Override
	public void onSucceed(String url, ResultModel resultModel) throws JSONException {
		Log.i(TAG, "onSucceed url:" + url);

		// Dispatch relies on the two request URLs being different strings; a reply whose URL
		// matches neither is ignored.
		if (url.equals(mHotTagUrl)) {
			getHotTagSuccess(resultModel);
			
		} else if (url.equals(mGlobalSearch)) {
			getGlobalSearchSuccess(resultModel);
			// Cleared only after the results are handed over, so the fragment stays busy while its
			// data is replaced.
			if (mResultAllFragment != null) mResultAllFragment.mRequesting = false;
		}
	}
	
	private void getHotTagSuccess(ResultModel resultModel) throws JSONException {
		Log.i(TAG, "getHotTagSuccess");
		if (resultModel == null) {
			Log.e(TAG, "resultModel null");
			return;
		}
		
		String resultJson = resultModel.getData();
		if (resultJson == null) {
			Log.e(TAG, "resultModel null");
			return;
		}
		
		// The data is expected to be a JSON array of objects with a name field. getString throws
		// JSONException when a name is missing, and that exception propagates out of onSucceed.
		JSONArray jsonArray = new JSONArray(resultJson);
		ArrayList<String> hotTags = new ArrayList<String>();
		String hotTagString = "";
		int i;
		for (i=0; i<jsonArray.length(); i++) {
			String tagName = jsonArray.getJSONObject(i).getString("name");
			if (tagName != null) {
				hotTags.add(tagName);
				
				// Builds the log line with ", " between names, e.g. [a, b, c] gives "a, b, c".
				if (i != jsonArray.length() - 1) {
					hotTagString += tagName + ", ";
				} else {
					hotTagString += tagName;
				}
			}
		}
		
		// i equals the array length after the loop, so it is 0 only for an empty page, which ends
		// paging.
		if (i == 0) {
			mHotHasMore = false;
		}
		mHotCurrentPage ++;
		// Appends rather than replaces, so each onResume adds one more page of paired rows below
		// the earlier ones.
		mHotAdapter.addDatas(convertHotData(hotTags));
		
		Log.i(TAG, hotTagString);
		
		mHotRequesting = false;
	}
	
	private void getGlobalSearchSuccess(ResultModel resultModel) throws JSONException {
		Log.i(TAG, "getGlobalSearchSuccess");
		if (resultModel == null) {
			Log.e(TAG, "resultModel null");
			return;
		}
		
		String resultJson = resultModel.getData();
		if (resultJson == null) {
			Log.e(TAG, "resultModel null");
			return;
		}
		
		JSONArray jsonArray = new JSONArray(resultJson);
		ArrayList<SearchResultModel> results = new ArrayList<SearchResultModel>();
		int i;
		for (i=0; i<jsonArray.length(); i++) {
			JSONObject jo = jsonArray.getJSONObject(i);
			// Each array element is turned into one SearchResultModel; the list keeps the server's
			// order.
			SearchResultModel r = new SearchResultModel(jo);
			if (r != null) {
				results.add(r);
			}
		}
		
		// The all tab gets the parsed results, while the artist and video tabs only receive the
		// keyword.
		mResultAllFragment.setResultDatas(results, mKeyword);
		mResultArtistFragment.setKeyword(mKeyword);
        mResultVideoFragment.setKeyword(mKeyword);
        // Returns to the first tab for every new search, even when the previous search was left on
        // another tab.
        mViewPager.setCurrentItem(0); // 每次初始显示全部tab
        toggleResult(true);
	}

	@Override
	public void onFailure(String url, ResultModel resultModel) {
		Log.i(TAG, "onFailure url:" + url);
		// The server's message is shown as a toast before the busy flag for the failed URL is
		// cleared, which lets the next request for that URL be sent.
		Toast.makeText(this, resultModel.getMsg(), Toast.LENGTH_SHORT).show();
		
		if (url.equals(mHotTagUrl)) {
			mHotRequesting = false;
		} else if (url.equals(mGlobalSearch)) {
			if (mResultAllFragment != null) mResultAllFragment.mRequesting = false;
		}
	}
	
	//global search adapters
	
	private class HistoryAdapter extends BaseAdapter {
		
		private ArrayList<String> mDatas = new ArrayList<String>();
		private LayoutInflater mInflater;

		public HistoryAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		
		/**
		 * Copies the given list, so later changes to mHistoryDatas are not visible until setDatas
		 * is called again.
		 */
		public void setDatas(ArrayList<String> datas) {
			mDatas.clear();
			mDatas.addAll(datas);
			notifyDataSetChanged();
		}
		
		public void addDatas(ArrayList<String> datas) {
			mDatas.addAll(datas);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// One extra row for the footer, e.g. 3 entries give 4 rows with the footer at position
			// 3.
			return (mDatas.size() == 0) ? 0 : mDatas.size() + 1;
		}

		@Override
		public Object getItem(int i) {
			// The footer position has no data item, so it returns null.
			return (i < mDatas.size()) ? mDatas.get(i) : null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}
		
		@Override
		public int getItemViewType(int position) {
			// The footer gets its own view type so that recycled footer views are never handed to
			// history rows.
			return (position == mDatas.size()) ? 0 : 1;  //0 foot, 1 history
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// The footer is inflated fresh on every call and ignores the recycled view.
			if (i == mDatas.size()) {
				view = mInflater.inflate(R.layout.search_history_foot, null);
				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						deleteAllHistory();
					}
				});
				return view;
			}
			
			HistoryItemHolder holder;
			if (view == null) {
				view = mInflater.inflate(R.layout.search_history_item, null);
				holder = new HistoryItemHolder();
				holder.view = view;
				holder.historyText = (TextView)view.findViewById(R.id.historyText);
				holder.delete = view.findViewById(R.id.historyDelete);
				holder.position = i;
				
				view.setTag(holder);
			} else {
				holder = (HistoryItemHolder)view.getTag();
			}
			
			setViewData(holder, mDatas.get(i));
			
			return view;
		}
		
		/**
		 * Listeners are reattached each time the row is bound, because a recycled view may be
		 * showing a different keyword now.
		 */
		private void setViewData(HistoryItemHolder holder, final String s) {
			holder.historyText.setText(s);
			holder.view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Puts the tapped entry in the search field without triggering the watcher,
					// then searches for it, which moves it to the front of history.
					setKeyword(s);
					getGlobalSearch(s);
				}
			});
			holder.delete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					deleteHistory(s);
				}
			});
		}
		
	}
	
	private class HistoryItemHolder {
		public View view;
		public int position;
		public TextView historyText;
		public View delete;
	}
	
	/**
	 * Renders one header row followed by one row per tag pair; an empty list shows no header
	 * either.
	 */
	private class HotAdapter extends BaseAdapter {
		
		private ArrayList<Pair<String, String>> mDatas = new ArrayList<Pair<String, String>>();
		private LayoutInflater mInflater;

		public HotAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		
		public void setDatas(ArrayList<Pair<String, String>> datas) {
			mDatas.clear();
			mDatas.addAll(datas);
			notifyDataSetChanged();
		}
		
		public void addDatas(ArrayList<Pair<String, String>> datas) {
			mDatas.addAll(datas);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// One extra row for the header, e.g. 3 pairs give 4 rows: row 0 is the header and rows
			// 1 to 3 show pairs 0 to 2.
			return (mDatas.size() == 0) ? 0 : mDatas.size() + 1;
		}

		@Override
		public Object getItem(int i) {
			// Shifts by one for the header; position 0 and positions past the end return null.
			return (i < mDatas.size() + 1 && i != 0) ? mDatas.get(i-1) : null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}
		
		@Override
		public int getItemViewType(int position) {
			return (position == 0) ? 0 : 1;  //0 header, 1 hot
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			
			// The header is inflated fresh on every call and ignores the recycled view.
			if (i == 0) {
				view = mInflater.inflate(R.layout.search_hot_header, null);
				return view;
			}
			
			HotItemHolder holder;
			if (view == null) {
				view = mInflater.inflate(R.layout.search_hot_item, null);
				holder = new HotItemHolder();
				holder.hotText1 = (TextView)view.findViewById(R.id.hotSearchText1);
				holder.hotText2 = (TextView)view.findViewById(R.id.hotSearchText2);
				holder.position = i;
				
				view.setTag(holder);
			} else {
				holder = (HotItemHolder)view.getTag();
			}
			
			// The offset i-1 skips the header row when looking up the pair.
			setViewData(holder, mDatas.get(i-1));
			
			return view;
		}
		
		private void setViewData(HotItemHolder holder, final Pair<String, String> s) {
			// A null second tag leaves the second text view untouched, so a recycled row may still
			// show its old text and listener there.
			if (s == null) return;
			
			if (s.first != null) {
				holder.hotText1.setText(s.first);
				holder.hotText1.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						setKeyword(s.first);
						getGlobalSearch(s.first);
					}
				});
			}
			
			if (s.second != null) {
				holder.hotText2.setText(s.second);
				holder.hotText2.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						setKeyword(s.second);
						getGlobalSearch(s.second);
					}
				});
			}
		}
	}
	
	private class HotItemHolder {
		public int position;
		public TextView hotText1;
		public TextView hotText2;
	}
	
	/**
	 * Lists the recommend entries: the generated entries from onResume, or history prefix matches
	 * while text is typed.
	 */
	private class RecommendAdapter extends BaseAdapter {
		
		private ArrayList<String> mDatas = new ArrayList<String>();
		private LayoutInflater mInflater;

		public RecommendAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		
		public void setDatas(ArrayList<String> datas) {
			mDatas.clear();
			mDatas.addAll(datas);
			notifyDataSetChanged();
		}
		
		public void addDatas(ArrayList<String> datas) {
			mDatas.addAll(datas);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int i) {
			return (i < mDatas.size()) ? mDatas.get(i) : null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			RecommendItemHolder holder;
			if (view == null) {
				view = mInflater.inflate(R.layout.search_recommend_item, null);
				holder = new RecommendItemHolder();
				holder.view = view;
				holder.recommendText = (TextView)view.findViewById(R.id.recommendText);
				holder.position = i;
				
				view.setTag(holder);
			} else {
				holder = (RecommendItemHolder)view.getTag();
			}
			
			// Tapping a row searches for that text the same way a tapped history row does.
			setViewData(holder, mDatas.get(i));
			
			return view;
		}
		
		private void setViewData(RecommendItemHolder holder, final String s) {
			holder.recommendText.setText(s);
			holder.view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setKeyword(s);
					getGlobalSearch(s);
				}
			});
		}
		
	}
	
	private class RecommendItemHolder {
		public View view;
		public int position;
		public TextView recommendText;
	}
	
	//监听心的关键字变化
	private class SearchTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// An empty field hides both recommendations and results and brings back the history
			// and hot list.
			if (s.length() == 0) {
				mRecommendView.setVisibility(View.GONE);
				toggleResult(false);
				return;
			}
			
			updateRecommend(s);
			// With no matches the recommend view keeps its current visibility; it is not hidden
			// here.
			if (mRecommendDatas.size() > 0) {
				mRecommendView.setVisibility(View.VISIBLE);
			}
			return;
		}
	}
	
	/**
	 * Rebuilds the recommendations from history entries that start with the typed text, matching
	 * case-sensitively and keeping history order. With history [abc, abd, xyz] and "ab" typed, it
	 * shows [abc, abd].
	 */
	private void updateRecommend(Editable s) {
		//更新推荐
		mRecommendDatas.clear();
		for (String history : mHistoryDatas) {
			if (history.startsWith(s.toString())) {
				mRecommendDatas.add(history);
			}
		}
		
		mRecommendAdapter.setDatas(mRecommendDatas);
	}
	


}
