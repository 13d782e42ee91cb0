/*
 * Binds a list of StarModel rows for a star search, recycling row views through a ViewHold kept as
 * the view tag and passing taps on the photo and the follow button to one OnClickListener. The
 * follow button's state comes from the star's isfans string compared to "true". It turns to the
 * followed, disabled state once the listener reports that a request was sent. setStarModelData
 * replaces the rows and addStarModelData appends to them, both through the ItemsAdapter base.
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
 * Rows of the filtered star search (AllStarActivity): photo, name, tags, "人气/粉丝" and a follow
 * button. Each row carries its ViewHold as tag and its StarModel under R.id.star_tag.
 */
public class SearchAllStarAdapter extends ItemsAdapter<StarModel> {

    /**
     * Set through setClickListener; the listener is read at tap time, so one set after rows are
     * bound still gets the taps.
     */
    public interface OnClickListener {
        /** Returns whether a follow request was sent. */
        boolean onClickAtten(StarModel star, View view);

        void onClickPhoto(StarModel starModel);
    }

    public static class ViewHold {
        ImageView photo;
        TextView name;
        TextView tags;
        public TextView hotsFans;
        TextView atten;
    }

    private OnClickListener mClickListener;

    public SearchAllStarAdapter(Context context) {
        super(context);
    }

    public void setClickListener(OnClickListener listener) {
        mClickListener = listener;
    }

    public void setStarModelData(List<StarModel> stars) {
        setItems(stars);
    }

    public void addStarModelData(List<StarModel> stars) {
        addItems(stars);
    }

    /** True when the tapped view is one of this adapter's rows (not a list header or footer). */
    public boolean isClickItem(View view) {
        // Rows always get a ViewHold as their plain tag in getView; any other view, or null, gives
        // false.
        return view != null && view.getTag() instanceof ViewHold;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold hold;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_all_star, parent, false);
            hold = new ViewHold();
            hold.photo = (ImageView) convertView.findViewById(R.id.iv_star_photo);
            hold.name = (TextView) convertView.findViewById(R.id.tv_star_name);
            hold.tags = (TextView) convertView.findViewById(R.id.tv_star_tags);
            hold.hotsFans = (TextView) convertView.findViewById(R.id.tv_star_hots_fans);
            hold.atten = (TextView) convertView.findViewById(R.id.tv_star_atten);
            convertView.setTag(hold);
        } else {
            hold = (ViewHold) convertView.getTag();
        }
        final StarModel star = mItems.get(position);
        // Set on every bind, not only on inflate, so a recycled row's keyed tag always names the
        // star it now shows.
        convertView.setTag(R.id.star_tag, star);
        hold.name.setText(star.getNickName());
        // Tags ["a","b"] show "a b"; null tags clear the text, so a recycled row keeps none of its
        // old tags.
        hold.tags.setText(star.getTags() == null ? "" : android.text.TextUtils.join(" ", star.getTags()));
        hold.hotsFans.setText("人气:" + star.getHots() + "    粉丝:" + star.getFans());
        Glide.with(mContext).load(star.getPhoto()).placeholder(R.drawable.default_icon_preload)
                .error(R.drawable.default_icon).into(hold.photo);
        final TextView atten = hold.atten;
        // Only the exact string "true" counts as followed; null or any other value shows the
        // follow text with the button enabled.
        showAtten(atten, "true".equals(star.getIsfans()));
        atten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked in order: with no listener, or with a star already followed, nothing is
                // called, and the button switches only when the listener returns true.
                if (mClickListener != null && !"true".equals(star.getIsfans())
                        && mClickListener.onClickAtten(star, v)) {
                    showAtten(atten, true);
                }
            }
        });
        hold.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onClickPhoto(star);
                }
            }
        });
        return convertView;
    }

    private void showAtten(TextView atten, boolean followed) {
        // A followed button is disabled so it cannot send the request again.
        atten.setText(followed ? R.string.star_followed : R.string.star_follow);
        atten.setEnabled(!followed);
    }
}
