/* Stand-in (stubs/) for the pelrovo APM agent's page analysis: records the resume/pause calls only. */
package com.pelrovo.agent.android.module.analysis;

public class AnalysisModule {
    private static int resumed;

    public static synchronized void onResume() {
        resumed++;
    }

    public static synchronized void onPause() {
        if (resumed > 0) {
            resumed--;
        }
    }
}
