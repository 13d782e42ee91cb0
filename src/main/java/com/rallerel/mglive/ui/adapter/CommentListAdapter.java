/*
 * Lists comments left on the user's posts. setListMessage replaces the rows and addListMessage
 * appends them through ItemsAdapter, and both redraw. getView reuses a ViewHolder kept as the row
 * tag to bind the name, text, time and photo. A tap on the photo reports that row's comment to the
 * listener.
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
import com.rallerel.mglive.data.user.DynamicMessageData;
import com.rallerel.mglive.utils.GlideRoundTransform;

import java.util.List;

/**
 * Comments on the user's posts: the writer's photo (tapping it reports onClickPhoto), name, the
 * comment and its time.
 */
public class CommentListAdapter extends ItemsAdapter<DynamicMessageData> {

    public interface OnClickListener {
        void onClickPhoto(DynamicMessageData messageData);
    }

    /**
     * Optional; with none set, photo taps are ignored.
     */
    private OnClickListener mListener;

    public CommentListAdapter(Context context) {
        super(context);
    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    public void setListMessage(List<DynamicMessageData> messages) {
        setItems(messages);
        notifyDataSetChanged();
    }

    public void addListMessage(List<DynamicMessageData> messages) {
        addItems(messages);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Looks up the four child views once per inflated row and keeps them in the tag, so
        // rebinds skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_comment_message, parent, false);
            holder = new ViewHolder();
            holder.photo = (ImageView) convertView.findViewById(R.id.comment_photo);
            holder.name = (TextView) convertView.findViewById(R.id.comment_name);
            holder.content = (TextView) convertView.findViewById(R.id.comment_content);
            holder.time = (TextView) convertView.findViewById(R.id.comment_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final DynamicMessageData data = mItems.get(position);
        holder.name.setText(data.getNickName());
        holder.content.setText(data.getContent());
        holder.time.setText(data.getDateTime());
        // GlideRoundTransform gets height_15dp here; default_icon_preload shows during the load
        // and default_icon on failure.
        Glide.with(mContext).load(data.getPhoto())
                .placeholder(R.drawable.default_icon_preload)
                .error(R.drawable.default_icon)
                .transform(new GlideRoundTransform(mContext, R.dimen.height_15dp))
                .into(holder.photo);
        // A new listener on each bind captures this row's data, so a recycled photo never reports
        // the comment it showed before.
        holder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickPhoto(data);
                }
            }
        });
        return convertView;
    }

    /**
     * Holds one row's child views; it becomes the row's tag and is created only together with the
     * row.
     */
    private static class ViewHolder {
        ImageView photo;
        TextView name;
        TextView content;
        TextView time;
    }
}
