/*
 * Lists the user's fans with a new mark, an intro, a photo and a follow-back button. Rows come in
 * through setFansData and addFansData, which do not redraw, so the caller notifies. getView binds
 * through a ViewHolder kept as the row tag. The button's state is read from each fan's isFollow
 * field, and a successful follow sets that field and redraws, so the new state survives recycling.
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
import com.rallerel.mglive.data.user.MyFansData;
import com.rallerel.mglive.utils.GlideRoundTransform;

import java.util.List;

/**
 * The user's fans. The first newFans rows are marked new. A fan not followed back has a follow
 * button (onClickAtten; when it reports a request sent, the row shows as followed); the photo
 * reports onClickPhoto.
 */
public class MyFansListViewAdapter extends ItemsAdapter<MyFansData> {

    public interface OnClickListener {
        /** Returns whether a follow request was sent. */
        boolean onClickAtten(MyFansData data, View view);

        void onClickPhoto(MyFansData data);
    }

    /**
     * Count of leading rows to mark new, fixed at construction; 0 marks none.
     */
    private final int mNewFans;
    private OnClickListener mListener;

    public MyFansListViewAdapter(Context context, int newFans) {
        super(context);
        mNewFans = newFans;
    }

    public void setClickListener(OnClickListener listener) {
        mListener = listener;
    }

    public void setFansData(List<MyFansData> fans) {
        setItems(fans);
    }

    public void addFansData(List<MyFansData> fans) {
        addItems(fans);
    }

    /** True when the tapped view is one of this adapter's rows (not a list header or footer). */
    public boolean isClickItem(View view) {
        // Holds because getView sets a ViewHolder as the tag of every row it makes.
        return view != null && view.getTag() instanceof ViewHolder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_fans, parent, false);
            holder = new ViewHolder();
            holder.photo = (ImageView) convertView.findViewById(R.id.fans_photo);
            holder.name = (TextView) convertView.findViewById(R.id.fans_name);
            holder.intr = (TextView) convertView.findViewById(R.id.fans_intr);
            holder.newMark = convertView.findViewById(R.id.fans_new);
            holder.attenBtn = (TextView) convertView.findViewById(R.id.fans_atten_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MyFansData data = mItems.get(position);
        holder.name.setText(data.getNickName());
        holder.intr.setText(data.getIntr());
        // The mark is set both ways because a recycled row may still carry it from an earlier
        // position; with newFans 3, rows 0 to 2 show it and row 3 onward hides it.
        holder.newMark.setVisibility(position < mNewFans ? View.VISIBLE : View.GONE);
        Glide.with(mContext).load(data.getPhoto())
                .placeholder(R.drawable.default_icon_preload)
                .error(R.drawable.default_icon)
                .transform(new GlideRoundTransform(mContext, R.dimen.height_15dp))
                .into(holder.photo);
        // Replaced on every bind, so the photo reports the fan now in the row.
        holder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickPhoto(data);
                }
            }
        });
        // Only 1 means followed; any other value shows an enabled follow button.
        boolean followed = data.getIsFollow() == 1;
        holder.attenBtn.setText(followed ? R.string.fans_followed : R.string.fans_follow);
        holder.attenBtn.setEnabled(!followed);
        holder.attenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true return means a request went out, so the fan is marked followed and the
                // redraw turns the button into the disabled followed state. On false nothing
                // changes.
                if (mListener != null && mListener.onClickAtten(data, v)) {
                    data.setIsFollow(1);
                    notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        ImageView photo;
        TextView name;
        TextView intr;
        View newMark;
        TextView attenBtn;
    }
}
