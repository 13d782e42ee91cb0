/* Stand-in (stubs/) for the GeTui push SDK's constants: the broadcast the SDK sends to the app's
 * receiver (action name as in the manifest) and the codes in its "action" extra. */
package com.igexin.sdk;

public class PushConsts {
    /** Broadcast action of the push SDK; the app's receiver listens for it (AndroidManifest.xml). */
    public static final String ACTION_BROADCAST = "com.igexin.sdk.action.mglive";
    public static final String CMD_ACTION = "action";
    /** A pass-through message: extras payload (bytes), taskid, messageid. */
    public static final int GET_MSG_DATA = 10001;
    /** The client id: extra clientid. */
    public static final int GET_CLIENTID = 10002;
}
