/*
 * Keeps one Paho MQTT connection alive inside an Android service, driven by intents. actionStart,
 * actionChangeConnect and actionStop store the token and callback on the instance they are called
 * on, then send an action intent, which onStartCommand dispatches on the main thread. Connection
 * work runs on new threads: startConnection builds the client from the token, connects, subscribes
 * to the token's topic and schedules a repeating alarm. Each KEEPALIVE intent from that alarm
 * publishes one zero byte to a per-client topic. mClient, mStarted, hasTry, tokenData and
 * mqttCallback are shared by these threads.
 */
package com.rallerel.mglive.mqtt;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import com.rallerel.mglive.mqtt.data.MqttTokenData;
import com.rallerel.mglive.utils.L;

import java.util.Calendar;
import java.util.Locale;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;

public class MqttService extends Service {

	public static final String DEBUG_TAG = "MqttService";

	private static final String MQTT_THREAD_NAME = "MqttService[MqttService]";
	private static final String MQTT_URL_FORMAT = "tcp://%s:%d";
	/**
	 * Filled with the client id; id "abc" gives "/users/abc/keepalive".
	 */
	private static final String MQTT_KEEP_ALIVE_TOPIC_FORAMT = "/users/%s/keepalive";
	private static final byte[] MQTT_KEEP_ALIVE_MESSAGE = { 0 };
	private static final int MQTT_KEEP_ALIVE_QOS = 0;
	/**
	 * The action strings below get this prefix when the class initializes, e.g. "ChatRoom.START".
	 * Reassigning this field later does not change them.
	 */
	public static String MQTT_CLIENT_ID = "ChatRoom";

	public static final int MQTT_QOS_0 = 0;
	public static final int MQTT_QOS_1 = 1;
	public static final int MQTT_QOS_2 = 2;
	/**
	 * Holds one QoS per topic filter; subscribe passes it with a single topic, so both arrays must
	 * have the same length.
	 */
	public static int[] qos = new int[]{MQTT_QOS_0};

	// Actions for intents
	private static final String ACTION_START = MQTT_CLIENT_ID + ".START";
	private static final String ACTION_STOP = MQTT_CLIENT_ID + ".STOP";
	private static final String ACTION_KEEPALIVE = MQTT_CLIENT_ID + ".KEEPALIVE";
	private static final String ACTION_RECONNECT = MQTT_CLIENT_ID + ".RECONNECT";
	private static final String ACTION_CHANGE_CONNECT = MQTT_CLIENT_ID + ".CHANGECONNECT";
	/**
	 * Alarm repeat interval in milliseconds, taken from the token's ping in seconds; a ping of 30
	 * gives 30000.
	 */
	private static int MQTT_KEEP_ALIVE;
	private ConnectivityManager mConnectivityManager;
	private MqttDefaultFilePersistence mDataStore;
	private MqttClient mClient;
	private MqttTokenData tokenData;
	private boolean mStarted = false;
	private MqttCallback mqttCallback;
	private AlarmManager mAlarmManager;
	/**
	 * Keeps the retry loop in startConnection running; it is cleared by a STOP command or by a
	 * successful connect.
	 */
	private boolean hasTry = true;

	/**
	 * The token and callback are stored on this object, while onStartCommand reads them from the
	 * running service. Call this on the instance from ServiceBinder, or the start finds a null
	 * token and does nothing.
	 */
	public void actionStart(Context ctx, MqttCallback mqttCallback, MqttTokenData mqttTokenData) {
		this.tokenData = mqttTokenData;
		this.mqttCallback = mqttCallback;
		Intent i = new Intent(ctx, MqttService.class);
		i.setAction(ACTION_START);
		ctx.startService(i);
	}
	
	public void actionChangeConnect(Context ctx, MqttCallback mqttCallback, MqttTokenData mqttTokenData) {
		this.tokenData = mqttTokenData;
		this.mqttCallback = mqttCallback;
		Intent i = new Intent(ctx, MqttService.class);
		i.setAction(ACTION_CHANGE_CONNECT);
		ctx.startService(i);
	}

	public void actionStop(Context ctx) {
		Intent i = new Intent(ctx, MqttService.class);
		i.setAction(ACTION_STOP);
		ctx.startService(i);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		HandlerThread thread = new HandlerThread(MQTT_THREAD_NAME);
		thread.start();
		// Paho's persisted state goes in the app cache directory and is cleared in stopConnection.
		mDataStore = new MqttDefaultFilePersistence(getMqttCacheFilePath());
        mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	}

    private String getMqttCacheFilePath() {
        return getCacheDir().getAbsolutePath();
    }

    @Override
	public boolean isRestricted() {
		return super.isRestricted();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		String action = null;
		if (intent != null) {
			action = intent.getAction();
			L.d(DEBUG_TAG, "推送服务接收到一个请求" + action);
		}

		// A missing intent or action is ignored.
		if (action == null) {
			L.d(DEBUG_TAG,
					"推送服务接收到的请求为null！推送服务不执行任何操作");
		} else if (action.equals(ACTION_START)) {
			L.d(DEBUG_TAG, "接收到《启动》推送服务命令");
			this.start(tokenData, mqttCallback);
			Log.i("MQTT_CON", "---->Start");
		} else if (action.equals(ACTION_STOP)) {
			L.d(DEBUG_TAG, "接收到《停止》推送服务命令");
			// Clearing hasTry before stopping lets a running retry loop exit after its current
			// 5-second sleep.
			hasTry = false;
			this.stop();
		} else if (action.equals(ACTION_KEEPALIVE)) {
			L.d(DEBUG_TAG, "接收到《发送心跳包》推送服务命令");
			keepAlive(tokenData, mqttCallback);
		} else if (action.equals(ACTION_RECONNECT)) {
			L.d(DEBUG_TAG, "接收到《重启》推送服务命令");
			// A reconnect is skipped while the device has no usable network.
			if (isNetworkAvailable())
				this.start(tokenData, mqttCallback);
		} else if(action.equals(ACTION_CHANGE_CONNECT)){
			L.d(DEBUG_TAG, "接收到《切换连接》推送服务命令");
			changeConnection(tokenData, mqttCallback);
		}
		// If the process is killed, the last intent is redelivered to a new instance whose
		// tokenData is null, so connect only logs and returns.
		return START_REDELIVER_INTENT;
	}

	/**
	 * Does nothing when already connected; otherwise it cancels any scheduled keepalive and
	 * connects on a new thread so the main thread never waits on the network.
	 */
	private synchronized void start(final MqttTokenData token, final MqttCallback callback) {
		if (mStarted && mClient != null && mClient.isConnected()) {
			L.d(DEBUG_TAG, "尝试启动推送服务，但推送服务已经启动");
		} else {
			if (hasScheduledKeepAlives()) {
				stopKeepAlives();
			}
			new Thread() {
				@Override
				public void run() {
					super.run();
					connect(token, callback);
				}
			}.start();
		}
	}
	
	/**
	 * Disconnects and reconnects on a worker thread with the current token. This allows switching
	 * servers without a separate STOP.
	 */
	private synchronized void changeConnection(final MqttTokenData token, final MqttCallback callback) {
		if (this.tokenData == null) {
			L.d(DEBUG_TAG, "MQTT Token is null.");
		} else {
			new Thread() {
				@Override
				public void run() {
					super.run();
					stopConnection();
					startConnection(token, callback);
				}
			}.start();
		}
	}

	private synchronized void stop() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				stopConnection();
			}
		}.start();
	}

	/**
	 * Returns early unless mStarted is set. Otherwise it disconnects, drops the client, clears the
	 * flag, cancels the alarm and wipes persisted state; any exception is printed and swallowed.
	 */
	private void stopConnection() {
		try {
			// Server is no longer running
			if (!mStarted) {
				L.d(DEBUG_TAG, "试图停止推送服务器但是推送服务并没有运行");
				return;
			} else {
				if (mClient != null) {
					mClient.disconnect();
					mClient = null;
					mStarted = false;
					stopKeepAlives();
				}
				
				if (mDataStore != null){
					Log.i("MQTT_CON", "---->Stop");
					mDataStore.clear();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Connecting needs a stored token; with none, it logs and returns.
	 */
	private synchronized void connect(MqttTokenData token, MqttCallback callback) {
		if (this.tokenData == null) {
			L.d(DEBUG_TAG, "MQTT Token is null.");
		} else {
			startConnection(token, callback);
		}
	}

	/**
	 * On MqttException it retries every 5 seconds with no limit. It stops retrying once connected
	 * or once hasTry is cleared. Any other exception (a token without a password, a malformed host)
	 * ends the attempt, as the same token fails again.
	 */
	private synchronized void startConnection(MqttTokenData token, MqttCallback callback) {
		// Re-arms retries so that a STOP handled earlier does not stop this new attempt.
		hasTry = true;
		int count = 0;
		while (true) {
			try {
				
				L.d(DEBUG_TAG, "hasTry="+hasTry);
				// The loop rebuilds the URL, client and options on every pass, so each retry
				// starts from a fresh MqttClient.
				String mqttConnSpec = String.format(Locale.US, MQTT_URL_FORMAT, token.getSyringe_addr(),
						token.getSyringe_port());
				String mqttClientId = token.getClientId();
				String[] topicFilters = { token.getTopic() };
				MQTT_KEEP_ALIVE = token.getPing() * 1000;

				L.d(DEBUG_TAG, "连接推送服务器 clientId：" + mqttClientId + "   with URL:"
						+ mqttConnSpec);

				mClient = new MqttClient(mqttConnSpec, mqttClientId, mDataStore);
				L.d(DEBUG_TAG, "----- creat client");
				MqttConnectOptions options = new MqttConnectOptions();
				options.setUserName(token.getAccount());
				options.setPassword(token.getPassword().toCharArray());
				L.d(DEBUG_TAG, "-----set date");
				// Blocks until the broker accepts or refuses. A refusal throws MqttException and
				// leads to the 5-second retry.
				mClient.connect(options);
				L.d(DEBUG_TAG, "-----connect");
				mClient.subscribe(topicFilters, qos);
				mClient.setCallback(callback);
				// mStarted is set before the alarm is scheduled, so the first keepalive already
				// sees a started client.
				mStarted = true;
				L.d(DEBUG_TAG, "成功连接推送服务器并启动心跳包闹钟");
				startKeepAlives();
				count = 0;
				this.hasTry = false;
				break;
			} catch (MqttException e) {
				L.e(DEBUG_TAG, e.getMessage(), e);

				try {

					// count is only used to number the retry in the log.
					Thread.sleep(5000);
					L.d(DEBUG_TAG, "连接失败");
					
					count ++;
					L.d(DEBUG_TAG, "重新连接，第 "+count+"次。");
				} catch (Exception e1) {
					L.d(DEBUG_TAG, e1.getMessage(), e1);
				}
			} catch (Exception e) {
				L.d(DEBUG_TAG, e.getMessage(), e);
				break;
			}
			
			// Reached only after an MqttException, because the success path and the other
			// exceptions already break.
			if (!this.hasTry)
				break;
		}
	}

	/**
	 * The first alarm fires one second from now and then repeats every MQTT_KEEP_ALIVE ms.
	 * RTC_WAKEUP wakes the device so the heartbeat still goes out while it sleeps.
	 */
	private void startKeepAlives() {
		mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent i = new Intent(this, MqttService.class);
		i.setAction(ACTION_KEEPALIVE);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, 1);     
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				calendar.getTimeInMillis(), MQTT_KEEP_ALIVE, pi);
	}

	/**
	 * Builds an intent with the same component and action, so the PendingIntent matches the
	 * scheduled one and cancel removes that alarm.
	 */
	private void stopKeepAlives() {
		Intent i = new Intent();
		i.setClass(this, MqttService.class);
		i.setAction(ACTION_KEEPALIVE);
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		mAlarmManager.cancel(pi);
	}

	/**
	 * Runs on a worker thread and sends nothing while disconnected. If the link drops right after
	 * the check, it reconnects; any other publish failure shuts the connection down.
	 */
	private synchronized void keepAlive(final MqttTokenData token, final MqttCallback callback) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				if (isConnected()) {
					try {
						sendKeepAlive();
					} catch (MqttConnectivityException ex) {
						ex.printStackTrace();
						connect(token, callback);
					} catch (MqttException ex) {
						ex.printStackTrace();
						stopConnection();
					}
				}
			}
		}.start();
	}
	
	private boolean isNetworkAvailable() {
		NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.isAvailable();
	}

	/**
	 * Connected means started, a client present, and that client reporting a live link. The log
	 * flags the case where the service thinks it started but the link is gone.
	 */
	private boolean isConnected() {
		if (mStarted && mClient != null && !mClient.isConnected()) {
			L.d(DEBUG_TAG, "判断推送服务已经断开");
		}
		return mClient != null && mStarted && mClient.isConnected();
	}

	/**
	 * Publishes one zero byte at QoS 0 to /users/<clientId>/keepalive. It returns null if the
	 * client disconnects between the checks.
	 */
	private synchronized MqttDeliveryToken sendKeepAlive()
			throws MqttConnectivityException, MqttException {

		if (!isConnected())
			throw new MqttConnectivityException();

		MqttTopic keepAliveTopic = mClient.getTopic(String.format(Locale.US,
				MQTT_KEEP_ALIVE_TOPIC_FORAMT, tokenData.getClientId()));
		if (tokenData != null) {
			L.d(
					DEBUG_TAG,
					"向服务器发送心跳包url："
							+ tokenData.getSyringe_addr());
		}
		MqttMessage message = null;
		try {
			message = new MqttMessage(MQTT_KEEP_ALIVE_MESSAGE);
			message.setQos(MQTT_KEEP_ALIVE_QOS);
		} catch (Exception e) {
			L.e(DEBUG_TAG, e);
		}

		MqttDeliveryToken token = null;
		if (mClient != null && mClient.isConnected()) {
			token = keepAliveTopic.publish(message);
		} else {
			L.d(DEBUG_TAG, "心跳包连接断开");
		}
		return token;
	}

	/**
	 * FLAG_NO_CREATE returns null when no matching PendingIntent exists, so this tests for one
	 * without creating it.
	 */
	private synchronized boolean hasScheduledKeepAlives() {
		Intent i = new Intent();
		i.setClass(this, MqttService.class);
		i.setAction(ACTION_KEEPALIVE);
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, i,
				PendingIntent.FLAG_NO_CREATE);
		return pi != null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		System.out.println("onBind.....");
		// Each bind gets a binder that exposes this running instance, which is how callers reach
		// actionStart.
		return new ServiceBinder();
	}

	/**
	 * 连接断开，重新连接。
	 */
	public void connectionLost() {
		L.d(DEBUG_TAG, "连接断开，重新连接。");
		stopKeepAlives();
		// A null mClient makes start's already-connected check fail, so a new connection thread is
		// always launched; mStarted keeps its value.
		mClient = null;
		start(tokenData, mqttCallback);
	}

	public class ServiceBinder extends Binder {
		public MqttService getService() {
			return MqttService.this;
		}
	}

	/**
	 * Raised by sendKeepAlive when isConnected is false, so keepAlive can reconnect instead of
	 * shutting down.
	 */
	private class MqttConnectivityException extends Exception {
		private static final long serialVersionUID = -7385866796799469420L;
	}
}
