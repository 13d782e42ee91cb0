/*
 * Lists stars with their hots and fan counts in one of two modes fixed at construction. Mode 1
 * shows a follow button and a tappable photo, and hands both taps to AtteListenerCallBack. Any
 * other mode shows an arrow and leaves the photo inert. The caller fills the rows with
 * setAttentionList or addAttentionList and then notifies, while cleanItems empties the list and
 * redraws at once. A successful follow is written back into the StarModel, so it survives
 * rebinding.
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
 * Star rows with hots and fans. Type 1 (recommended stars) adds a follow button and a tappable
 * photo; type 2 (the user's follows) shows an arrow. Each row carries its ViewHold as tag and its
 * StarModel under R.id.star_tag.
 */
public class AttentionListViewAdapter extends ItemsAdapter<StarModel> {

    public interface AtteListenerCallBack {
        /** Returns whether a follow request was sent. */
        boolean onClickAtte(StarModel starModel, View view);

        void onClickIcon(StarModel starModel);
    }

    public static class ViewHold {
        ImageView mIcon;
        TextView mNameText;
        public TextView mPersonNumText;
        public TextView mFansNumText;
        TextView mAtteBtn;
        View mArrow;
    }

    /**
     * 1 selects the follow-button layout; every other value gets the arrow layout.
     */
    private final int mType;
    /**
     * May stay null; then both taps do nothing.
     */
    private AtteListenerCallBack mCallBack;

    public AttentionListViewAdapter(Context context, int type) {
        super(context);
        mType = type;
    }

    public void setAtteClickCallBack(AtteListenerCallBack callBack) {
        mCallBack = callBack;
    }

    public void setAttentionList(List<StarModel> stars) {
        setItems(stars);
    }

    public void addAttentionList(List<StarModel> stars) {
        addItems(stars);
    }

    public void cleanItems() {
        mItems.clear();
        notifyDataSetChanged();
    }

    /** True when the tapped view is one of this adapter's rows (not a list header or footer). */
    public boolean isClickItem(View view) {
        // Works because getView sets a ViewHold as every row's plain tag.
        return view != null && view.getTag() instanceof ViewHold;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold hold;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_attention_star, parent, false);
            hold = new ViewHold();
            hold.mIcon = (ImageView) convertView.findViewById(R.id.iv_atten_icon);
            hold.mNameText = (TextView) convertView.findViewById(R.id.tv_atten_name);
            hold.mPersonNumText = (TextView) convertView.findViewById(R.id.tv_atten_person_num);
            hold.mFansNumText = (TextView) convertView.findViewById(R.id.tv_atten_fans_num);
            hold.mAtteBtn = (TextView) convertView.findViewById(R.id.tv_atten_btn);
            hold.mArrow = convertView.findViewById(R.id.iv_atten_arrow);
            convertView.setTag(hold);
        } else {
            hold = (ViewHold) convertView.getTag();
        }
        final StarModel star = mItems.get(position);
        // The keyed tag sits alongside the ViewHold tag, so a click handler holding the row view
        // can read its star without a position.
        convertView.setTag(R.id.star_tag, star);
        hold.mNameText.setText(star.getNickName());
        // Concatenating with "" hands setText a String; a bare int would be taken as a string
        // resource id.
        hold.mPersonNumText.setText("" + star.getHots());
        hold.mFansNumText.setText("" + star.getFans());
        Glide.with(mContext).load(star.getPhoto()).placeholder(R.drawable.default_icon_preload)
                .error(R.drawable.default_icon).into(hold.mIcon);
        if (mType == 1) {
            hold.mArrow.setVisibility(View.GONE);
            hold.mAtteBtn.setVisibility(View.VISIBLE);
            final TextView btn = hold.mAtteBtn;
            showAtte(btn, "true".equals(star.getIsfans()));
            // The listener is replaced on every bind, so a recycled button always acts on the star
            // now in its row.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The follow is sent only when the star is not already a fan and the callback
                    // reports a request sent. The model is then marked "true" so later binds keep
                    // the followed look, and the button is updated directly without a redraw.
                    if (mCallBack != null && !"true".equals(star.getIsfans())
                            && mCallBack.onClickAtte(star, v)) {
                        star.setIsfans("true");
                        showAtte(btn, true);
                    }
                }
            });
            hold.mIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallBack != null) {
                        mCallBack.onClickIcon(star);
                    }
                }
            });
        } else {
            hold.mAtteBtn.setVisibility(View.GONE);
            hold.mArrow.setVisibility(View.VISIBLE);
            // Clearing the listener alone leaves the photo clickable, so setClickable(false) lets
            // taps on it fall through to the row.
            hold.mIcon.setOnClickListener(null);
            hold.mIcon.setClickable(false);
        }
        return convertView;
    }

    /**
     * A followed star's button is disabled, so it cannot send a second request.
     */
    private void showAtte(TextView btn, boolean followed) {
        btn.setText(followed ? R.string.star_followed : R.string.star_follow);
        btn.setEnabled(!followed);
    }
}
