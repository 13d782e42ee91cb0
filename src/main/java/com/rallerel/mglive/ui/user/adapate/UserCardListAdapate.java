/*
 * Lists the user's cards, coloring each card face and stamping it according to its expiry and use
 * status. The data list stays null until setUserCardDatas supplies one, and getCount reports zero
 * until then. addUserCardDatas appends later pages to that same list. getView recycles rows
 * through a ViewHolder kept in the row tag and rebinds every view on each call, so a reused row
 * keeps nothing from its last position.
 */
package com.rallerel.mglive.ui.user.adapate;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rallerel.mglive.R;
import com.rallerel.mglive.data.user.UserCardData;

import java.util.List;

/***
 * 用户我的卡劵列表数据适配器
 */
public class UserCardListAdapate extends BaseAdapter {
    /**
     * Holds the caller's list itself rather than a copy, so addUserCardDatas also adds to the
     * caller's list.
     */
    private List<UserCardData> userCardDatas;
    private Context context;

    public UserCardListAdapate(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return userCardDatas != null ? userCardDatas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return userCardDatas != null ? userCardDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout itemViewLayout = null;

        if (convertView == null) {
            itemViewLayout = (RelativeLayout) inflater.inflate(R.layout.layout_user_card_item, null);
            // Needed because a layout inflated without a parent drops the layout params of its
            // root.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemViewLayout.setLayoutParams(params);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.cardImageLayout = (RelativeLayout) itemViewLayout.findViewById(R.id.card_image_layout);
            viewHolder.userCardLogoImage = (ImageView) itemViewLayout.findViewById(R.id.user_card_logo_image);
            viewHolder.cardTitleText = (TextView) itemViewLayout.findViewById(R.id.card_title_text);
            viewHolder.cardTitleConditionText = (TextView) itemViewLayout.findViewById(R.id.card_title_condition_text);
            viewHolder.cardPriceText = (TextView) itemViewLayout.findViewById(R.id.card_price_text);
            viewHolder.cardCompanyText = (TextView) itemViewLayout.findViewById(R.id.card_company_text);
            viewHolder.cardCompanyOverdueText = (TextView) itemViewLayout.findViewById(R.id.card_company_overdue_text);

            viewHolder.card_disable_image = (ImageView) itemViewLayout.findViewById(R.id.card_disable_image);
            itemViewLayout.setTag(viewHolder);
        } else {
            itemViewLayout = (RelativeLayout) convertView;
        }
        UserCardData data = userCardDatas.get(position);

        ViewHolder holder = (ViewHolder) itemViewLayout.getTag();

        // mutate gives this row its own copy of the background's state, so setting its color does
        // not tint other rows that share the same drawable.
        GradientDrawable myGrad = (GradientDrawable) holder.cardImageLayout.getBackground().mutate();
        // Only a card with status 0 and useStatus 0 gets its own color, parsed from getImageBg;
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse. Every
        // other combination uses the shared disabled color.
        if(data.getStatus() == 0 && data.getUseStatus() == 0) {//未过期且未使用状态
            myGrad.setColor(Color.parseColor(data.getImageBg()));
        }else {//其他状态
            myGrad.setColor(context.getResources().getColor(R.color.user_card_list_disable_bg));
        }
        holder.cardImageLayout.setBackgroundDrawable(myGrad);

        Glide.with(context).load(data.getCompanyLogo()).into(holder.userCardLogoImage);

        holder.cardTitleText.setText(data.getName());

        holder.cardTitleConditionText.setText(data.getRequire());

        // Concatenating with an empty string turns the price into a String, so the text overload
        // of setText is used.
        holder.cardPriceText.setText("" + data.getPrice());

        holder.cardCompanyText.setText(data.getCompany());

        holder.cardCompanyOverdueText.setText(data.getValidate());

        // Expiry is checked before use, so a card with status 1 and useStatus 1 shows the overdue
        // stamp. The final branch clears the image, so a recycled row drops the stamp from its
        // earlier card.
        if(data.getStatus() == 1) {//过期状态
            holder.card_disable_image.setImageResource(R.drawable.user_card_overdue);
        }else if(data.getUseStatus() == 1) {//已使用状态
            holder.card_disable_image.setImageResource(R.drawable.user_card_use);
        }else {
            holder.card_disable_image.setImageDrawable(null);
        }
        return itemViewLayout;
    }

    public void setUserCardDatas(List<UserCardData> userCardDatas) {
        // A null argument leaves the current list in place.
        if(userCardDatas != null) {
            this.userCardDatas = userCardDatas;
        }
    }

    public void addUserCardDatas(List<UserCardData> userCardDatas) {
        if(userCardDatas != null) {
            // Appends to the list given to setUserCardDatas; the adapter does not call
            // notifyDataSetChanged itself.
            this.userCardDatas.addAll(userCardDatas);
        }
    }

    public List<UserCardData> getUserCardDatas() {
        return userCardDatas;
    }

    class ViewHolder {
        RelativeLayout cardImageLayout;
        ImageView userCardLogoImage;
        TextView cardTitleText;
        TextView cardTitleConditionText;
        TextView cardPriceText;
        TextView cardCompanyText;
        TextView cardCompanyOverdueText;

        ImageView card_disable_image;
    }
}
