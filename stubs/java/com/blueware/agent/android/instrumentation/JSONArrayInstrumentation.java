/* Stand-in (stubs/) for the blueware APM agent's JSONArray instrumentation: passes straight to new JSONArray(s). */
package com.blueware.agent.android.instrumentation;

import org.json.JSONArray;
import org.json.JSONException;

public class JSONArrayInstrumentation {
    public static JSONArray init(String json) throws JSONException {
        return new JSONArray(json);
    }
}
