// Free-gift countdown callback: MaxBGService reports the seconds left in its cycle and each free
// gift added.
package com.rallerel.mglive.aidl;

interface FreeGiftCallBack {
    void onTimeLeft(int time);
    void onNumAdd(int num);
}
