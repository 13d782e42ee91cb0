/*
 * Shows that a 1509 failure answer draws no confirmation dialog when the calling screen is not in
 * front. The test sets the backend's daily gift limit to 1 and posts PAY_GIFT as uid 1001 with a
 * fresh token. It waits until onFailure sees code 1509, then asserts that no dialog was ever
 * created. putInFront is never called here, so the shadow ActivityManager reports no task with
 * this activity on top.
 */
package com.rallerel.mglive.utils;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.rallerel.mglive.TestBackend;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.data.ResultModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A "1509" answer (a gift past the day's limit) asks only the screen in front to confirm. */
@RunWith(RobolectricTestRunner.class)
public class HttpShowMessageMannagerTest {

    /** Robolectric reports no running task: the activity is made the one in front. */
    public static void putInFront(Activity activity) {
        // Builds a single running-task entry whose top activity is this activity's own component
        // and installs it as the only task the shadow ActivityManager reports.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(activity, activity.getClass());
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    @Test
    public void noDialogWhenTheScreenIsNotInFront() {
        // With a limit of 1, the test expects this single gift of gid 2 to be answered with code
        // 1509.
        TestBackend.backend().data.put("giftDailyLimit", 1);
        Map<String, String> p = new HashMap<>();
        p.put("uid", "1001");
        p.put("token", TestBackend.login("1001").getToken());
        p.put("artistId", "2001");
        p.put("gid", "2");
        // A one-element array, so the anonymous callback can set the flag that the idleUntil
        // lambda reads.
        final boolean[] failed = new boolean[1];
        new HttpUtils(Robolectric.setupActivity(Activity.class), new HttpUtils.callBack() {
            public Object asyncExecute(String url, ResultModel rm) {
                return null;
            }

            public void onSucceed(String url, ResultModel rm) {
            }

            public void onFailure(String url, ResultModel rm) {
                // Set only for code 1509. Any other failure leaves it false, so idleUntil keeps
                // waiting instead of passing on the wrong failure.
                failed[0] = "1509".equals(rm.getCode());
            }

            public void onError(String url, Exception e) {
            }
        }).post(BuildConfig.PAY_GIFT, p);
        TestBackend.idleUntil(() -> failed[0]);
        // Null means no dialog was created at all since Robolectric's last reset, not merely that
        // one was closed.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
