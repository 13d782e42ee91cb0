/*
 * Callback the profile card uses to pass the star that was fetched again.
 */
package com.rallerel.mglive.ui.live;

import com.rallerel.mglive.data.StarModel;

/**
 * Tells the star page that the star was fetched again after a follow or unfollow.
 */
public interface OnFollowStarChange {
    void followStarChange(StarModel starModel);
}
