/*
 * Builds a section with a title row above a horizontal list of live users. initUI keeps the
 * element's ArrayList as mData and passes the element to the title view only when that list
 * exists. refreshView builds a fresh LiveUserListAdapter over the list on each call. Elements
 * whose data is not an ArrayList hide both the title and the list.
 */
package com.rallerel.mglive.ui.template.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.rallerel.mglive.R;
import com.rallerel.mglive.data.template.ElementModel;
import com.rallerel.mglive.ui.template.data.LiveModelData;

import java.util.ArrayList;
import java.util.List;

public class LiveUserListView extends BaseView{
    private SimpleTitleView mSimpleTitleView;
    private RecyclerView mRecyclerView;
    private LiveUserListAdapter mLiveUserListAdapter;

    private List<LiveModelData> mData;

    public LiveUserListView(Context mContext) {
        super(mContext);
    }

    @Override
    public View initView() {
        LinearLayout mView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_model_live_user, null);
        mRecyclerView=(RecyclerView)mView.findViewById(R.id.hlv_live_user);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mSimpleTitleView=new SimpleTitleView(getContext());
        // Inserted at index 0 so the title sits above the list inside the inflated LinearLayout.
        mView.addView(mSimpleTitleView.getView(),0);
        return mView;
    }

    @Override
    public void initUI(ElementModel data) {
        // Cleared first so that a null element or non-list data leaves mData null, and refreshView
        // then does nothing.
        mData =null;
        if (data != null) {
            if (data.getData() != null && (data.getData() instanceof ArrayList)) {
                mData = (ArrayList<LiveModelData>) data.getData();
            }else {
                // A null element skips this branch, so the title and list keep their earlier
                // visibility.
                hiddenView();
            }

        }
        if(mData!=null){
            mSimpleTitleView.initUI(data);
        }
        refreshView();
    }

    @Override
    public void refreshView() {
        if (mData != null) {
            mSimpleTitleView.getView().setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
            // A new adapter is created on each refresh rather than updating the old one through
            // setDatas.
            mLiveUserListAdapter = new LiveUserListAdapter(getContext(), mData);
            mRecyclerView.setAdapter(mLiveUserListAdapter);

        }
    }

    private void hiddenView(){
        mSimpleTitleView.getView().setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
    }
    @Override
    public boolean isData(ElementModel data) {
        // An empty ArrayList still counts as data.
        return (data!=null && data.getData()!=null && (data.getData() instanceof ArrayList));
    }

    @Override
    public void onClick(View v) {

    }
}
