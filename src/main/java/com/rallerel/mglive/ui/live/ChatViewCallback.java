/*
 * Callback a chat view implements to receive messages, online count, gift animations, hot value
 * and gift-panel visibility.
 */
package com.rallerel.mglive.ui.live;

import com.rallerel.mglive.data.live.ChatData;

public interface ChatViewCallback {

    void hasMsg(ChatData chatData);

    void changeOnline(String online);

    void startAnim(String url, String anim_id,int number, int combo);

    void changeStarHotValue(long hotValue);

    void changeGiftView(boolean show);
}
