/*
 * Feeds search results to a list view as rows of cover, title, date and a live badge or duration,
 * and opens LiveDetailActivity when a row is tapped. The adapter keeps its own list: setDatas
 * replaces it for a first page and addDatas appends later pages, and both refresh the view.
 * getView reuses recycled rows through a SearchVideoItemHolder kept in the row's tag, then
 * setViewData binds the current model and click target onto that holder.
 */
package com.rallerel.mglive.ui.live.search;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rallerel.mglive.R;
import com.rallerel.mglive.data.SearchResultModel;
import com.rallerel.mglive.ui.live.LiveDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchVideoAdapter extends BaseAdapter {

    /**
     * The adapter's own list: setDatas and addDatas copy the caller's elements into it, so later
     * changes to the caller's list do not affect it.
     */
    private ArrayList<SearchResultModel> mDatas = new ArrayList<SearchResultModel>();
    private Context mContext;
    private LayoutInflater mInflater;


    public SearchVideoAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * A null list makes addAll throw after clear has already run, which leaves the adapter empty.
     */
    public void setDatas(List<SearchResultModel> data) {
        this.mDatas.clear();
        this.mDatas.addAll(data);
        notifyDataSetChanged();
    }

    public void addDatas(List<SearchResultModel> data) {
        this.mDatas.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // An index past the end returns null, but a negative index still reaches get and throws.
        if (position < mDatas.size()) {
            return mDatas.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids say nothing about which model a row held before
        // setDatas.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        final SearchVideoItemHolder holder;
        if(view == null) {
            view = mInflater.inflate(R.layout.search_result_video_item, null);
            holder = new SearchVideoItemHolder();
            // Set only when the row is first inflated; a recycled row keeps the position it was
            // created for.
            holder.position = position;
            holder.view = view;
            holder.cover = (ImageView) view.findViewById(R.id.videoCover);
            holder.liveIcon = view.findViewById(R.id.liveIcon);
            holder.duration = (TextView) view.findViewById(R.id.duration);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.time = (TextView) view.findViewById(R.id.time);
            // The tag lets a recycled convertView hand back its holder, so findViewById runs once
            // per row.
            view.setTag(holder);
        }else {
            holder = (SearchVideoItemHolder)view.getTag();
        }

        final SearchResultModel model = mDatas.get(position);
        //设置数据
        setViewData(holder, model);
        return view;
    }

    /**
     * Any videotype other than 0 or 2 leaves the badge and duration visibility as the recycled row
     * last had it.
     */
    private void setViewData(final SearchVideoItemHolder holder, final SearchResultModel model) {
        // 0: 直播中, 2: 回放
        if(model.getVideotype() == 0) {
            holder.liveIcon.setVisibility(View.VISIBLE);
            holder.duration.setVisibility(View.GONE);
        }else if(model.getVideotype() == 2){
            holder.duration.setText(model.getTime());
            holder.liveIcon.setVisibility(View.GONE);
            holder.duration.setVisibility(View.VISIBLE);
        }
        //图片
        Glide.with(mContext).load(model.getCover())
                .placeholder(R.drawable.default_img_43).into(holder.cover);
        //标题
        holder.title.setText(model.getTitle());
        holder.time.setText(model.getDate());

        // The listener is replaced on each bind, so a recycled row opens the model it now shows
        // and not the one it was created for.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, LiveDetailActivity.class);
                intent.putExtra("JUMP_INTENT_LID", model.getCid());
                // The type goes over as text, so a replay is passed as "2".
                intent.putExtra("JUMP_INTENT_TYPE", String.valueOf(model.getVideotype()));
                mContext.startActivity(intent);
            }
        });
    }



}
