/*
 * Holds each current filter as a string and shows one shared option list under the three headers.
 * mMode records which header filled the list, so onItemClick knows which value to set. initData
 * must run after onCreateView because it writes to the header views. It also starts the hot-tag
 * request, whose answer triggers the first onSelectChange. Choosing a province chains into that
 * province's city list in the same ListView.
 */
package com.rallerel.mglive.ui.entertainer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseFragment;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.star.TagModel;
import com.rallerel.mglive.utils.ConstantUtil;
import com.rallerel.mglive.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The filters of the star search: tag (from the hot tags), region (province, then its city) and
 * constellation. A section not chosen keeps its label ("标签", "地区", "星座"); "全部" is a choice
 * that means the same. Each choice tells the listener, which reads the getters and searches.
 */
public class AllStarSelectFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Callbacks to the host; all of them are skipped while no listener is set.
     */
    public interface OnAllStarSelectListener {
        void onSelectChange();

        void onLoadSuccess();

        void onLoadError();
    }

    /**
     * Always the first entry of every option list.
     */
    private static final String ALL = "全部";
    private static final int MODE_TAG = 1;
    private static final int MODE_PROVINCE = 2;
    private static final int MODE_CITY = 3;
    private static final int MODE_XZ = 4;

    private TextView mTagView;
    private TextView mAreaView;
    private TextView mXzView;
    private ListView mOptionList;
    private OnAllStarSelectListener mListener;
    private final List<String> mTags = new ArrayList<String>();
    /**
     * Which list is showing; 0 until the first header tap.
     */
    private int mMode;

    /**
     * Kept for onSucceed, which adds it to the tags when the server list lacks it.
     */
    private String mDefaultTag;
    private String mTag;
    private String mProvince;
    private String mCity;
    private String mXz;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_star_select, container, false);
        mTagView = (TextView) view.findViewById(R.id.tv_select_tag);
        mAreaView = (TextView) view.findViewById(R.id.tv_select_area);
        mXzView = (TextView) view.findViewById(R.id.tv_select_xz);
        mOptionList = (ListView) view.findViewById(R.id.lv_select_options);
        mTagView.setOnClickListener(this);
        mAreaView.setOnClickListener(this);
        mXzView.setOnClickListener(this);
        mOptionList.setOnItemClickListener(this);
        return view;
    }

    public void setListener(OnAllStarSelectListener listener) {
        mListener = listener;
    }

    /**
     * Resets the filters, with the given tag chosen (none if empty), and loads the tags; the first
     * search follows once they are there.
     */
    public void initData(String defaultTag) {
        mDefaultTag = defaultTag;
        // With an empty tag, the header label itself is stored as the tag value.
        mTag = StringUtil.isNullorEmpty(defaultTag) ? getString(R.string.star_select_tag) : defaultTag;
        mProvince = getString(R.string.star_select_area);
        // The city starts as the same area label as the province.
        mCity = mProvince;
        mXz = getString(R.string.star_select_xz);
        mTagView.setText(mTag);
        mAreaView.setText(mProvince);
        mXzView.setText(mXz);
        // No search runs here. The tag answer calls onSelectChange, and a failure sends
        // onLoadError instead.
        loadHotTags();
    }

    public void loadHotTags() {
        Map<String, String> body = new FormEncodingBuilderEx()
                .add("uid", getUid())
                .add("token", getToken())
                .add("type", "0").build();
        post(BuildConfig.URL_HOT_TAGS, body);
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) {
        if (BuildConfig.URL_HOT_TAGS.equals(url)) {
            // A null result passes the null check in the loop below as no tags.
            List<TagModel> tags = JSON.parseArray(resultModel.getData(), TagModel.class);
            mTags.clear();
            // Rebuilt from scratch on every load, with 全部 first: server tags A and B plus default
            // tag C give 全部, A, B, C.
            mTags.add(ALL);
            for (int i = 0; tags != null && i < tags.size(); i++) {
                mTags.add(tags.get(i).getName());
            }
            if (!StringUtil.isNullorEmpty(mDefaultTag) && !mTags.contains(mDefaultTag)) {
                mTags.add(mDefaultTag);
            }
            if (mListener != null) {
                mListener.onLoadSuccess();
                // The host hears that the load succeeded first, then gets the first search with
                // the current filters.
                mListener.onSelectChange();
            }
        }
        super.onSucceed(url, resultModel);
    }

    @Override
    public void onFailure(String url, ResultModel resultModel) {
        // Only the tag request reports failures to the listener; other urls go straight to the
        // base class.
        if (BuildConfig.URL_HOT_TAGS.equals(url) && mListener != null) {
            mListener.onLoadError();
        }
        super.onFailure(url, resultModel);
    }

    @Override
    public void onError(String url, Exception e) {
        if (BuildConfig.URL_HOT_TAGS.equals(url) && mListener != null) {
            mListener.onLoadError();
        }
        super.onError(url, e);
    }

    @Override
    public void onClick(View v) {
        // Any view other than the tag and area headers counts as the constellation header.
        int mode = v.getId() == R.id.tv_select_tag ? MODE_TAG
                : v.getId() == R.id.tv_select_area ? MODE_PROVINCE : MODE_XZ;
        // Tapping the header of the open list closes it; a different header swaps in its own
        // options.
        if (mOptionList.getVisibility() == View.VISIBLE && mMode == mode) {
            mOptionList.setVisibility(View.GONE);
            return;
        }
        List<String> options = new ArrayList<String>();
        if (mode == MODE_TAG) {
            // The tags come from the last load; before the first load, the list is empty.
            options.addAll(mTags);
        } else if (mode == MODE_PROVINCE) {
            options.add(ALL);
            options.addAll(ConstantUtil.getProVinces());
        } else {
            options.add(ALL);
            options.addAll(Arrays.asList(getResources().getStringArray(R.array.star_xingzuo)));
        }
        showOptions(mode, options);
    }

    private void showOptions(int mode, List<String> options) {
        mMode = mode;
        // A new adapter on every open, so the list never keeps the previous section's entries.
        mOptionList.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.item_star_select_option,
                R.id.tv_select_option, options));
        mOptionList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Read from the adapter, so the choice always matches the list shown in the current mode.
        String choice = (String) parent.getAdapter().getItem(position);
        if (mMode == MODE_TAG) {
            mTag = choice;
            mTagView.setText(choice);
        } else if (mMode == MODE_PROVINCE) {
            mProvince = choice;
            // A new province resets the city to the area label, so a city from the old province is
            // not kept.
            mCity = getString(R.string.star_select_area);
            mAreaView.setText(choice);
            // getCitys must return a list that can grow, because 全部 is inserted into it.
            List<String> cities = ConstantUtil.getCitys(choice);
            if (!cities.isEmpty()) {
                // a province is chosen: its cities follow, "全部" keeps the whole province
                cities.add(0, ALL);
                // The list stays open in city mode, and the search below runs with the province
                // alone until a city is picked.
                showOptions(MODE_CITY, cities);
                if (mListener != null) {
                    mListener.onSelectChange();
                }
                // Returns early to keep the list visible. A province whose city list is empty
                // falls through and closes it.
                return;
            }
        } else if (mMode == MODE_CITY) {
            mCity = choice;
            // Choosing 全部 stores it as the city, but the header keeps showing the province.
            if (!ALL.equals(choice)) {
                mAreaView.setText(choice);
            }
        } else {
            mXz = choice;
            mXzView.setText(choice);
        }
        // Every final choice closes the list and starts one search.
        mOptionList.setVisibility(View.GONE);
        if (mListener != null) {
            mListener.onSelectChange();
        }
    }

    public String getSelectTag() {
        return mTag;
    }

    public String getSelectProvince() {
        return mProvince;
    }

    public String getSelectCity() {
        return mCity;
    }

    public String getSelectXz() {
        return mXz;
    }
}
