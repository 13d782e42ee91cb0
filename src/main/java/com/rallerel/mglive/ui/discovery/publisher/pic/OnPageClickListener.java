/*
 * Package-private callback reporting a clicked page view and its index.
 */
package com.rallerel.mglive.ui.discovery.publisher.pic;

import android.view.View;

interface OnPageClickListener {
    void onPageClickListener(View view, int index);
}
