/*
 * Loads the first page of ten recommended tag groups and shows them in a list, leaving out groups
 * that have no artists. Each load result is reported to a LoadListener set by the parent, and
 * isRefreshSuccess() stays false from refreshView until the response comes back. Adapter callbacks
 * open a tag's artist list, a dynamic's detail screen or an artist's page, and the "more" row
 * opens the full artist screen with no tag.
 */
package com.rallerel.mglive.ui.entertainer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseFragment;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.star.RecomTagStar;
import com.rallerel.mglive.ui.adapter.TagStarAdapter;
import com.rallerel.mglive.ui.discovery.DetailsActivity;
import com.rallerel.mglive.ui.live.StarDetailActivity;
import com.rallerel.mglive.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 脱星的根据分类显示艺人的集合
 */
public class StarTagListFragment extends BaseFragment implements View.OnClickListener,
        TagStarAdapter.TagStarListener{
    private View mView;
    private ListView mTagStarList;
    private RelativeLayout mMore;
    private TagStarAdapter mTagStarAdapter;
    private LoadListener mListener;
    /**
     * Starts true, so before its first refreshView this fragment never holds back the parent's
     * completion check.
     */
    private boolean isRefreshSuccess = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_star_tag_list,null);
        initUI(mView);
        return mView;
    }

    private void initUI(View view) {
        mTagStarList = (ListView)view.findViewById(R.id.lv_tag_star);
        mTagStarAdapter = new TagStarAdapter(getContext());
        mTagStarAdapter.setListener(this);
        mTagStarList.setAdapter(mTagStarAdapter);

        mMore = (RelativeLayout)view.findViewById(R.id.rl_more);
        mMore.setOnClickListener(this);
    }

    private void initData() {
        Map<String,String> param = new FormEncodingBuilderEx()
                .add("uid",getUid())
                .add("token",getToken())
                .add("page","1")
                .add("pageSize","10")
                .build();
        post(BuildConfig.URL_RECOM_TAG_ARTIST,param);
    }

    public void refreshView() {
        // Cleared before the post so the parent waits for this response.
        isRefreshSuccess = false;
        initData();
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) {
        if (BuildConfig.URL_RECOM_TAG_ARTIST.equals(url)) {
            List<RecomTagStar> recomTagStars = JSON.parseArray(resultModel.getData(),
                    RecomTagStar.class);
            // When the data does not parse, the list keeps its old rows, yet the load still counts
            // as a success below.
            if (recomTagStars != null) {
                recomTagStars = removeEmptyData(recomTagStars);
                mTagStarAdapter.setTagStars(recomTagStars);
                UIUtil.setListViewHeight(mTagStarList);
            }
            isRefreshSuccess = true;
            if (mListener != null) {
                mListener.onLoadSuccess(getId());
            }
        }
        super.onSucceed(url, resultModel);
    }

    @Override
    public void onFailure(String url, ResultModel resultModel) {
        // The flag stays false, so the parent's completion check cannot pass until a later load of
        // this list succeeds.
        isRefreshSuccess = false;
        if (mListener != null) {
            mListener.onLoadError(getId());
        }
        super.onFailure(url, resultModel);
    }

    @Override
    public void onError(String url, Exception e) {
        isRefreshSuccess = false;
        if (mListener != null) {
            mListener.onLoadError(getId());
        }
        super.onError(url, e);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_more:
                // No KEY_TAG extra is added here, unlike forword, which passes the tapped tag's
                // name.
                navigate(AllStarActivity.class);
                break;
        }
    }

    @Override
    public void forword(String tagName) {
        // Called by the adapter with a tag name, sent as KEY_TAG just like a tap on the parent's
        // hot-tag row.
        Intent intent = new Intent(getContext(), AllStarActivity.class);
        intent.putExtra("KEY_TAG", tagName);
        startActivity(intent);
    }

    @Override
    public void toDynamic(String dynamicId) {
        Intent intent = new Intent(getContext(), DetailsActivity.class);
        intent.putExtra("dynamic_id", dynamicId);
        startActivity(intent);
    }

    @Override
    public void toStarRoom(String uid) {
        Intent intent = new Intent(getContext(), StarDetailActivity.class);
        intent.putExtra("KEY_STAR_ID", uid);
        startActivity(intent);
    }

    /**
     * Edits the given list in place and returns it. For example, with groups at indices 0 to 3
     * where 1 and 3 have no artists, the collected indices [1, 3] are removed as 3 then 1, leaving
     * the old 0 and 2.
     */
    private List<RecomTagStar> removeEmptyData(List<RecomTagStar> recomTagStars) {
        List<Integer> removeIndex = new ArrayList<Integer>();
        for (int i = 0; recomTagStars != null && i < recomTagStars.size(); i++) {
            RecomTagStar recomTagStar = recomTagStars.get(i);
            // A null artist list and an empty one are both treated as empty.
            if (recomTagStar.getArtists() == null || recomTagStar.getArtists().size() == 0) {
                removeIndex.add(i);
            }
        }
        // remove from the highest index down so earlier removals don't shift later ones
        for (int j = removeIndex.size() - 1; j >= 0; j--) {
            Integer index = removeIndex.get(j);
            if (index != null) {
                // intValue() picks remove(int), by position; passing the Integer itself would call
                // remove(Object) and look for an equal element instead.
                recomTagStars.remove(index.intValue());
            }
        }
        return recomTagStars;
    }

    public void setListener(LoadListener listener) {
        this.mListener = listener;
    }

    public boolean isRefreshSuccess() {
        return isRefreshSuccess;
    }
}
