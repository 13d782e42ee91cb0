/*
 * Host contract: inflate layouts by id, swap or reset the shown layout, and expose its views and
 * Context.
 */
package com.rallerel.mglive.widget.loadingView;

import android.content.Context;
import android.view.View;

public interface ViewCallBack {

    View inflate(int layoutId);

    void resetView();

    View getView();

    View getCurrentLayout();

    void showLayout(int layoutId);

    void showLayout(View layout);

    Context getContext();
}
