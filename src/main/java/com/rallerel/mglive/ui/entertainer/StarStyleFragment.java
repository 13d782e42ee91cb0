/*
 * Shows one tag's artists in a grid and lets the user page through them by tapping a refresh
 * button that spins while a request is running. The tag model comes in through setStarStyleModel,
 * either before or after the view exists, and both paths hand its artist list to the grid adapter.
 * Each successful page replaces the grid's content and the model's list, and moves the page
 * counter on, wrapping back to the first page after a short batch. Grid taps open the tapped
 * artist's detail screen.
 */
package com.rallerel.mglive.ui.entertainer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseFragment;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.StarModel;
import com.rallerel.mglive.data.StarStyleModel;
import com.rallerel.mglive.ui.adapter.AllStarStyleGridAdapter;
import com.rallerel.mglive.ui.live.StarDetailActivity;
import com.rallerel.mglive.utils.L;
import com.rallerel.mglive.utils.Toast;
import com.rallerel.mglive.widget.MGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 全部嗨友二级界面Fragment  已脱星
 */
public class StarStyleFragment extends BaseFragment
        implements AdapterView.OnItemClickListener,View.OnClickListener{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private MGridView mGridView;
    /**
     * Must be set before a grid tap or a refresh, since both read it without a null check.
     */
    private StarStyleModel starStyleModel;
    private AllStarStyleGridAdapter allStarStyleGridAdapter;
    private LinearLayout updateTagStarBtn;
    private ImageView refreshImg;
    private Animation refreshAnim;
    /**
     * This tag's page counter; each tag's fragment starts at the first page.
     */
    public Integer page = 1;
    /**
     * Size of each requested batch; a batch with fewer items is taken as the end of the tag's
     * artists.
     */
    public static final Integer PAGE_SIZE = 6;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment StarStyleFragment.
     */
    public static StarStyleFragment newInstance(String param1, String param2) {
        StarStyleFragment fragment = new StarStyleFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public StarStyleFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_all_star_style, container, false);
        allStarStyleGridAdapter = new AllStarStyleGridAdapter(this);
        // Covers a model set before the view existed; setStarStyleModel covers the other order.
        if (starStyleModel != null) {
            allStarStyleGridAdapter.setmStyleStarList(starStyleModel.getStarModels());
        }
        mGridView = (MGridView)view.findViewById(R.id.mgv_star_style);
        mGridView.setAdapter(allStarStyleGridAdapter);
        mGridView.setOnItemClickListener(this);
        updateTagStarBtn = (LinearLayout)view.findViewById(R.id.updateTagStarBtn);
        updateTagStarBtn.setOnClickListener(this);
        refreshImg = (ImageView)view.findViewById(R.id.refreshImg);
        // A linear interpolator gives the spin a constant speed instead of the default easing at
        // its start and end.
        refreshAnim = AnimationUtils.loadAnimation(getContext(), R.anim.progress_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        refreshAnim.setInterpolator(lin);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is looked up in the model's list, which onSucceed keeps in step with the
        // grid, so the tapped cell and the opened artist match.
        StarModel starModel = starStyleModel.getStarModels().get(position);
        Intent intent = new Intent(getActivity(), StarDetailActivity.class);
        intent.putExtra("KEY_STAR_ID", starModel.getUid());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.updateTagStarBtn:
                startRefreshAnim();
                updateTagStars();
                break;
        }
    }

    /**
     * Sends the current page; the counter only moves on in onSucceed, so a failed request leaves
     * the same page to try again.
     */
    public void updateTagStars() {
        Map<String,String> param = new FormEncodingBuilderEx()
                        .add("uid", getUid())
                        .add("tag",starStyleModel.getName())
                        .add("page",page.toString())
                        .add("pageSize",PAGE_SIZE.toString())
                        .build();
        post(BuildConfig.URL_TAGS_STARS_CHANGE,param);
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) {
        if (BuildConfig.URL_TAGS_STARS_CHANGE.equals(url)) {

            List<StarModel> starModels = JSON.parseArray(resultModel.getData(),StarModel.class);
            // No data is an empty batch: the grid empties and the next tap starts over.
            if (starModels == null) starModels = new ArrayList<StarModel>();
            if (allStarStyleGridAdapter != null) {
                allStarStyleGridAdapter.setmStyleStarList(starModels);
                allStarStyleGridAdapter.notifyDataSetChanged();
            }
            // The batch is copied into the model's own list, keeping it equal to what the grid
            // shows.
            starStyleModel.getStarModels().clear();
            starStyleModel.getStarModels().addAll(starModels);
            L.d(TAG,resultModel.getData());
            // For example, page 2 returning 6 artists sets the counter to 3, while page 3
            // returning 4 sets it to 4 and then back to 1, so the next tap starts over.
            page++;
            if (starModels.size() < PAGE_SIZE){
                page = 1;
            }
            endRefreshAnim();
        }

        super.onSucceed(url, resultModel);
    }

    @Override
    public void onError(String url, Exception e) {
        // The spin only stops for the paging URL; other failed posts leave it alone.
        if (BuildConfig.URL_TAGS_STARS_CHANGE.equals(url)) {
            endRefreshAnim();
        }
        super.onError(url, e);
    }

    @Override
    public void onFailure(String url, ResultModel resultModel) {
        if (BuildConfig.URL_TAGS_STARS_CHANGE.equals(url)) {
            endRefreshAnim();
        }
        // The toast is shown for every failed post from this fragment, whatever its URL.
        Toast.makeText(getActivity(), resultModel.getMsg(), Toast.LENGTH_SHORT).show();
        super.onFailure(url, resultModel);
    }

    /**
     * Needs a non-null model; when the view already exists the grid switches to the new model's
     * artists at once.
     */
    public void setStarStyleModel(StarStyleModel starStyleModel){
        this.starStyleModel = starStyleModel;
        if (allStarStyleGridAdapter != null) {
            allStarStyleGridAdapter.setmStyleStarList(starStyleModel.getStarModels());
        }
    }
    /**
     * Null before onCreateView, so the animation is skipped if called too early.
     */
    private void startRefreshAnim(){
        if (refreshImg != null) {
            refreshImg.startAnimation(refreshAnim);
        }
    }
    private void endRefreshAnim(){
        if (refreshImg != null) {
            refreshImg.clearAnimation();
        }
    }
}
