/*
 * Callback receiving a uid string and the clicked View for follow actions.
 */
package com.rallerel.mglive.ui.live.search;

import android.view.View;

public interface FollowClickListener {

    void onFollowClick(final String uid, View view);

}
