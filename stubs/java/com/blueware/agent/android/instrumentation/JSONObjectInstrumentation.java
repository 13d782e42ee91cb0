/* Stand-in (stubs/) for the blueware APM agent's JSONObject instrumentation: passes straight to new JSONObject(s). */
package com.blueware.agent.android.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectInstrumentation {
    public static JSONObject init(String json) throws JSONException {
        return new JSONObject(json);
    }
}
