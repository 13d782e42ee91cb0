/* Stand-in (stubs/) for the GeTui push SDK's PushManager. No push network here: initialize() gives
 * this install a client id and broadcasts it as the SDK does; a message handed to deliver()
 * (the stand-in for one arriving from the push server) is broadcast with its payload; feedback
 * calls are recorded. */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private String clientId;
    private final List<String> feedbacks = new ArrayList<>();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context) {
        if (clientId == null) {
            // The id is random and made locally, where the real SDK gets its client id from the
            // push servers.
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
        Intent intent = broadcast(context, PushConsts.GET_CLIENTID);
        intent.putExtra("clientid", clientId);
        context.sendBroadcast(intent);
    }

    public synchronized String getClientid(Context context) {
        return clientId;
    }

    /** A pass-through message from the push server reaches the app's receiver. */
    public void deliver(Context context, String taskid, String messageid, byte[] payload) {
        Intent intent = broadcast(context, PushConsts.GET_MSG_DATA);
        intent.putExtra("taskid", taskid);
        intent.putExtra("messageid", messageid);
        intent.putExtra("payload", payload);
        context.sendBroadcast(intent);
    }

    /** Records "taskid/messageid/actionid"; false without a task or message id. */
    public synchronized boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        if (taskid == null || messageid == null) {
            return false;
        }
        feedbacks.add(taskid + "/" + messageid + "/" + actionid);
        return true;
    }

    public synchronized List<String> getFeedbacks() {
        return new ArrayList<>(feedbacks);
    }

    private static Intent broadcast(Context context, int action) {
        Intent intent = new Intent(PushConsts.ACTION_BROADCAST);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushConsts.CMD_ACTION, action);
        return intent;
    }
}
