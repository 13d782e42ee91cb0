package com.rallerel.mglive.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.rallerel.mglive.R;
import com.rallerel.mglive.TestBackend;
import com.rallerel.mglive.data.ResultModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A "1509" answer asks the user in front to confirm the gift limit; OK confirms it. */
@RunWith(RobolectricTestRunner.class)
public class HttpShowMessageMannagerTest {

    private Activity activity;

    private void answer1509(boolean inFront) {
        backend.Backend b = TestBackend.backend();
        b.on("/test/gift", r -> backend.Backend.fail("1509", "今日送礼已达上限|继续送礼将消耗金币|每日限额"));
        b.find("users", "uid", "1001").put("token", "tok");
        activity = Robolectric.setupActivity(Activity.class);
        if (inFront) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = new ComponentName(activity, activity.getClass());
            shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        }
        Map<String, String> p = new HashMap<>();
        p.put("buid", "1001");
        p.put("cuid", "2001");
        p.put("token", "tok");
        final boolean[] failed = new boolean[1];
        new HttpUtils(activity, new HttpUtils.callBack() {
            public Object asyncExecute(String url, ResultModel rm) {
                return null;
            }

            public void onSucceed(String url, ResultModel rm) {
            }

            public void onFailure(String url, ResultModel rm) {
                failed[0] = true;
            }

            public void onError(String url, Exception e) {
            }
        }).post(b.host() + "/test/gift", p);
        TestBackend.idleUntil(() -> failed[0]);
    }

    @Test
    public void confirmOfTheDialogIsSent() {
        answer1509(true);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("今日送礼已达上限", ((TextView) d.findViewById(R.id.sure_dialog_title)).getText().toString());
        d.findViewById(R.id.sure_dialog_ok).performClick();
        TestBackend.idleUntil(() -> TestBackend.backend().find("giftLimitConfirms", "uid", "1001") != null);
        JSONObject c = TestBackend.backend().find("giftLimitConfirms", "uid", "1001");
        assertEquals("2001", c.getString("cid"));
    }

    @Test
    public void noDialogWhenTheScreenIsNotInFront() {
        answer1509(false);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
