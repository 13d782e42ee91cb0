/*
 * Shows the ranked stars plus one trailing cell by reporting one item more than the list holds and
 * a second view type for that last position.
 */
package com.rallerel.mglive.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rallerel.mglive.R;
import com.rallerel.mglive.data.StarModel;

import java.util.List;

/**
 * The zone ranking strip: one cell per ranked star (place, photo, name, hots), then a trailing
 * "more" cell whose item is null.
 */
public class StarRankAdapter extends ItemsAdapter<StarModel> {

    public StarRankAdapter(Context context) {
        super(context);
    }

    public void setRanks(List<StarModel> ranks) {
        setItems(ranks);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With three ranks the count is 4: positions 0 to 2 are rank cells and position 3 is the
        // more cell.
        return mItems.size() + 1;
    }

    @Override
    public int getViewTypeCount() {
        // Two types keep the list from handing a more cell's view to a rank position, or the
        // reverse, since getView reuses convertView without checking its layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < mItems.size() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The more cell has no data to bind, so a recycled view is returned as it is.
        if (position == mItems.size()) {
            return convertView != null ? convertView
                    : LayoutInflater.from(mContext).inflate(R.layout.item_star_rank_more, parent, false);
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_star_rank, parent, false);
        }
        // The place is one-based: position 0 shows 1.
        StarModel star = mItems.get(position);
        ((TextView) convertView.findViewById(R.id.tv_rank_no)).setText(String.valueOf(position + 1));
        ((TextView) convertView.findViewById(R.id.tv_rank_name)).setText(star.getNickName());
        ((TextView) convertView.findViewById(R.id.tv_rank_hots)).setText("" + star.getHots());
        Glide.with(mContext).load(star.getPhoto()).placeholder(R.drawable.default_icon_preload)
                .error(R.drawable.default_icon).into((ImageView) convertView.findViewById(R.id.iv_rank_photo));
        return convertView;
    }
}
