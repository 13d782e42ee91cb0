/*
 * Backs the user menu list: a fixed set of six entries, each naming an icon, a title, a display
 * type and the Activity class it leads to. The constructor builds that set. addStarRooomItem and
 * addUserAttenItem later insert optional entries at the top, and removeStarRoomItem and
 * removeUserAttenItem take them out; all four are keyed on the target class through findItem and
 * removeItem. Every row uses one layout, and getView shows or hides its text and badge views
 * according to the entry's type.
 */
package com.rallerel.mglive.ui.user.adapate;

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
import com.rallerel.mglive.ui.live.StarDetailActivity;
import com.rallerel.mglive.ui.user.MessageCenterActivity;
import com.rallerel.mglive.ui.user.QrCodeScanActivity;
import com.rallerel.mglive.ui.user.UserAttentionActivity;
import com.rallerel.mglive.ui.user.UserMgMoneyActivity;
import com.rallerel.mglive.ui.user.UserOpinionActivity;
import com.rallerel.mglive.ui.user.UserSettingActivity;
import com.rallerel.mglive.ui.user.card.UserCardActivity;
import com.rallerel.mglive.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MyListViewAdapter extends BaseAdapter {

    /**
     * Created in loadData from the constructor, so it is never null after construction.
     */
    private List<UserItem> items;

    private Context context;

    public MyListViewAdapter(Context context) {
        this.context = context;
        loadData();
    }

    /**
     * The order here is the display order; entries added later go in front of it.
     */
    private void loadData() {
        items = new ArrayList<>();
        UserItem centerItem = new UserItem();
        centerItem.type = UserItem.ITEM_TYPE_ICON_TEXT;
        centerItem.title = "我的消息";
        centerItem.icon = R.drawable.message;
        centerItem.smallIcon = R.drawable.new_red_bg;
        centerItem.cls = MessageCenterActivity.class;
        items.add(centerItem);

        centerItem = new UserItem();
        centerItem.type = UserItem.ITEM_TYPE_TEXT;
        centerItem.title = "我的金币";
        centerItem.icon = R.drawable.mg_money;
        centerItem.text = "";
        centerItem.cls = UserMgMoneyActivity.class;
        items.add(centerItem);

        centerItem = new UserItem();
        centerItem.type = UserItem.ITEM_TYPE_TEXT;
        centerItem.title = "我的卡劵";
        centerItem.icon = R.drawable.user_card;
        centerItem.text = "";
        centerItem.cls = UserCardActivity.class;
        // Set to false so a divider shows under this entry; the other entries built here keep the
        // default true and hide it.
        centerItem.isHiddenLine = false;
        items.add(centerItem);

        centerItem = new UserItem();
        centerItem.type = UserItem.ITEM_TYPE_NULL;
        centerItem.title = "扫一扫";
        centerItem.icon = R.drawable.qr_code;
        centerItem.cls = QrCodeScanActivity.class;
        items.add(centerItem);

        centerItem = new UserItem();
        centerItem.type = UserItem.ITEM_TYPE_NULL;
        centerItem.title = "设置";
        centerItem.icon = R.drawable.setting;
        centerItem.cls = UserSettingActivity.class;
        items.add(centerItem);

        centerItem = new UserItem();
        centerItem.type = UserItem.ITEM_TYPE_ICON_TEXT;
        centerItem.title = "意见反馈";
        centerItem.icon = R.drawable.opinion;
        centerItem.cls = UserOpinionActivity.class;
        items.add(centerItem);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; the entries are reached through getItems instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Types run from 1 to 3, and the list needs every type to be below this count, so 4 covers
        // all three.
        return 4;
    }

    //在这里实现多种类型的关键是，重载getItemViewType这个函数
    @Override
    public int getItemViewType(int position) {
        // Rows are only handed back as convertView to a position of the same type.
        return items.get(position).type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;
        // A position past the end of the list returns a null row.
        if(position < items.size()){
            // A fresh holder is made on each call but is replaced by the stored one when a row is
            // reused.
            ViewHolder viewHolder = new ViewHolder();
            if (convertView == null) {
                // Inflates with the application context, while Glide below loads through the
                // adapter's own context.
                LayoutInflater inflater = LayoutInflater.from(MaxApplication.getAppContext());
                rowView = inflater.inflate(R.layout.main_user_item_view1, null);

                viewHolder.iconImage = (ImageView) rowView.findViewById(R.id.item_icon);
                viewHolder.titleText = (TextView) rowView.findViewById(R.id.item_title);
                viewHolder.smallIconText = (TextView) rowView.findViewById(R.id.item_small_icon_text);
                viewHolder.textView = (TextView) rowView.findViewById(R.id.item_text);
                viewHolder.groupLine = rowView.findViewById(R.id.group_line);
                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                rowView = convertView;
            }
            UserItem data = items.get(position);
            // icon is a drawable resource id, loaded through Glide into the row's image.
            Glide.with(context).load(data.icon).into(viewHolder.iconImage);
            viewHolder.titleText.setText(data.title);
            // The divider view may be absent from the layout. When it is present it follows
            // isHiddenLine, which stays true unless an entry sets it to false.
            if(viewHolder.groupLine != null) {
                if (!data.isHiddenLine) {
                    viewHolder.groupLine.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.groupLine.setVisibility(View.GONE);
                }
            }
            switch (data.type) {
                case UserItem.ITEM_TYPE_NULL://普通项
                    viewHolder.textView.setVisibility(View.GONE);
                    viewHolder.smallIconText.setVisibility(View.GONE);
                    break;
                case UserItem.ITEM_TYPE_ICON_TEXT://图标文案项
                    viewHolder.textView.setVisibility(View.GONE);
                    // The badge text appears only when smallIconText is non-empty; the message
                    // entry sets none, so its badge stays hidden.
                    if(!StringUtil.isNullorEmpty(data.smallIconText)){
                        viewHolder.smallIconText.setVisibility(View.VISIBLE);
                        viewHolder.smallIconText.setText(data.smallIconText);
                    }else {
                        viewHolder.smallIconText.setVisibility(View.GONE);
                    }
                    break;
                case UserItem.ITEM_TYPE_TEXT://文本项
                    // The text is shown as it is; the coin and card entries set it to an empty
                    // string.
                    viewHolder.textView.setVisibility(View.VISIBLE);
                    viewHolder.textView.setText(data.text);
                    viewHolder.smallIconText.setVisibility(View.GONE);
                    break;
                default: break;
            }
        }
        return rowView;
    }

    /**
     * Compares classes by identity and returns the first matching entry, or null when none
     * matches.
     */
    public UserItem findItem(Class cls){
        UserItem item = null;
        if(items != null && items.size() > 0){
            for (UserItem userItem : items){
                if(userItem.cls == cls){
                    item = userItem;
                    break;
                }
            }
        }
        return item;
    }

    /**
     * Adds the space entry only if it is absent, at position 0, and refreshes the list; a second
     * call does nothing.
     */
    public void addStarRooomItem(){
        UserItem starRoomItem = findItem(StarDetailActivity.class);
        if(starRoomItem == null){
            starRoomItem = new UserItem();
            starRoomItem.type = UserItem.ITEM_TYPE_NULL;
            starRoomItem.title = "我的空间";
            starRoomItem.icon = R.drawable.star_room;
            starRoomItem.cls = StarDetailActivity.class;
            starRoomItem.isHiddenLine = false;
            items.add(0, starRoomItem);
            notifyDataSetChanged();
        }
    }

    public void addUserAttenItem(){
        // Same as adding with zero follows and zero new follows, which gives the text "0" and an
        // empty badge.
        addUserAttenItem(0, 0);
    }

    /**
     * When the entry already exists nothing changes, including its counts. For attenNum 12 and
     * newAttenNum 3 the text is "12" and smallIconText is "3"; with newAttenNum 0 the badge text
     * is empty. As an ITEM_TYPE_TEXT entry, getView shows the text and hides the badge view.
     */
    public void addUserAttenItem(int attenNum, int newAttenNum){
        UserItem userAtten = findItem(UserAttentionActivity.class);
        if(userAtten == null) {
            userAtten = new UserItem();
            userAtten.type = UserItem.ITEM_TYPE_TEXT;
            userAtten.title = "已粉艺人";
            userAtten.icon = R.drawable.user_atten;
            userAtten.smallIcon = R.drawable.me_item_small_icon;
            if(newAttenNum > 0){
                userAtten.smallIconText = "" + newAttenNum;
            }else{
                userAtten.smallIconText = "";
            }
            userAtten.text = "" + attenNum;
            userAtten.cls = UserAttentionActivity.class;
            userAtten.isHiddenLine = true;
            // Inserted at 0 like the space entry, so whichever of the two is added last sits on
            // top.
            items.add(0, userAtten);
            notifyDataSetChanged();
        }
    }

    public void removeStarRoomItem(){
        removeItem(StarDetailActivity.class);
    }

    public void removeUserAttenItem(){
        removeItem(UserAttentionActivity.class);
    }

    /**
     * Removes entries whose class matches; unlike the add methods, it does not call
     * notifyDataSetChanged.
     */
    public void removeItem(Class cls){
        if(items != null && items.size() > 0){
            for(int i = 0; i < items.size(); i++){
                if(items.get(i).cls == cls){
                    items.remove(i);
                }
            }
        }
    }

    /**
     * Returns the live list, so a caller's edits change what the adapter shows.
     */
    public List<UserItem> getItems() {
        return items;
    }

    /**
     * Plain data for one menu row; type decides which side views getView shows.
     */
    public class UserItem {
        /***空类型项 不传文本框参数*/
        public static final int ITEM_TYPE_NULL = 1;
        /***图标文案类型项 传 smallicon 和 smallicontext 参数*/
        public static final int ITEM_TYPE_ICON_TEXT = 2;
        /***文本框类型项 传text参数*/
        public static final int ITEM_TYPE_TEXT = 3;
        /***标题*/
        public String title;
        /***图标*/
        public int icon;
        /***类型*/
        public int type;
        /***右边小图标*/
        public int smallIcon;
        /***右边小图标文案*/
        public String smallIconText;
        /***右边文字*/
        public String text;
        /**是否在该item 隐藏下方分割线**/
        public boolean isHiddenLine = true;
        /***传入指定page***/
        public Class<?> cls;
    }

    /**
     * Caches a row's child views in the row's tag; groupLine may be null.
     */
    public class ViewHolder {
        ImageView iconImage;
        TextView titleText;
        TextView smallIconText;
        TextView textView;
        View groupLine;
    }
}
