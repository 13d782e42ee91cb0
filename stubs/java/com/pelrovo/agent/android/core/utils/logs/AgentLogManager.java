/* Stand-in (stubs/) for the pelrovo APM agent's log manager: the agent log writes to logcat. */
package com.pelrovo.agent.android.core.utils.logs;

import android.util.Log;

public class AgentLogManager {
    private static final AgentLog LOG = new AgentLog();

    public static AgentLog getAgentLog() {
        return LOG;
    }

    public static class AgentLog {
        private static final String TAG = "PelroVoAgent";

        public void info(String msg) {
            Log.i(TAG, String.valueOf(msg));
        }

        public void debug(String msg) {
            Log.d(TAG, String.valueOf(msg));
        }

        public void error(String msg) {
            Log.e(TAG, String.valueOf(msg));
        }

        public void error(String msg, Throwable t) {
            Log.e(TAG, String.valueOf(msg), t);
        }
    }
}
