/*
 * Lists the watch history rows with photo, nickname, hots and a follow button. Rows come in
 * through setFansData or addFansData, which do not redraw, so the caller notifies. Follow state is
 * read by uid from MaxApplication's app-wide follow list, so the same star shows as followed in
 * every row. A uid added to that list elsewhere also shows at the next redraw.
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
import com.rallerel.mglive.common.MaxApplication;
import com.rallerel.mglive.data.discovery.WatchMMData;
import com.rallerel.mglive.utils.GlideRoundTransform;

import java.util.List;

/**
 * The watch history: one row per star card seen. A star not followed yet has a follow button
 * (onClickAtten; when it reports a request sent, the row shows as followed); the photo reports
 * onClickPhoto.
 */
public class NormalHisAdapter extends ItemsAdapter<WatchMMData> {

    public interface OnClickListener {
        /** Returns whether a follow request was sent. */
        boolean onClickAtten(WatchMMData data, View view);

        void onClickPhoto(WatchMMData data);
    }

    /**
     * Optional; with none set, taps on the photo and the button do nothing.
     */
    private OnClickListener mListener;

    public NormalHisAdapter(Context context) {
        super(context);
    }

    public void setClickListener(OnClickListener listener) {
        mListener = listener;
    }

    public void setFansData(List<WatchMMData> data) {
        setItems(data);
    }

    public void addFansData(List<WatchMMData> data) {
        addItems(data);
    }

    /** True when the tapped view is one of this adapter's rows (not a list header or footer). */
    public boolean isClickItem(View view) {
        return view != null && view.getTag() instanceof ViewHolder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_normal_his, parent, false);
            holder = new ViewHolder();
            holder.photo = (ImageView) convertView.findViewById(R.id.iv_photo);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.intr = (TextView) convertView.findViewById(R.id.tv_num);
            holder.attenBtn = (TextView) convertView.findViewById(R.id.tv_follow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final WatchMMData data = mItems.get(position);
        holder.name.setText(data.getNickName());
        holder.intr.setText("人气:" + data.getHots());
        Glide.with(mContext).load(data.getPhoto())
                .placeholder(R.drawable.default_icon_preload)
                .error(R.drawable.default_icon)
                .transform(new GlideRoundTransform(mContext, R.dimen.height_25dp))
                .into(holder.photo);
        // A new listener on each bind, so a recycled photo reports the star now in its row.
        holder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickPhoto(data);
                }
            }
        });
        boolean followed = MaxApplication.getInstance().getFollows().contains(data.getUid());
        holder.attenBtn.setText(followed ? "已粉" : "粉TA");
        // Disabled once followed, so a second request cannot be sent from this row.
        holder.attenBtn.setEnabled(!followed);
        holder.attenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a request is reported sent, the uid is added to the app-wide follows and
                // the redraw switches every row of that star to the followed label. On false
                // nothing changes.
                if (mListener != null && mListener.onClickAtten(data, v)) {
                    MaxApplication.getInstance().addFollow(data.getUid());
                    notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }

    /**
     * Child views of one row, created with it and kept as its tag; isClickItem checks for this
     * type.
     */
    private static class ViewHolder {
        ImageView photo;
        TextView name;
        TextView intr;
        TextView attenBtn;
    }
}
