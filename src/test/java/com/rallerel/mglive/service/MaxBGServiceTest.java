/*
 * Ticks are driven by hand: each sends message 0 to the service's private mHandler and idles the
 * main looper. A FreeGiftCallBack added through the AIDL binder records the time left and the
 * gifts added. The first test starts one gift short of five, so a single wrap reaches the limit;
 * the second has its callback drop all callbacks inside a tick.
 */
package com.rallerel.mglive.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.alibaba.fastjson.JSONObject;
import com.rallerel.mglive.TestBackend;
import com.rallerel.mglive.aidl.FreeGiftCallBack;
import com.rallerel.mglive.aidl.IGiftServiceAIDL;
import com.rallerel.mglive.common.MaxApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The free-gift cycle: 180 ticks, a signed ticket at 165 traded for a gift at the wrap; it stops at five and when the service
 * goes; a client may drop its callbacks while a tick calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class MaxBGServiceTest {

    @Test
    public void cycleCountsDownAddsAGiftAndStopsAtFive() throws Exception {
        TestBackend.login("1001");
        // The backend row and the app agree at four, so the one gift of this cycle makes five.
        JSONObject row = TestBackend.backend().find("freeGifts", "uid", "1001");
        row.put("count", 4);
        MaxApplication.getInstance().setFreeGiftCount(4);
        List<Integer> left = new ArrayList<>();
        int[] added = new int[1];
        MaxBGService service = Robolectric.setupService(MaxBGService.class);
        IGiftServiceAIDL gifts = IGiftServiceAIDL.Stub.asInterface(service.onBind(null));
        gifts.addCallback(new FreeGiftCallBack.Stub() {
            public void onTimeLeft(int time) {
                left.add(time);
            }

            public void onNumAdd(int num) {
                added[0] += num;
            }
        });
        Handler ticks = ReflectionHelpers.getField(service, "mHandler");
        // Each of the first 179 ticks reports 180 minus its number, so tick 1 gives 179 and tick
        // 165 gives 15. The 180th wraps and reports 180, and the 181st reports nothing because the
        // count is five.
        for (int i = 1; i <= 181; i++) {
            ticks.sendEmptyMessage(0);
            shadowOf(Looper.getMainLooper()).idle();
            if (i == 165) {
                // the ticket's request is signed on a worker thread; the salt is its last value
                TestBackend.idleUntil(() -> {
                    Map<String, String> body = ReflectionHelpers.getField(service, "requestFreeBody");
                    return body != null && body.containsKey("salt");
                });
            } else if (i == 180) {
                // The gift request goes out at the wrap; the loop waits for onNumAdd before the
                // 181st tick.
                TestBackend.idleUntil(() -> added[0] == 1);
            }
        }
        // Indexes are tick numbers minus one: index 0 is tick 1, 164 is tick 165, and 179 is tick
        // 180.
        assertEquals(180, left.size());
        assertEquals(179, (int) left.get(0));
        assertEquals(15, (int) left.get(164));
        assertEquals(180, (int) left.get(179));
        // The gift reached both the backend's row and the app's count.
        assertEquals(5, row.getIntValue("count"));
        assertEquals(5, MaxApplication.getInstance().getFreeGiftCount());
        // the gift panel's service is destroyed when it closes, and its countdown with it
        MaxApplication.getInstance().setFreeGiftCount(4);
        // Restarts the countdown below five, so only the destroy can stop it.
        gifts.startAction(MaxBGService.ACTION_TYPE_GIFT);
        service.onDestroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Any tick after onDestroy would add to left during the wait and idle below.
        int ticked = left.size();
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ticked, left.size());
    }

    @Test
    public void aClientDropsItsCallbacksDuringATick() throws Exception {
        TestBackend.login("1001");
        // Zero is below five, so the ticks run.
        MaxApplication.getInstance().setFreeGiftCount(0);
        MaxBGService service = Robolectric.setupService(MaxBGService.class);
        IGiftServiceAIDL gifts = IGiftServiceAIDL.Stub.asInterface(service.onBind(null));
        List<Integer> left = new ArrayList<>();
        gifts.addCallback(new FreeGiftCallBack.Stub() {
            public void onTimeLeft(int time) throws RemoteException {
                left.add(time);
                // The tick must cope with its callback list being emptied while it walks it.
                gifts.removeAllCallBack();
            }

            public void onNumAdd(int num) {
            }
        });
        Handler ticks = ReflectionHelpers.getField(service, "mHandler");
        ticks.sendEmptyMessage(0);
        ticks.sendEmptyMessage(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first tick reported; the second found no callback left.
        assertEquals(List.of(179), left);
    }
}
