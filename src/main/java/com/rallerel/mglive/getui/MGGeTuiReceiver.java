/*
 * Turns push-SDK broadcasts into tappable system notifications. onReceive switches on the command
 * action in the extras. For message data it first acknowledges the message to the SDK, then parses
 * the payload JSON into PushData and picks the screen to open: WebViewActivity, with U as its URL
 * and T as its title, when U is non-empty, and MainActivity otherwise. createNotify wraps that
 * intent in a PendingIntent and posts it with T as the title and C as the text. A null payload is
 * acknowledged but posts nothing.
 */
package com.rallerel.mglive.getui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.alibaba.fastjson.JSON;
import com.rallerel.mglive.R;
import com.rallerel.mglive.ui.WebViewActivity;
import com.rallerel.mglive.ui.home.MainActivity;
import com.rallerel.mglive.utils.L;
import com.rallerel.mglive.utils.StringUtil;
import com.igexin.sdk.PushConsts;
import com.igexin.sdk.PushManager;

public class MGGeTuiReceiver extends BroadcastReceiver {

    public static StringBuilder payloadData = new StringBuilder();

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        L.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt(PushConsts.CMD_ACTION));

        // GET_MSG_DATA (10001) carries pass-through payload data and GET_CLIENTID (10002) the client id.
        switch (bundle.getInt(PushConsts.CMD_ACTION)) {
            case PushConsts.GET_MSG_DATA:
                // 获取透传（payload）数据
                byte[] payload = bundle.getByteArray("payload");
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");

                // 第三方回执调用接口
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

                if (payload != null) {
                    // Decodes the bytes with the platform default charset before JSON parsing.
                    String data = new String(payload);
                    L.d("透传内容", data);
                    PushData pushData = JSON.parseObject(data, PushData.class);

                    // A non-empty U selects the web page; an empty or null U falls back to the
                    // main screen, and both paths take their title and text from T and C.
                    if (!StringUtil.isNullorEmpty(pushData.getU())) {
                        Intent i = new Intent(context, WebViewActivity.class);
                        i.putExtra(WebViewActivity.KEY_URL, pushData.getU());
                        i.putExtra(WebViewActivity.KEY_TITLE, pushData.getT());
                        // NEW_TASK is required because the activity is launched from a broadcast
                        // context rather than from an activity.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        createNotify(context, pushData.getT(), pushData.getC(), i);
                    } else {
                        Intent i = new Intent(context, MainActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        createNotify(context, pushData.getT(), pushData.getC(), i);
                    }
                }

                break;

            case PushConsts.GET_CLIENTID:
                // 获取ClientID(CID)
                bundle.getString("clientid");
                break;

            default:
                break;
        }
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent and
     * overwrite its extras with the newest intent. Notify id 0 means each new push replaces the
     * previous notification instead of adding another.
     */
    private void createNotify(Context context, String title, String content, Intent intent) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(content);
        mBuilder.setSmallIcon(R.mipmap.app_icon);
        // DEFAULT_ALL turns on the default sound, vibration and lights.
        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        Notification notification = mBuilder.build();
        // AUTO_CANCEL removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(0, notification);
	}
}
