/*
 * ArrayAdapter behind a card stack for a PK entry pair. getView draws each card's cover, name, the
 * stage action and its place in the pair, and the stack calls play and stop on the CardPlayer
 * methods as cards come to the top and leave it. The stage action and the stack are fixed when the
 * adapter is built.
 */
package com.rallerel.mglive.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rallerel.mglive.R;
import com.rallerel.mglive.data.ParticiPatorModel;
import com.rallerel.mglive.utils.StringUtil;
import com.rallerel.mglive.widget.cardstack.ActPkCardStack;
import com.rallerel.mglive.widget.cardstack.CardStack;
import com.rallerel.mglive.widget.media.IjkVideoView;

import java.util.List;

/**
 * The two entries of a PK as cards: each shows the star's photo, name and the stage's action, and
 * plays its entry video while it is the card on top of the stack.
 */
public class ActPkVideoAdapter extends ArrayAdapter<ParticiPatorModel> implements CardStack.CardPlayer {

    private final String mStageAction;
    private final ActPkCardStack mStack;

    public ActPkVideoAdapter(Context context, int resource, List<ParticiPatorModel> objects,
                             String stageAction, ActPkCardStack stack) {
        super(context, resource, objects);
        mStageAction = stageAction;
        mStack = stack;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_act_pk_card, parent, false);
        }
        ParticiPatorModel model = getItem(position);
        Glide.with(getContext()).load(model.getPhoto()).centerCrop().into((ImageView) convertView.findViewById(R.id.iv_video_cover));
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(model.getNickName());
        TextView action = (TextView) convertView.findViewById(R.id.tv_act_action);
        // A null or empty stage action is shown as "", so a recycled card does not keep old text.
        action.setText(StringUtil.isNullorEmpty(mStageAction) ? "" : mStageAction);
        ((TextView) convertView.findViewById(R.id.tv_num)).setText((position + 1) + "/" + getCount());
        return convertView;
    }

    @Override
    public void play(View card, int index) {
        // Does nothing for an index outside the list or an entry with no video URL. The cover then
        // stays in place.
        if (index < 0 || index >= getCount() || StringUtil.isNullorEmpty(getItem(index).getVideoUrl())) {
            return;
        }
        IjkVideoView video = (IjkVideoView) card.findViewById(R.id.act_pk_video);
        // Only a card that is not already playing is started, so calling play again on the top
        // card does not reset its video. The cover is hidden before the video starts.
        if (!video.isPlaying()) {
            card.findViewById(R.id.iv_video_cover).setVisibility(View.GONE);
            video.setVideoPath(getItem(index).getVideoUrl());
            video.start();
        }
    }

    @Override
    public void stop(View card, int index) {
        // Stops the video on the card that leaves the top; it does not check the index.
        IjkVideoView video = (IjkVideoView) card.findViewById(R.id.act_pk_video);
        video.stopPlayback();
    }
}
