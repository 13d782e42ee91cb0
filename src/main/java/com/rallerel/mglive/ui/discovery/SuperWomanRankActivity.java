/*
 * Keeps three parallel lists indexed by tab position: group ids, tab names and rank adapters.
 * Position 0 is the overall ranking, marked by a null id. onCreate posts requests for the group
 * list and the overall ranking; the group reply appends one entry to each list and refreshes the
 * pager and the tab strip. Selecting a tab calls loadRank, which fetches each tab only until it is
 * loaded. Group rankings go out one at a time, tracked by mLoadingGroup, and each group reply
 * retries the tab shown now. Replies come back through the onSucceed, onFailure and onError
 * overrides, matched by URL.
 */
package com.rallerel.mglive.ui.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActionActivity;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.StarModel;
import com.rallerel.mglive.ui.adapter.ItemsAdapter;
import com.rallerel.mglive.ui.live.StarDetailActivity;
import com.rallerel.mglive.utils.StringUtil;
import com.rallerel.mglive.utils.Toast;
import com.viewpagerindicator.UnderLineTabPageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The full ranking of a zone (extras key_aid, key_cid, key_title): tab "总榜" holds the whole
 * ranking (URL_SUPER_WOMAN_RANK), one more tab per group (URL_SUPER_WOMAN_RANK_GROUPS) holds that
 * group's ranking (URL_SUPER_WOMAN_RANK_BY_GROUPS), loaded when the tab is first shown. A row
 * opens the star's room.
 */
public class SuperWomanRankActivity extends BaseActionActivity implements ViewPager.OnPageChangeListener {

    /**
     * Only page 1 of this size is ever requested, so a ranking shows at most 50 stars.
     */
    private static final String PAGE_SIZE = "50";

    private String mAid;
    private String mCid;
    private final List<String> mGroupIds = new ArrayList<String>();
    private final List<String> mGroupNames = new ArrayList<String>();
    private final List<RankAdapter> mAdapters = new ArrayList<RankAdapter>();
    private ViewPager mViewPager;
    private UnderLineTabPageIndicator mIndicator;
    /** The group whose ranking is being loaded, or null. */
    private String mLoadingGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAid = getIntent().getStringExtra("key_aid");
        mCid = getIntent().getStringExtra("key_cid");
        String title = getIntent().getStringExtra("key_title");
        setTitle(StringUtil.isNullorEmpty(title) ? getString(R.string.star_rank_title) : title);
        setContentView(R.layout.activity_super_woman_rank);

        // Index 0 is the overall tab; loadRank uses its null id to choose the overall URL.
        mGroupIds.add(null);
        mGroupNames.add(getString(R.string.star_rank_all));
        mAdapters.add(new RankAdapter());
        mViewPager = (ViewPager) findViewById(R.id.vp_super_woman_rank);
        mViewPager.setAdapter(new RankPagerAdapter());
        mIndicator = (UnderLineTabPageIndicator) findViewById(R.id.indicator_super_woman_rank);
        mIndicator.setTextBackground(R.drawable.superwoman_rank_tab_line_drawable);
        // Binds the indicator at tab 0 before the groups exist; the indicator is refreshed when
        // they arrive.
        mIndicator.setViewPager(mViewPager, 0);
        mViewPager.addOnPageChangeListener(this);

        // The result of this post is not checked; if the request fails, only the overall tab
        // remains.
        post(BuildConfig.URL_SUPER_WOMAN_RANK_GROUPS, params().build());
        loadRank(0);
    }

    private FormEncodingBuilderEx params() {
        FormEncodingBuilderEx builder = new FormEncodingBuilderEx();
        // Every request carries uid, and the aid and cid read from the starting intent.
        builder.add("uid", getUid());
        builder.add("aid", mAid);
        builder.add("cid", mCid);
        return builder;
    }

    private void loadRank(int position) {
        String gid = mGroupIds.get(position);
        // loaded is set only when a reply fills the adapter, so a tab whose request failed is
        // fetched again the next time it is selected.
        if (mAdapters.get(position).loaded) {
            return;
        }
        FormEncodingBuilderEx builder = params();
        builder.add("page", "1");
        builder.add("pageSize", PAGE_SIZE);
        // The overall ranking has no in-flight guard; selecting its tab again before the reply
        // posts a second request.
        if (gid == null) {
            post(BuildConfig.URL_SUPER_WOMAN_RANK, builder.build());
        } else if (mLoadingGroup == null) {
            builder.add("gid", gid);
            // mLoadingGroup is set only when post reports that the request went out, so a refused
            // request does not block later groups.
            if (post(BuildConfig.URL_SUPER_WOMAN_RANK_BY_GROUPS, builder.build())) {
                mLoadingGroup = gid;
            }
        }
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) throws JSONException {
        if (BuildConfig.URL_SUPER_WOMAN_RANK_GROUPS.equals(url)) {
            JSONArray groups = JSON.parseArray(resultModel.getData());
            // A null array leaves only the overall tab.
            for (int i = 0; groups != null && i < groups.size(); i++) {
                JSONObject group = groups.getJSONObject(i);
                mGroupIds.add(group.getString("gid"));
                mGroupNames.add(group.getString("name"));
                mAdapters.add(new RankAdapter());
            }
            // Both the pager and the tab strip are refreshed so that their tab counts agree with
            // the lists.
            mViewPager.getAdapter().notifyDataSetChanged();
            mIndicator.notifyDataSetChanged();
        } else if (BuildConfig.URL_SUPER_WOMAN_RANK.equals(url)) {
            // Index 0 always holds the overall ranking.
            mAdapters.get(0).setRanks(JSON.parseArray(resultModel.getData(), StarModel.class));
        } else if (BuildConfig.URL_SUPER_WOMAN_RANK_BY_GROUPS.equals(url)) {
            // The reply is matched to its tab through mLoadingGroup, and indexOf returns the first
            // tab with that id. A null marker makes indexOf find the overall tab's null at 0, and
            // the position > 0 test skips it, as it does -1.
            int position = mGroupIds.indexOf(mLoadingGroup);
            mLoadingGroup = null;
            if (position > 0) {
                mAdapters.get(position).setRanks(JSON.parseArray(resultModel.getData(), StarModel.class));
            }
            // the tab shown meanwhile may still wait for its ranking
            loadRank(mViewPager.getCurrentItem());
        }
        // The base handler runs after the lists and adapters are updated.
        super.onSucceed(url, resultModel);
    }

    @Override
    public void onFailure(String url, ResultModel resultModel) {
        if (BuildConfig.URL_SUPER_WOMAN_RANK_BY_GROUPS.equals(url)) {
            // Clearing the marker lets the next selection request a group again; the failed tab
            // stays unloaded and retries when it is selected.
            mLoadingGroup = null;
        }
        // Failures of the group list and of the overall ranking show the server message the same
        // way.
        Toast.makeText(this, resultModel.getMsg(), Toast.LENGTH_SHORT).show();
        super.onFailure(url, resultModel);
    }

    @Override
    public void onError(String url, Exception e) {
        if (BuildConfig.URL_SUPER_WOMAN_RANK_BY_GROUPS.equals(url)) {
            // Errors clear the marker as failures do, but no toast is shown here.
            mLoadingGroup = null;
        }
        super.onError(url, e);
    }

    @Override
    public void onPageSelected(int position) {
        // Runs on every selection; loadRank returns at once for a tab that is already loaded.
        loadRank(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private class RankPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The tab count follows mAdapters, which grows when the group list arrives.
            return mAdapters.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mGroupNames.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Creates a new ListView each time but reuses the tab's adapter, so a loaded ranking
            // survives the page being destroyed and rebuilt.
            final ListView list = new ListView(SuperWomanRankActivity.this);
            list.setAdapter(mAdapters.get(position));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Here position is the tapped row, shadowing the page position; the row's item
                    // is cast to StarModel.
                    StarModel star = (StarModel) parent.getAdapter().getItem(position);
                    Intent intent = new Intent(SuperWomanRankActivity.this, StarDetailActivity.class);
                    intent.putExtra("KEY_STAR_ID", star.getUid());
                    startActivity(intent);
                }
            });
            container.addView(list);
            return list;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private class RankAdapter extends ItemsAdapter<StarModel> {
        /**
         * Becomes true only in setRanks, after a reply, and is read by loadRank.
         */
        private boolean loaded;

        RankAdapter() {
            super(SuperWomanRankActivity.this);
        }

        void setRanks(List<StarModel> list) {
            setItems(list);
            // A tab counts as loaded even when its list is empty, so an empty ranking is not
            // fetched again.
            loaded = true;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_super_woman_rank, parent, false);
            }
            // The rank number shown is the row position + 1, so the order follows the list as
            // received.
            StarModel star = mItems.get(position);
            ((TextView) convertView.findViewById(R.id.tv_rank_no)).setText(String.valueOf(position + 1));
            ((TextView) convertView.findViewById(R.id.tv_rank_name)).setText(star.getNickName());
            ((TextView) convertView.findViewById(R.id.tv_rank_hots)).setText("" + star.getHots());
            // Glide shows the preload image while loading and the default icon on failure.
            Glide.with(parent.getContext()).load(star.getPhoto()).placeholder(R.drawable.default_icon_preload)
                    .error(R.drawable.default_icon).into((ImageView) convertView.findViewById(R.id.iv_rank_photo));
            return convertView;
        }
    }
}
