/*
 * Both tests run MqttService inside Robolectric, which records service starts without delivering
 * them, so each start or stop command is taken from the recorded intents and passed to
 * onStartCommand by hand. The first test goes through MqttChatUtils: join, receive, a forced drop
 * and rejoin, leave, then a join abandoned before its token arrives. The second calls actionStart
 * with a hand-made token that lacks a password.
 */
package com.rallerel.mglive.mqtt;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rallerel.mglive.TestBackend;
import com.rallerel.mglive.mqtt.data.MqttResponseData;
import com.rallerel.mglive.mqtt.data.MqttTokenData;
import com.rallerel.mglive.utils.MqttChatUtils;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import backend.ChatApi;

/**
 * The chat token's broker, login and topic connect MqttService; room messages reach the screen, also after the broker drops the
 * client; a room left before its token comes starts no chat; a token without a password ends the attempt.
 */
@RunWith(RobolectricTestRunner.class)
public class MqttServiceTest {

    @Test
    public void joinsRoomReceivesAndReconnects() throws Exception {
        String host = TestBackend.backend().host();
        Application app = RuntimeEnvironment.getApplication();
        MqttService service = Robolectric.setupService(MqttService.class);
        // bindService for MqttService then returns this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), service.onBind(null));
        BlockingQueue<String> got = new LinkedBlockingQueue<>();
        boolean[] joined = new boolean[1];
        // the singleton lives as long as the app: a new one for this test's app
        java.lang.reflect.Field single = MqttChatUtils.class.getDeclaredField("INSTANCE");
        single.setAccessible(true);
        single.set(null, null);
        MqttChatUtils chat = MqttChatUtils.getInstance();
        MqttChatUtils.MqttCallback screen = new MqttChatUtils.MqttCallback() {
            public void arrivedMessage(MqttResponseData d) { got.add(d.getDatas()); }
            public void connectionSuccess() { joined[0] = true; }
        };
        chat.startMqttService("live", "42", screen);
        TestBackend.idleUntil(() -> joined[0]);
        Intent start;
        // Skips recorded intents without an action until it reaches the one carrying the start
        // command.
        while ((start = shadowOf(app).getNextStartedService()).getAction() == null) { }
        service.onStartCommand(start, 0, 1);
        assertTrue(received(got, "hello"));

        // a client taking the same client id makes the broker drop the app's connection
        JSONObject t = JSON.parseObject(new String(new URL(host + "/provider/chat/v1/token?flag=live&key=42")
                .openStream().readAllBytes())).getJSONObject("data");
        // The rival client uses the account and password of a token just fetched from the backend
        // for the same room.
        MqttConnectOptions o = new MqttConnectOptions();
        o.setUserName(t.getString("account"));
        o.setPassword(t.getString("password").toCharArray());
        new MqttClient("tcp://127.0.0.1:" + t.getIntValue("syringe_port"), chat.getClientId(), new MemoryPersistence()).connect(o);
        // Receiving again shows the app reconnected and subscribed once more after being dropped.
        assertTrue(received(got, "again"));
        chat.stopMQTTService();
        // Delivers the stop command that stopMQTTService recorded.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);

        // the room is left at once, its token still on the way
        chat.startMqttService("live", "42", screen);
        chat.stopMQTTService();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 3);
        // mRequestLit of the chat helper's HTTP client holds requests still in flight; waiting
        // until it is empty lets the late token answer be handled first.
        Map<?, ?> pending = ReflectionHelpers.getField(ReflectionHelpers.getField(chat, "mHttp"), "mRequestLit");
        TestBackend.idleUntil(pending::isEmpty);
        // The late answer left no client id and started no service.
        assertNull(chat.getClientId());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aTokenWithoutAPasswordEndsTheAttempt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MqttService service = Robolectric.setupService(MqttService.class);
        MqttTokenData token = new MqttTokenData();
        token.setSyringe_addr("127.0.0.1");
        token.setSyringe_port(1883);
        token.setClientId("mg1_test");
        token.setTopic("/chat/live/42");
        token.setAccount("chat1");
        // The token has an address, port, client id, topic and account, but no password.
        service.actionStart(app, null, token);
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        // Gives the connecting thread time to start.
        Thread.sleep(500);
        // the connecting thread holds the service's lock while it tries
        Thread waiter = new Thread(() -> { synchronized (service) { } });
        // A free lock lets the waiter end at once; if it is still alive after 3 s, the connecting
        // thread still holds the lock.
        waiter.start();
        waiter.join(3000);
        boolean spinning = waiter.isAlive();
        // Stopped before asserting, so a failing run leaves no connecting thread behind.
        service.actionStop(app);
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        assertFalse(spinning);
    }

    private static boolean received(BlockingQueue<String> got, String text) throws Exception {
        JSONObject m = new JSONObject();
        m.put("type", 1);
        m.put("barrageContent", text);
        // Up to 40 tries of 500 ms each, about 20 s; publishing again on each try covers messages
        // sent before the subscription was in place.
        for (int i = 0; i < 40; i++) {
            ChatApi.publish("live", "42", m);
            String d = got.poll(500, TimeUnit.MILLISECONDS);
            // A match anywhere in the received data counts.
            if (d != null && d.contains(text)) return true;
        }
        return false;
    }
}
