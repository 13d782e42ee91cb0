/*
 * Callback taking an updated StarModel, plus a no-argument request to show gifts.
 */
package com.rallerel.mglive.ui.live;

import com.rallerel.mglive.data.StarModel;

public interface onStarDetailVideoCallBack {
    void followStarChange(StarModel starModel);
    void showGift();
}
