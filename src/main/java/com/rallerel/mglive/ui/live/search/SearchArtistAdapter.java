/*
 * Binds artist search results to list rows with no header and no size limit. setDatas replaces the
 * list and addDatas appends to it for paging, and each row opens StarDetailActivity for its cid.
 * Views are looked up once per inflated row and kept in a SearchArtistItemHolder tag.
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
import com.rallerel.mglive.ui.live.StarDetailActivity;
import com.rallerel.mglive.utils.GlideRoundTransform;

import java.util.ArrayList;
import java.util.List;

public class SearchArtistAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<SearchResultModel> mDatas = new ArrayList<SearchResultModel>();
    private FollowClickListener mFollowClickListener;

    public SearchArtistAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces everything held. An empty list clears the rows.
     */
    public void setDatas(List<SearchResultModel> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * Keeps existing rows and appends the new page after them, in reply order.
     */
    public void addDatas(List<SearchResultModel> datas) {
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int i) {
        // Indexes past the end give null instead of throwing.
        return i < mDatas.size() ? mDatas.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SearchArtistItemHolder holder = null;
        // Only a freshly inflated row gets a new holder. A recycled row keeps the one in its tag,
        // and its position field still holds the position it was first built for.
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
        // Data index equals list position, since this adapter has no header row.
        setViewData(holder, mDatas.get(i));
        return view;
    }

    private void setViewData(SearchArtistItemHolder holder, final SearchResultModel s) {
        holder.nickname.setText(s.getTitle());
        // Glide rounds the avatar and shows default_icon_preload while loading and default_icon if
        // the load fails.
        Glide.with(mContext).load(s.getCover())
                .transform(new GlideRoundTransform(mContext, R.dimen.height_50dp))
                .placeholder(R.drawable.default_icon_preload)
                .error(R.drawable.default_icon)
                .into(holder.avatar);
        holder.popularity.setText(String.valueOf(s.getHots()));

        // Re-set on each bind so a recycled row opens the artist it now shows.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, StarDetailActivity.class);
                intent.putExtra("KEY_STAR_ID", s.getCid());
                mContext.startActivity(intent);
            }
        });

        // Each row shows goIcon with the follow button hidden and its listener cleared, so
        // recycled rows all end up the same.
        holder.followBtn.setVisibility(View.GONE);
        holder.goIcon.setVisibility(View.VISIBLE);
        holder.followBtn.setOnClickListener(null);

    }

    /**
     * Stores the callback only; this adapter does not invoke it itself.
     */
    public void setFollowClickListener(FollowClickListener listener) {
        mFollowClickListener = listener;
    }
}
