package com.rallerel.mglive.mqtt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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

import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import backend.ChatApi;

/** The chat token's broker, login and topic connect MqttService; room messages reach the screen, also after the broker drops the client. */
@RunWith(RobolectricTestRunner.class)
public class MqttServiceTest {

    @Test
    public void joinsRoomReceivesAndReconnects() throws Exception {
        String host = TestBackend.backend().host();
        Application app = RuntimeEnvironment.getApplication();
        MqttService service = Robolectric.setupService(MqttService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), service.onBind(null));
        BlockingQueue<String> got = new LinkedBlockingQueue<>();
        boolean[] joined = new boolean[1];
        // the singleton lives as long as the app: a new one for this test's app
        java.lang.reflect.Field single = MqttChatUtils.class.getDeclaredField("INSTANCE");
        single.setAccessible(true);
        single.set(null, null);
        MqttChatUtils chat = MqttChatUtils.getInstance();
        chat.startMqttService("live", "42", new MqttChatUtils.MqttCallback() {
            public void arrivedMessage(MqttResponseData d) { got.add(d.getDatas()); }
            public void connectionSuccess() { joined[0] = true; }
        });
        TestBackend.idleUntil(() -> joined[0]);
        Intent start;
        while ((start = shadowOf(app).getNextStartedService()).getAction() == null) { }
        service.onStartCommand(start, 0, 1);
        assertTrue(received(got, "hello"));

        // a client taking the same client id makes the broker drop the app's connection
        JSONObject t = JSON.parseObject(new String(new URL(host + "/provider/chat/v1/token?flag=live&key=42")
                .openStream().readAllBytes())).getJSONObject("data");
        MqttConnectOptions o = new MqttConnectOptions();
        o.setUserName(t.getString("account"));
        o.setPassword(t.getString("password").toCharArray());
        new MqttClient("tcp://127.0.0.1:" + t.getIntValue("syringe_port"), chat.getClientId(), new MemoryPersistence()).connect(o);
        assertTrue(received(got, "again"));
        chat.stopMQTTService();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
    }

    private static boolean received(BlockingQueue<String> got, String text) throws Exception {
        JSONObject m = new JSONObject();
        m.put("type", 1);
        m.put("barrageContent", text);
        for (int i = 0; i < 40; i++) {
            ChatApi.publish("live", "42", m);
            String d = got.poll(500, TimeUnit.MILLISECONDS);
            if (d != null && d.contains(text)) return true;
        }
        return false;
    }
}
