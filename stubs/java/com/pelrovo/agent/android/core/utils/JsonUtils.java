/* Stand-in (stubs/) for the pelrovo APM agent's JSON helper: a value as JSON text. */
package com.pelrovo.agent.android.core.utils;

import com.alibaba.fastjson.JSON;

public class JsonUtils {
    public static String jsonToString(String value) {
        return JSON.toJSONString(value);
    }
}
