/*
 * Merges AdapterView item-click and long-click listening into one type to implement.
 */
package com.rallerel.mglive.ui.live;

import android.widget.AdapterView;

public interface ItemEvent extends AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
}
