/*
 * Backend stand-in, chat provider. Runs the chat broker: an MQTT broker (moquette,
 * in this JVM, on System property chat.port or a free port) that lets in only the accounts the
 * provider issued - or, with -Dchat.broker=tcp://host:port, an outside broker such as Debian's
 * mosquitto, used as it is.
 * - CHAT_REG_PATH (GET uuid, flag, key): a chat token naming the broker (syringe_addr,
 *   syringe_port), a new clientId, the room's topic "/chat/<flag>/<key>", ping (data "chat"),
 *   and a new broker account and password.
 * - CHAT_SEND_PATH_V2 {uid, token, flag, key, content, type (0 text, 1 danmaku)}: a logged-in
 *   user's message, published to the room as {"datas": ChatData JSON}.
 * publish(flag, key, chatData) lets other endpoints (e.g. a gift) post to a room.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.InterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class ChatApi {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AtomicInteger SEQ = new AtomicInteger();
    /** Broker accounts issued: account -> password. */
    private static final Map<String, String> ACCOUNTS = new ConcurrentHashMap<>();
    private static String brokerHost;
    private static int brokerPort;
    private static MqttClient publisher;

    private ChatApi() {
    }

    public static void register(final Backend b) throws IOException {
        final JSONObject conf = b.data.getJSONObject("chat");
        startBroker(conf.getString("host"));

        b.on("/provider/chat/v1/token", r -> {
            String flag = r.param("flag", ""), key = r.param("key", "");
            if (flag.isEmpty() || key.isEmpty()) {
                return Backend.fail("400", "flag and key required");
            }
            int n = SEQ.incrementAndGet();
            String account = "chat" + n, password = random(8);
            ACCOUNTS.put(account, password);
            JSONObject out = new JSONObject(true);
            out.put("syringe_addr", brokerHost);
            out.put("syringe_port", brokerPort);
            out.put("clientId", "mg" + n + "_" + random(4));
            out.put("topic", topic(flag, key));
            out.put("ping", conf.getIntValue("ping"));
            out.put("account", account);
            out.put("password", password);
            return out;
        });

        b.on("/chat/v2/sendUgcMsg", r -> {
            JSONObject u = b.user(r);
            if (u == null) {
                return Backend.fail("401", "请先登录");
            }
            String flag = r.param("flag", ""), key = r.param("key", ""), content = r.param("content", "");
            if (flag.isEmpty() || key.isEmpty() || content.trim().isEmpty()) {
                return Backend.fail("400", "flag, key and content required");
            }
            JSONObject msg = new JSONObject(true);
            msg.put("type", r.intParam("type", 0));
            msg.put("uid", u.getString("uid"));
            msg.put("nickName", u.getString("nickName"));
            msg.put("photo", u.getString("photo"));
            msg.put("barrageContent", content);
            publish(flag, key, msg);
            return msg;
        });
    }

    static String topic(String flag, String key) {
        return "/chat/" + flag + "/" + key;
    }

    /** Publishes {"datas": chatData} to the room flag/key. */
    public static synchronized void publish(String flag, String key, JSONObject chatData) throws MqttException {
        if (publisher == null || !publisher.isConnected()) {
            String account = "backend", password = random(8);
            ACCOUNTS.put(account, password);
            publisher = new MqttClient("tcp://" + brokerHost + ":" + brokerPort, "backend_" + random(4), new MemoryPersistence());
            MqttConnectOptions o = new MqttConnectOptions();
            o.setUserName(account);
            o.setPassword(password.toCharArray());
            publisher.connect(o);
        }
        JSONObject env = new JSONObject();
        env.put("datas", chatData.toJSONString());
        publisher.publish(topic(flag, key), JSON.toJSONString(env).getBytes(StandardCharsets.UTF_8), 0, false);
    }

    private static synchronized void startBroker(String host) throws IOException {
        if (brokerHost != null) {
            return;
        }
        String outside = System.getProperty("chat.broker");
        if (outside != null) {
            URI u = URI.create(outside);
            brokerHost = u.getHost();
            brokerPort = u.getPort();
            return;
        }
        int port = Integer.getInteger("chat.port", 0);
        if (port == 0) {
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
        }
        Properties p = new Properties();
        p.setProperty("host", host);
        p.setProperty("port", String.valueOf(port));
        p.setProperty("allow_anonymous", "false");
        p.setProperty("persistence_enabled", "false");
        io.moquette.broker.Server broker = new io.moquette.broker.Server();
        broker.startServer(new io.moquette.broker.config.MemoryConfig(p), Collections.singletonList(LOG), null,
                (clientId, user, password) -> user != null && password != null
                        && new String(password, StandardCharsets.UTF_8).equals(ACCOUNTS.get(user)),
                null);
        Runtime.getRuntime().addShutdownHook(new Thread(broker::stopServer));
        brokerHost = host;
        brokerPort = port;
        System.out.println("[backend] chat broker on tcp://" + host + ":" + port);
    }

    /** Logs who joins which room and what is said there, as the backend's log does for requests. */
    private static final InterceptHandler LOG = new AbstractInterceptHandler() {
        @Override
        public String getID() {
            return "log";
        }

        @Override
        public void onSubscribe(InterceptSubscribeMessage m) {
            System.out.println("[backend] chat " + m.getClientID() + " joins " + m.getTopicFilter());
        }

        @Override
        public void onPublish(InterceptPublishMessage m) {
            System.out.println("[backend] chat " + m.getTopicName() + " <- " + m.getPayload().toString(StandardCharsets.UTF_8));
            super.onPublish(m);
        }

        @Override
        public void onSessionLoopError(Throwable error) {
            error.printStackTrace();
        }
    };

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
