/*
 * Stand-in for the Alibaba mobile SDK's service locator (com.alibaba.sdk.android.AlibabaSDK):
 * getService hands out the one instance of a plugin service (e.g. the qupai recorder's
 * QupaiService), made on first request.
 */
package com.alibaba.sdk.android;

import java.util.HashMap;
import java.util.Map;

public class AlibabaSDK {

    private static final Map<Class<?>, Object> SERVICES = new HashMap<Class<?>, Object>();

    public static synchronized <T> T getService(Class<T> type) {
        Object s = SERVICES.get(type);
        if (s == null) {
            try {
                s = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                return null;
            }
            SERVICES.put(type, s);
        }
        return type.cast(s);
    }
}
