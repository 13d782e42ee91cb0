/*
 * pushAndTap delivers a payload through PushManager as task t1, message m1, and runs the main
 * looper. It then returns the intent saved in notification 0's content PendingIntent, the one a
 * tap would send. A payload with u opens WebViewActivity with its URL and title and records a
 * feedback entry; without u the main screen opens.
 */
package com.rallerel.mglive.getui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.igexin.sdk.PushManager;
import com.rallerel.mglive.ui.WebViewActivity;
import com.rallerel.mglive.ui.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push message reaches the manifest's receiver and becomes a notification. */
@RunWith(RobolectricTestRunner.class)
public class MGGeTuiReceiverTest {

    private Intent pushAndTap(String payload) {
        Application app = RuntimeEnvironment.getApplication();
        PushManager.getInstance().deliver(app, "t1", "m1", payload.getBytes());
        // Runs whatever the delivery posted to the main looper before the notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void payloadWithUrlOpensItsPageAndSendsFeedback() {
        Intent i = pushAndTap("{\"u\":\"http://h/p\",\"t\":\"标题\",\"c\":\"内容\"}");
        assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("http://h/p", i.getStringExtra("KEY_URL"));
        assertEquals("标题", i.getStringExtra("KEY_TITLE"));
        // Feedback is kept as task/message/code strings.
        assertTrue(PushManager.getInstance().getFeedbacks().contains("t1/m1/90001"));
    }

    @Test
    public void payloadWithoutUrlOpensMainScreen() {
        Intent i = pushAndTap("{\"t\":\"标题\",\"c\":\"内容\"}");
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
    }
}
