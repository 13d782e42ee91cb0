/*
 * backend() starts the server once per JVM, resets its data when a different test class calls, and
 * re-points BuildConfig's URLs on every call. login writes a fresh token for a user of the data
 * file. idleUntil pumps the main looper until a test's condition holds.
 */
package com.rallerel.mglive;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.MaxApplication;
import com.rallerel.mglive.data.login.UserInfoData;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Shared test helper: the backend stand-in (stubs/backend) started in this JVM on a free port,
 * the app pointed at it, a test user logged in, and waiting for the answers.
 */
public final class TestBackend {

    private static Backend sBackend;

    private TestBackend() {
    }

    /** The test class that sBackend last served: each test class starts from the data file's state. */
    private static String sOwner;

    /** The backend stand-in, started on first use; the app's hosts point at it. */
    public static synchronized Backend backend() {
        // The first frame whose class name ends in Test is taken as the calling test class; a call
        // from anywhere else gives an empty owner.
        String owner = StackWalker.getInstance().walk(s -> s.map(StackWalker.StackFrame::getClassName)
                .filter(n -> n.endsWith("Test")).findFirst().orElse(""));
        try {
            if (sBackend == null) {
                sBackend = new Backend(new File("stubs/backend")).start(0);
                // Set before BuildConfig may be loaded, so a later load already reads this host.
                System.setProperty("mglive.host", sBackend.host());
            } else if (!owner.equals(sOwner)) {
                sBackend.reset();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        sOwner = owner;
        // Runs on every call, since BuildConfig may have been loaded before the property was set.
        pointAt(sBackend.host());
        return sBackend;
    }

    /**
     * BuildConfig reads mglive.host when it is loaded; if an earlier test loaded it, its URLs are
     * moved to the host here the same way (every http URL keeps its path).
     */
    private static void pointAt(String host) {
        try {
            for (Field f : BuildConfig.class.getDeclaredFields()) {
                int m = f.getModifiers();
                // Only static, non-final String fields are rewritten, because final ones can't be
                // changed through Field.set.
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && f.getType() == String.class) {
                    String v = (String) f.get(null);
                    // The scheme and authority are replaced by the host and the path is kept;
                    // values already starting with the host are left alone, so repeated calls
                    // never prefix twice.
                    if (v != null && v.matches("https?://.*") && !v.startsWith(host)) {
                        f.set(null, host + v.replaceFirst("^https?://[^/]*", ""));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs the data file's user uid in: a new session token on the backend and in MaxApplication. */
    public static UserInfoData login(String uid) {
        JSONObject u = backend().find("users", "uid", uid);
        // The token is written into the row that find returns, and the nanoTime suffix makes each
        // login's token new.
        u.put("token", "test-token-" + uid + "-" + System.nanoTime());
        UserInfoData info = JSON.parseObject(u.toJSONString(), UserInfoData.class);
        MaxApplication.getInstance().setUserInfo(info);
        return info;
    }

    /** Runs the main looper until done is true (answers arrive there); fails after 30 s. */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Replies from worker threads are posted to the main looper, so idling it lets them
            // reach their callbacks before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // The deadline is tested only after one more idle and check, so a result that lands at
            // the very end still counts.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
