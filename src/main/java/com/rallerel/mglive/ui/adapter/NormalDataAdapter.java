/*
 * Feeds a card stack with one NormalView per WatchMMData and plays the card on top. getView caches
 * a view per position instead of using recycled ones, so each card keeps its own video state. When
 * CardStack calls play for the card on top, the video resumes or starts and the gift animation
 * refreshes. The card is then pushed into the stored watch history, and the views for lower
 * positions are dropped.
 */
package com.rallerel.mglive.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.alibaba.fastjson.JSON;
import com.rallerel.mglive.data.GiftDataModel;
import com.rallerel.mglive.data.discovery.WatchMMData;
import com.rallerel.mglive.ui.discovery.MaxDataManager;
import com.rallerel.mglive.ui.discovery.NormalHisActivity;
import com.rallerel.mglive.ui.discovery.NormalView;
import com.rallerel.mglive.utils.StringUtil;
import com.rallerel.mglive.widget.cardstack.CardStack;

import java.util.ArrayList;
import java.util.List;

/**
 * The star cards of "watch videos, find girls": a NormalView for each, with the free gift. The card
 * on top plays its video and refreshes its free-flower count; each card shown on top goes into the
 * watch history (newest first, HISTORY_MAX kept) and its picture becomes the history's background.
 */
public class NormalDataAdapter extends ArrayAdapter<WatchMMData> implements CardStack.CardPlayer {

    /** Cards kept in the watch history. */
    public static final int HISTORY_MAX = 50;

    private GiftDataModel mGift;
    /**
     * Keyed by position; SparseArray keeps its keys ascending, which the pruning in play relies
     * on.
     */
    private final SparseArray<NormalView> mViews = new SparseArray<NormalView>();
    /**
     * Cards whose video has been started once; play resumes these instead of starting them over.
     */
    private final List<View> mStarted = new ArrayList<View>();

    public NormalDataAdapter(Context context, int resource, List<WatchMMData> objects) {
        super(context, resource, objects);
    }

    /** The free gift; the cards are made again to show it. */
    public void setGiftData(GiftDataModel gift) {
        mGift = gift;
        // Clearing the cache makes getView build every card anew with the new gift.
        mViews.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NormalView view = mViews.get(position);
        if (view == null) {
            view = new NormalView(getContext(), getItem(position), mGift);
            mViews.put(position, view);
        }
        return view;
    }

    @Override
    public void play(View card, int index) {
        NormalView view = (NormalView) card;
        if (mStarted.contains(card)) {
            view.continueVideo();
        } else {
            mStarted.add(card);
            view.startVideo(null);
        }
        if (mGift != null) {
            view.updateGiftAnima();
        }
        if (index >= 0 && index < getCount()) {
            addHistory(getItem(index));
        }
        // The cards already swiped away are not needed any more.
        while (mViews.size() > 0 && mViews.keyAt(0) < index) {
            mStarted.remove(mViews.valueAt(0));
            mViews.removeAt(0);
        }
    }

    @Override
    public void stop(View card, int index) {
        ((NormalView) card).stopVideo();
    }

    /**
     * Rebuilds the history with this card first, followed by stored entries with a non-null uid
     * different from it, up to HISTORY_MAX in all. For example, stored A, B, C with B shown gives
     * B, A, C.
     */
    private void addHistory(WatchMMData data) {
        List<WatchMMData> history = new ArrayList<WatchMMData>();
        history.add(data);
        String json = MaxDataManager.getString(getContext(), NormalHisActivity.NOAML_HIS_LOCAL_KEY);
        if (!StringUtil.isNullorEmpty(json)) {
            List<WatchMMData> old = JSON.parseArray(json, WatchMMData.class);
            if (old != null) {
                for (WatchMMData d : old) {
                    if (history.size() < HISTORY_MAX && d.getUid() != null && !d.getUid().equals(data.getUid())) {
                        history.add(d);
                    }
                }
            }
        }
        MaxDataManager.putString(getContext(), NormalHisActivity.NOAML_HIS_LOCAL_KEY, JSON.toJSONString(history));
        // The cover is preferred, with the photo as fallback; nothing is written when both are
        // empty.
        String bg = StringUtil.isNullorEmpty(data.getCover()) ? data.getPhoto() : data.getCover();
        if (!StringUtil.isNullorEmpty(bg)) {
            MaxDataManager.putString(getContext(), NormalHisActivity.NOAML_HIS_BG_KEY, bg);
        }
    }
}
