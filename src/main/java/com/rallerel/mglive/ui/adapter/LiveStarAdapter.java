/*
 * Binds the stars of a multi-star live show into strip cells. The list is the caller's own, held
 * by reference, so changes to it appear at the next notify. Each bind marks the photo of the star
 * that gifts go to and takes the follow state from MaxApplication's follow list. The follow tap
 * only reports to the listener, so the caller updates that list and redraws.
 */
package com.rallerel.mglive.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.MaxApplication;
import com.rallerel.mglive.data.StarModel;

import java.util.List;

/**
 * The star strip of a live show with several stars: photo, name and a follow button per star,
 * the star receiving gifts marked. The follow button shows whether the star is followed and
 * hands the tap to the listener.
 */
public class LiveStarAdapter extends BaseAdapter {

    public interface onStarItemClickListener {
        void onClick(StarModel starModel, View view);
    }

    private final Context mContext;
    private final List<StarModel> mStars;
    /**
     * Null until changeCheckStar is called; while null, row 0 counts as checked.
     */
    private StarModel mCheckStar;
    private onStarItemClickListener mListener;

    public LiveStarAdapter(Context context, List<StarModel> stars) {
        mContext = context;
        mStars = stars;
    }

    public void setOnClickListener(onStarItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Marks the star that gifts now go to; the first star until one is chosen.
     */
    public void changeCheckStar(StarModel star) {
        // Does not redraw; the caller notifies to move the mark.
        mCheckStar = star;
    }

    @Override
    public int getCount() {
        return mStars.size();
    }

    @Override
    public StarModel getItem(int position) {
        return mStars.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_live_full_star, parent, false);
        }
        final StarModel star = getItem(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.iv_live_full_star_icon);
        TextView name = (TextView) convertView.findViewById(R.id.tv_live_full_star_name);
        TextView follow = (TextView) convertView.findViewById(R.id.tv_live_full_star_follow);

        Glide.with(mContext).load(star.getPhoto()).placeholder(R.drawable.default_icon_preload)
                .error(R.drawable.default_icon).into(icon);
        name.setText(star.getNickName());
        // Stars are matched by uid, and a star with a null uid is never checked. For example,
        // after changeCheckStar with the second star, row 0 loses the mark and only rows with that
        // uid show it.
        boolean checked = mCheckStar == null ? position == 0 : star.getUid() != null && star.getUid().equals(mCheckStar.getUid());
        icon.setSelected(checked);

        // Read on each bind, so a uid added to that list shows as followed here at the next
        // redraw.
        boolean followed = MaxApplication.getInstance().getFollows().contains(star.getUid());
        follow.setSelected(followed);
        follow.setText(followed ? R.string.live_star_followed : R.string.live_star_follow);
        // Replaced on each bind, so a recycled cell reports the star it now shows.
        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(star, v);
                }
            }
        });
        return convertView;
    }
}
