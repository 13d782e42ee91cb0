/*
 * Builds one row per RecomTagStar group, with a title, an optional dynamic cover and a strip of
 * artist cells. Taps go to a TagStarListener as the tag name, the dynamic id or the artist's uid.
 * The row view is recycled, but its artist cells are inflated anew on every bind.
 */
package com.rallerel.mglive.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rallerel.mglive.R;
import com.rallerel.mglive.data.StarModel;
import com.rallerel.mglive.data.star.RecomTagStar;
import com.rallerel.mglive.utils.StringUtil;

import java.util.List;

/**
 * The recommended tag groups: per group a title (opens the tag's star search), the group's newest
 * dynamic (opens it) and up to four artists (open their rooms).
 */
public class TagStarAdapter extends ItemsAdapter<RecomTagStar> {

    /**
     * Caps the artist strip; a group with more artists shows only its first four.
     */
    private static final int MAX_ARTISTS = 4;

    /**
     * Each callback gets only a string from the tapped group or artist; the listener is read at
     * tap time, so it may be set after binding.
     */
    public interface TagStarListener {
        void forword(String tagName);

        void toDynamic(String dynamicId);

        void toStarRoom(String uid);
    }

    private TagStarListener mListener;

    public TagStarAdapter(Context context) {
        super(context);
    }

    public void setListener(TagStarListener listener) {
        mListener = listener;
    }

    public void setTagStars(List<RecomTagStar> tagStars) {
        setItems(tagStars);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_tag_star, parent, false);
        }
        final RecomTagStar group = mItems.get(position);
        TextView title = (TextView) convertView.findViewById(R.id.tv_tag_star_title);
        title.setText(group.getName());
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.forword(group.getName());
                }
            }
        });
        ImageView cover = (ImageView) convertView.findViewById(R.id.iv_tag_star_dynamic);
        // A hidden cover takes no taps, so a click listener is set only when there is a dynamic to
        // open.
        if (StringUtil.isNullorEmpty(group.getDynamicId())) {
            cover.setVisibility(View.GONE);
        } else {
            cover.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(group.getDynamicCover()).placeholder(R.drawable.default_img_43).into(cover);
            cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.toDynamic(group.getDynamicId());
                    }
                }
            });
        }
        LinearLayout artists = (LinearLayout) convertView.findViewById(R.id.ll_tag_star_artists);
        // Rows are recycled, so the previous group's artist cells have to go first, or they would
        // pile up next to the new ones.
        artists.removeAllViews();
        // Stops at the list's size or at MAX_ARTISTS, whichever comes first; a null list adds no
        // cells.
        for (int i = 0; group.getArtists() != null && i < group.getArtists().size() && i < MAX_ARTISTS; i++) {
            final StarModel star = group.getArtists().get(i);
            // Inflated with the strip as parent but not attached; addView attaches it below with
            // its own params.
            View cell = inflater.inflate(R.layout.item_star_style_grid, artists, false);
            // Width 0 with weight 1 splits the strip evenly among the cells added: two artists get
            // half each, four get a quarter each.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            ((TextView) cell.findViewById(R.id.tv_style_star_name)).setText(star.getNickName());
            Glide.with(mContext).load(star.getPhoto()).placeholder(R.drawable.default_icon_preload)
                    .error(R.drawable.default_icon).into((ImageView) cell.findViewById(R.id.iv_style_star_photo));
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.toStarRoom(star.getUid());
                    }
                }
            });
            artists.addView(cell, lp);
        }
        return convertView;
    }
}
