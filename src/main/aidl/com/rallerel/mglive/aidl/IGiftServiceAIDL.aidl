// MaxBGService's interface: starts the free-gift countdown and registers its callbacks.
package com.rallerel.mglive.aidl;

import com.rallerel.mglive.aidl.FreeGiftCallBack;

interface IGiftServiceAIDL {
    void startAction(int type);
    void addCallback(FreeGiftCallBack call);
    void setCallback(FreeGiftCallBack call);
    void removeAllCallBack();
}
