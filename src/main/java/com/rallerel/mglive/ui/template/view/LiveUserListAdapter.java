/*
 * Backs a RecyclerView of live users, one cell per LiveModelData, showing a name, a count text and
 * a cover image. Each bound cell stores its position as a tag on its root view. A single click
 * listener reads that tag back to find the item and passes its uid to StartActivityDelayUtil.
 * setDatas swaps the list and redraws every cell.
 */
package com.rallerel.mglive.ui.template.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rallerel.mglive.R;
import com.rallerel.mglive.ui.template.data.LiveModelData;
import com.rallerel.mglive.utils.StartActivityDelayUtil;
import com.rallerel.mglive.utils.StringUtil;

import java.util.List;

public class LiveUserListAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context mContext;
    /**
     * Holds the caller's list reference as passed in. It may be null, which getItemCount treats as
     * empty.
     */
    private List<LiveModelData> datas;
    private LayoutInflater inflater = null;

    public LiveUserListAdapter(Context context, List<LiveModelData> data) {
        this.mContext = context;
        this.datas = data;
        inflater = LayoutInflater.from(context);
    }

    public void setDatas(List<LiveModelData> datas) {
        this.datas = datas;

        notifyDataSetChanged();
    }

    /**
     * Holds the four child views of one cell so binding does not search the layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public View contentView;
        public TextView nameText;
        public TextView descText;
        public ImageView headView;
        public ImageView iconView;

        public ViewHolder(View itemView) {
            super(itemView);

            contentView = itemView;
            nameText = (TextView) itemView.findViewById(R.id.tv_actor_name);
            descText = (TextView) itemView.findViewById(R.id.tv_actor_desc);
            headView = (ImageView) itemView.findViewById(R.id.iv_actor_bg);
            iconView = (ImageView) itemView.findViewById(R.id.iv_actor_icon);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View convertView = inflater.inflate(R.layout.view_model_live_user_item, null);

        ViewHolder viewHolder = new ViewHolder(convertView);
        // One listener instance serves every cell; the position to act on comes from the tag set
        // in onBindViewHolder.
        viewHolder.contentView.setOnClickListener(this);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        // The tag is rewritten on each bind, so a recycled cell reports the position it currently
        // shows.
        viewHolder.contentView.setTag(position);

        LiveModelData data = datas.get(position);
        if(data != null){
            String name = data.getNickName();
            // The count text is what appears in the description slot.
            String desc = data.getCount();
            // Shown again, since a holder last bound to a null item has all four hidden.
            viewHolder.iconView.setVisibility(View.VISIBLE);
            viewHolder.headView.setVisibility(View.VISIBLE);
            viewHolder.nameText.setVisibility(View.VISIBLE);
            viewHolder.descText.setVisibility(View.VISIBLE);
            if (name != null) {
                viewHolder.nameText.setText(name);
            }else{
                viewHolder.nameText.setText("");
            }
            if (desc != null) {
                viewHolder.descText.setText(desc);
            }else{
                viewHolder.descText.setText("");
            }
            String imageUrl = data.getCover();
            // An empty cover falls back to the avatar photo.
            if(StringUtil.isNullorEmpty(imageUrl)){
                imageUrl = data.getPhoto();
            }
            Glide.with(mContext).load(imageUrl).placeholder(R.drawable.default__img_11)
                    .error(R.drawable.default__img_11).into(viewHolder.headView);
        }else{
            viewHolder.iconView.setVisibility(View.GONE);
            viewHolder.headView.setVisibility(View.GONE);
            viewHolder.nameText.setVisibility(View.GONE);
            viewHolder.descText.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public void onClick(View v) {
        // Reads the position stored at bind time and looks the item up in the current list.
        int position = (Integer) v.getTag();

        LiveModelData liveModelData = datas.get(position);
        // A null item's cell is blank and opens nothing.
        if (liveModelData == null) {
            return;
        }
        String uId = liveModelData.getUid();
        StartActivityDelayUtil startActivityDelayUtil=StartActivityDelayUtil.instance(mContext);
        startActivityDelayUtil.startAcitiy(uId);
    }
}
