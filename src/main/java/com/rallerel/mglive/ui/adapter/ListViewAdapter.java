/*
 * Hands a list's rows to a ListViewAdapterDelegate, which gives the count, builds or refills each
 * view from the recycled one, and says which rows are enabled.
 */
package com.rallerel.mglive.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * An adapter whose rows come from a delegate: the delegate says how many rows there are, builds
 * (or refills) each row's view and says which rows are enabled.
 */
public class ListViewAdapter extends BaseAdapter {

    public interface ListViewAdapterDelegate {
        int getItemCount();

        View getItemViews(View convertView, int position);

        boolean isEnabled(int position);
    }

    private final ListViewAdapterDelegate mDelegate;
    private final Context mContext;

    public ListViewAdapter(ListViewAdapterDelegate delegate, Context context) {
        mDelegate = delegate;
        mContext = context;
    }

    @Override
    public int getCount() {
        // Asked on every layout, so the delegate's count may change only together with a
        // notifyDataSetChanged, or ListView throws on the mismatch.
        return mDelegate.getItemCount();
    }

    @Override
    public Object getItem(int position) {
        // Always null, so list click handlers get no data object from this adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return mDelegate.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mDelegate.getItemViews(convertView, position);
    }
}
