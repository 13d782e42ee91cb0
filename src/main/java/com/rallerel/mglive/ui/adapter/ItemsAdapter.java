/*
 * Base for the list adapters here: it keeps the rows in its own ArrayList, answers count, item and
 * id from that list, and leaves the views to subclasses. setItems and addItems never notify, so
 * each subclass or its caller must call notifyDataSetChanged after changing the rows.
 */
package com.rallerel.mglive.ui.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over its own copy of the rows; a row's id is its position. Subclasses make the
 * views and say when the list is to be redrawn.
 */
public abstract class ItemsAdapter<T> extends BaseAdapter {

    protected final Context mContext;
    /**
     * addAll copies the caller's elements in, so later changes to the caller's list do not reach
     * this one.
     */
    protected final List<T> mItems = new ArrayList<T>();

    protected ItemsAdapter(Context context) {
        mContext = context;
    }

    /** Replaces the rows; null leaves none. */
    protected void setItems(List<? extends T> items) {
        mItems.clear();
        addItems(items);
    }

    /** Appends the rows; null adds none. */
    protected void addItems(List<? extends T> items) {
        if (items != null) {
            mItems.addAll(items);
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    /** The row's data, or null for a position outside the rows. */
    @Override
    public T getItem(int position) {
        return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
