/*
 * Shows the combined search tab: one global search reply is split by each result's type into an
 * artist section and a video section, which a MergeAdapter stacks in one pull-to-refresh list.
 * Results usually arrive from outside through setResultDatas, which also stores the keyword. A
 * pull-down then re-runs the search for that keyword, always page 1, and onSucceed sends the reply
 * through the same setResultDatas path. mIsRefresh ties a pull gesture to its reply, so the
 * spinner is closed on success, failure or error. Each nested adapter puts a header row above its
 * items, and shows nothing, not even the header, when it holds no data.
 */
package com.rallerel.mglive.ui.live.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.commonsware.cwac.merge.MergeAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseFragment;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.Constant;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.SearchResultModel;
import com.rallerel.mglive.ui.live.LiveDetailActivity;
import com.rallerel.mglive.ui.live.StarDetailActivity;
import com.rallerel.mglive.utils.GlideRoundTransform;
import com.rallerel.mglive.utils.Toast;
import com.rallerel.mglive.widget.PersonValueAnim;
import com.rallerel.mglive.widget.PullToRefreshListViewEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchAllFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2 {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = SearchAllFragment.class.getSimpleName();
    private View mContentView;
    /**
     * Pull-to-refresh list that hosts mMergeAdapter; its mode allows only pull-down.
     */
    private PullToRefreshListViewEx mMergeList;
    /**
     * Stacks the adapters in the order they are added, so the artist section sits above the video
     * section.
     */
    private MergeAdapter mMergeAdapter;
    private SearchArtistAdapter mArtistAdapter;
    private SearchVideoAdapter mVideoAdapter;

    /**
     * Keyword that pull-down searches again; while it is null, pull-down does nothing.
     */
    private String mKeyword;
    /**
     * Built on the root view in onCreateView, and used by followStar to animate the tapped view.
     */
    private PersonValueAnim mPersonValueAnim;

    /**
     * Set only by onPullDownToRefresh and cleared when the search reply, failure or error comes
     * back. It blocks a second pull while one is out and tells the callbacks to call
     * onRefreshComplete.
     */
    private boolean mIsRefresh = false;

    /** True while SearchActivity's own search for this tab is out. */
    public boolean mRequesting = false;

    public SearchAllFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SearchAllFragment.
     */
    public static SearchAllFragment newInstance(String param1, String param2) {
        SearchAllFragment fragment = new SearchAllFragment();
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
        mContentView =  inflater.inflate(R.layout.fragment_search_result_all, container, false);
        // Must be created before initUI, because adapter callbacks that reach followStar use it.
        mPersonValueAnim = new PersonValueAnim(getContext(), (ViewGroup) mContentView);
        initUI();
        return mContentView;
    }

    private void initUI() {
        initAllList();
    }

    private void initAllList() {
        mMergeList = (PullToRefreshListViewEx) mContentView.findViewById(R.id.allList);
        // Pull-up is never enabled here and onPullUpToRefresh is empty, so this tab only ever
        // shows page 1.
        mMergeList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mMergeAdapter = new MergeAdapter();
        mArtistAdapter = new SearchArtistAdapter(getActivity());

        // The row click callback goes through followStar, so the self-follow check and the request
        // stay in this fragment.
        mArtistAdapter.setFollowClickListener(new FollowClickListener() {
            @Override
            public void onFollowClick(String starId, View view) {
                followStar(starId, view);
            }
        });
        mVideoAdapter = new SearchVideoAdapter(getActivity());
        // Adding order fixes the on-screen order: all artist rows (header first) come before all
        // video rows.
        mMergeAdapter.addAdapter(mArtistAdapter);
        mMergeAdapter.addAdapter(mVideoAdapter);

        mMergeList.setAdapter(mMergeAdapter);

        mMergeList.setOnRefreshListener(this);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Always asks for page 1 with searchtype 0. The reply is handled in onSucceed under
     * URL_GLOBAL_SEARCH.
     */
    private void search(String keyword) {
        Log.i(TAG, "getGlobalSearch, keyword:" + keyword);
        Map<String, String> body = new FormEncodingBuilderEx()
                .add("page", String.valueOf(1))
                .add("pageSize", String.valueOf(Constant.PAGE_SIZE))
                .add("searchtype", String.valueOf(0))
                .add("keyword", keyword)
                .add("uid", getUid())
                .build();
        post(BuildConfig.URL_GLOBAL_SEARCH, body);
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) {
        Log.i(TAG, "onSucceed url:" + url);
        // Both search and follow replies arrive here, so the URL picks the branch.
        if (BuildConfig.URL_GLOBAL_SEARCH.equals(url)) {
            // Closes the spinner only for a request that started from a pull. Results that
            // SearchActivity passes in never set the flag.
            if (mIsRefresh) {
                mMergeList.onRefreshComplete();
                mIsRefresh = false;
            }
            List<SearchResultModel> results = JSON.parseArray(resultModel.getData(), SearchResultModel.class);
            // The parsed list is split by type and replaces both adapters' contents, so the old
            // results disappear even when the new list is empty.
            setResultDatas(results);
        } else if (BuildConfig.URL_ADD_FOLLOW.equals(url)) {
            Toast.makeText(getActivity(), "关注成功", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(String url, ResultModel resultModel) {
        Toast.makeText(getActivity(), resultModel.getMsg(), Toast.LENGTH_SHORT).show();
        // Clearing the flag lets the next pull-down through the guard in onPullDownToRefresh.
        // Without it, every later pull would be ignored.
        if (mIsRefresh) {
            mIsRefresh = false;
            mMergeList.onRefreshComplete();
        }
    }

    @Override
    public void onError(String url, Exception e) {
        // The flag is reset before the base class handles the error, so the list leaves its
        // refreshing state either way.
        if (mIsRefresh) {
            mIsRefresh = false;
            mMergeList.onRefreshComplete();
        }
        super.onError(url, e);
    }

    /**
     * Keeps, in reply order, only the results whose type is 1; results with any other type are
     * left out of the artist section.
     */
    private List<SearchResultModel> getArtistResult(List<SearchResultModel> results) {
        ArrayList<SearchResultModel> artists = new ArrayList<SearchResultModel>();
        for (SearchResultModel r: results) {
            if ( r.getType() == 1) {
                artists.add(r);
            }
        }

        return artists;
    }

    /**
     * Keeps, in reply order, only the results whose type is 2. A result whose type is neither 1
     * nor 2 ends up in neither section.
     */
    private List<SearchResultModel> getVideoResult(List<SearchResultModel> results) {
        ArrayList<SearchResultModel> videos = new ArrayList<SearchResultModel>();
        for (SearchResultModel r: results) {
            if ( r.getType() == 2) {
                videos.add(r);
            }
        }

        return videos;
    }

    public void setKeyword(String mKeyword) {
        this.mKeyword = mKeyword;
    }

    /**
     * Example: a reply typed [1, 2, 2, 1, 3] gives 2 artists and 2 videos, shown as 3 + 3 rows
     * with headers; the type-3 result is dropped.
     */
    public void setResultDatas(List<SearchResultModel> results) {
        List<SearchResultModel> artistList = getArtistResult(results);
        List<SearchResultModel> videoList = getVideoResult(results);
        mArtistAdapter.setDatas(artistList);
        mVideoAdapter.setDatas(videoList);
    }

    /** Results of SearchActivity's search; the keyword is kept for pull-down. */
    public void setResultDatas(List<SearchResultModel> results, String keyword) {
        setKeyword(keyword);
        setResultDatas(results);
    }

    private void followStar(String starId, View view) {
        // Following yourself is refused with a toast and no request is sent.
        if (!getUid().equals(starId)) {
            // The animation starts before the request is posted, so it plays whatever the reply
            // turns out to be.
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
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Ignored before any keyword is known or while a pull-down is still waiting for its reply.
        if (null == mKeyword || mIsRefresh) {
            return;
        }
        mIsRefresh = true;
        search(mKeyword);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
    }

    /**
     * Video section of the merged list. Position 0 is a header and data item n is at position n +
     * 1.
     */
    class SearchVideoAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context mContext;
        private ArrayList<SearchResultModel> mDatas = new ArrayList<SearchResultModel>();

        public SearchVideoAdapter(Context context) {
            this.mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        public void setDatas(List<SearchResultModel> datas) {
            mDatas.clear();
            mDatas.addAll(datas);
            notifyDataSetChanged();
        }

        public void addDatas(List<SearchResultModel> datas) {
            mDatas.addAll(datas);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The header counts as a row only when there is data. Example: 3 videos give 4 rows
            // and 0 videos give 0 rows, so an empty section shows no header.
            return mDatas.size() == 0 ? 0 : mDatas.size() + 1;
        }

        @Override
        public Object getItem(int i) {
            // Position 0 (the header) and positions past the last item give null. Example: with 3
            // items, getItem(2) returns mDatas.get(1).
            return i < mDatas.size() + 1 && i != 0 ? mDatas.get(i - 1) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemViewType(int position) {
            // Two view types make ListView hand back only a recycled view of the same type, so an
            // item row never gets the header as convertView and the tag cast finds a holder.
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (i == 0) {
                // The header is inflated anew on every call and the recycled view is ignored.
                view = mInflater.inflate(R.layout.search_video_header, null);
                return view;
            }

            SearchVideoItemHolder holder = null;
            // A new row looks up its children once and keeps them in the tag. A recycled row
            // reuses them and is only rebound below.
            if (view == null) {
                view = mInflater.inflate(R.layout.search_result_video_item, null);
                holder = new SearchVideoItemHolder();
                holder.position = i;
                holder.view = view;
                holder.cover = (ImageView) view.findViewById(R.id.videoCover);
                holder.liveIcon = view.findViewById(R.id.liveIcon);
                holder.duration = (TextView) view.findViewById(R.id.duration);
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.time = (TextView) view.findViewById(R.id.time);
                view.setTag(holder);
            } else {
                holder = (SearchVideoItemHolder) view.getTag();
            }
            setViewData(holder, mDatas.get(i - 1));   // 由于有header,i-1
            return view;
        }

        private void setViewData(SearchVideoItemHolder holder, final SearchResultModel s) {
            // Videotype 0 shows liveIcon and hides duration. Videotype 2 shows the time text in
            // duration and hides liveIcon.
            if (s.getVideotype() == 0) {
                holder.liveIcon.setVisibility(View.VISIBLE);
                holder.duration.setVisibility(View.GONE);
            } else if (s.getVideotype() == 2) {
                holder.duration.setText(s.getTime());
                holder.liveIcon.setVisibility(View.GONE);
                holder.duration.setVisibility(View.VISIBLE);
            }
            // Glide loads the cover into the reused ImageView, with default_img_43 shown until it
            // arrives.
            Glide.with(mContext).load(s.getCover()).placeholder(R.drawable.default_img_43).into(holder.cover);

            holder.title.setText(s.getTitle());
            holder.time.setText(s.getDate());
            // The listener is set again on every bind, so a recycled row opens the item it now
            // shows. The cid and the videotype, as a string, go to LiveDetailActivity.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, LiveDetailActivity.class);
                    intent.putExtra("JUMP_INTENT_LID", s.getCid());
                    intent.putExtra("JUMP_INTENT_TYPE", String.valueOf(s.getVideotype()));
                    mContext.startActivity(intent);
                }
            });
        }
    }

    /**
     * Inside this fragment the name SearchArtistAdapter means this nested class, since Java
     * resolves a member type before the package's top-level class of the same name. Unlike that
     * class, it adds a header row and keeps at most mFixArtistNum artists.
     */
    class SearchArtistAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context mContext;
        private ArrayList<SearchResultModel> mDatas = new ArrayList<SearchResultModel>();
        private FollowClickListener mFollowClickListener;
        /**
         * Upper limit on the artist rows held, not counting the header.
         */
        private int mFixArtistNum = 12;

        public SearchArtistAdapter(Context context) {
            this.mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        public void setDatas(List<SearchResultModel> datas) {
            mDatas.clear();
            // Example: 15 incoming artists keep only the first 12, giving 13 rows with the header.
            // 5 incoming keep all 5.
            if (datas.size() <= mFixArtistNum) {
                mDatas.addAll(datas);
            } else {
                for (int i = 0; i < mFixArtistNum; i++) {
                    mDatas.add(datas.get(i));
                }
            }

            notifyDataSetChanged();
        }

        public void addDatas(List<SearchResultModel> datas) {
            int size = mDatas.size();
            // Appends only up to the limit. Example: 10 held and 5 incoming gives 15 > 12, so the
            // loop adds the first 2 and stops at 12.
            if (datas.size() + size <= mFixArtistNum) {
                mDatas.addAll(datas);
            } else {
                // This branch runs only when datas holds more than mFixArtistNum - size items, so
                // datas.get(i) stays in range.
                for (int i = 0; i < (mFixArtistNum - size); i++) {
                    mDatas.add(datas.get(i));
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Same header rule as the video section: 0 artists give 0 rows, and n artists give n +
            // 1.
            return mDatas.size() == 0 ? 0 : mDatas.size() + 1;
        }

        @Override
        public Object getItem(int i) {
            return i < mDatas.size() +1 && i != 0 ? mDatas.get(i - 1) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (i == 0) {
                // Artist header, inflated anew each time, like the video header.
                view = mInflater.inflate(R.layout.search_artist_header, null);
                return view;
            }
            SearchArtistItemHolder holder = null;
            if (view == null) {
                view = mInflater.inflate(R.layout.search_result_artist_item, null);
                holder = new SearchArtistItemHolder();
                holder.position = i;
                holder.view = view;
                holder.avatar = (ImageView) view.findViewById(R.id.avatarImage);
                holder.nickname = (TextView) view.findViewById(R.id.nickname);
                holder.popularity = (TextView) view.findViewById(R.id.popularityNum);
                holder.fansNum = (TextView) view.findViewById(R.id.fansNum);
                holder.followBtn = view.findViewById(R.id.followBtn);
                holder.goIcon = view.findViewById(R.id.goIcon);
                view.setTag(holder);
            } else {
                holder = (SearchArtistItemHolder)view.getTag();
            }
            setViewData(holder, mDatas.get(i - 1)); // 由于有header,i-1
            return view;
        }

        private void setViewData(SearchArtistItemHolder holder, final SearchResultModel s) {
            holder.nickname.setText(s.getTitle());
            Glide.with(mContext)
                    .load(s.getCover())
                    .transform(new GlideRoundTransform(mContext, R.dimen.height_50dp))
                    .placeholder(R.drawable.default_icon_preload)
                    .error(R.drawable.default_icon)
                    .into(holder.avatar);
            holder.popularity.setText(String.valueOf(s.getHots()));

            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, StarDetailActivity.class);
                    intent.putExtra("KEY_STAR_ID", s.getCid());
                    mContext.startActivity(intent);
                }
            });
            // Every bind hides the follow button, shows goIcon and clears the follow listener, so
            // a recycled row keeps no earlier state; a tap on the row opens StarDetailActivity.
            holder.followBtn.setVisibility(View.GONE);
            holder.goIcon.setVisibility(View.VISIBLE);
            holder.followBtn.setOnClickListener(null);
        }

        public void setFollowClickListener(FollowClickListener listener) {
            mFollowClickListener = listener;
        }
    }

}
