package com.rallerel.mglive.mqtt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.rallerel.mglive.TestBackend;
import com.rallerel.mglive.mqtt.data.MqttResponseData;
import com.rallerel.mglive.utils.MqttChatUtils;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import backend.ChatApi;

/** The chat token connects MqttService to the room on the broker; room messages reach the screen, also after the broker drops the client. */
@RunWith(RobolectricTestRunner.class)
public class MqttServiceTest {

    @Test
    public void joinsRoomReceivesAndReconnects() throws Exception {
        Backend b = TestBackend.backend();
        Application app = RuntimeEnvironment.getApplication();
        MqttService service = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), service.onBind(null));

        final BlockingQueue<String> got = new LinkedBlockingQueue<>();
        final boolean[] joined = new boolean[1];
        MqttChatUtils chat = MqttChatUtils.getInstance();
        chat.startMqttService("live", "42", new MqttChatUtils.MqttCallback() {
            public void arrivedMessage(MqttResponseData d) { got.add(d.getDatas()); }
            public void connectionSuccess() { joined[0] = true; }
        });
        TestBackend.idleUntil(() -> joined[0]);
        Intent start;
        while ((start = shadowOf(app).getNextStartedService()).getAction() == null) { }
        service.onStartCommand(start, 0, 1);

        assertTrue(sendUntilReceived(got, "hello"));

        // another client taking the same client id makes the broker drop the app's connection
        com.alibaba.fastjson.JSONObject t = com.alibaba.fastjson.JSON.parseObject(new String(new java.net.URL(b.host()
                + "/provider/chat/v1/token?flag=live&key=42").openStream().readAllBytes())).getJSONObject("data");
        MqttClient thief = new MqttClient("tcp://127.0.0.1:" + t.getIntValue("syringe_port"), chat.getClientId(), new MemoryPersistence());
        MqttConnectOptions o = new MqttConnectOptions();
        o.setUserName(t.getString("account"));
        o.setPassword(t.getString("password").toCharArray());
        thief.connect(o);
        assertTrue(sendUntilReceived(got, "again"));
        chat.stopMQTTService();
    }

    private static boolean sendUntilReceived(BlockingQueue<String> got, String text) throws Exception {
        for (int i = 0; i < 40; i++) {
            com.alibaba.fastjson.JSONObject m = new com.alibaba.fastjson.JSONObject();
            m.put("type", 1);
            m.put("barrageContent", text);
            ChatApi.publish("live", "42", m);
            String d = got.poll(500, TimeUnit.MILLISECONDS);
            if (d != null && d.contains(text)) return true;
        }
        return false;
    }
}
