/*
 * Checks HttpUtils' callback rules against handlers registered on the TestBackend per path. A
 * second post to a URL whose answer is still pending is refused. Codes 0 and 200 go to onSucceed
 * and other codes to onFailure. err_code and err_msg are used when the answer has no code. A
 * refused connection reaches onError exactly once, and cancelAll turns a running request into
 * onError. The callbacks append to events and results, and the tests poll events to know an answer
 * arrived. JUnit makes a new instance per test, so both lists and the HttpUtils start empty each
 * time.
 */
package com.rallerel.mglive.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rallerel.mglive.TestBackend;
import com.rallerel.mglive.data.ResultModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.Backend;

/** HttpUtils' rules: pending URLs, success codes, err_code/err_msg, network errors, cancelAll. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    /**
     * Empty parameters for requests whose handler reads none.
     */
    private static final Map<String, String> NONE = Collections.emptyMap();

    /** What reached the callbacks: "S code msg", "F code msg" or "E", with the url and params. */
    private final List<String> events = new ArrayList<>();
    /**
     * Every ResultModel that reached onSucceed or onFailure, in arrival order, so a test can
     * inspect params, url and data.
     */
    private final List<ResultModel> results = new ArrayList<>();

    private final HttpUtils http = new HttpUtils(RuntimeEnvironment.getApplication(), new HttpUtils.callBack() {
        public Object asyncExecute(String url, ResultModel rm) {
            return null;
        }

        public void onSucceed(String url, ResultModel rm) {
            events.add("S " + rm.getCode() + " " + rm.getMsg());
            results.add(rm);
        }

        public void onFailure(String url, ResultModel rm) {
            events.add("F " + rm.getCode() + " " + rm.getMsg());
            results.add(rm);
        }

        public void onError(String url, Exception e) {
            events.add("E " + url);
        }
    });

    /**
     * Registers the handler on the shared backend under path and returns the full URL the app must
     * post to.
     */
    private String serve(String path, Backend.Handler h) {
        Backend b = TestBackend.backend();
        b.on(path, h);
        return b.host() + path;
    }

    /**
     * Posts once, asserts the post was accepted, then waits for exactly one new event and returns
     * it. Events already present are skipped by index.
     */
    private String answer(String url, Map<String, String> params) {
        int before = events.size();
        assertTrue(http.post(url, params));
        TestBackend.idleUntil(() -> events.size() > before);
        return events.get(before);
    }

    @Test
    public void aPendingUrlIsRefusedUntilItsAnswer() {
        String url = serve("/test/http/pending", r -> "x");
        Map<String, String> p = Collections.singletonMap("k", "v");
        assertTrue(http.post(url, p));
        // The same URL is refused while its first request is unanswered, even with identical
        // params.
        assertFalse(http.post(url, p));
        TestBackend.idleUntil(() -> events.size() == 1);
        // The ResultModel carries back the params that were posted, here the single entry k=v.
        assertEquals("k=v", results.get(0).getParam().entrySet().iterator().next().toString());
        assertEquals(url, results.get(0).getUrl());
        // Once the answer has arrived, the URL is free and a new post is accepted.
        assertTrue(http.post(url, p));
    }

    @Test
    public void zeroAnd200SucceedOtherCodesFail() {
        String ok = serve("/test/http/ok", r -> com.alibaba.fastjson.JSON.parseObject("{\"n\":1}"));
        // A plain JSON object handed back by the handler is expected as code 0 and message "ok",
        // with the object as the data text.
        assertEquals("S 0 ok", answer(ok, NONE));
        assertEquals("{\"n\":1}", results.get(0).getData());
        // 200 is treated as success even when the backend sends it through its failure helper.
        assertEquals("S 200 fine", answer(serve("/test/http/200", r -> Backend.fail("200", "fine")), NONE));
        assertEquals("F 1100 bad", answer(serve("/test/http/bad", r -> Backend.fail("1100", "bad")), NONE));
    }

    @Test
    public void errCodeAndErrMsgStandInForAnEmptyCode() {
        // A raw JSON body with only err_code and err_msg: c=0 must give "S 0 m0" and c=1100 "F
        // 1100 m1100".
        String url = serve("/test/http/err", r -> Backend.raw(("{\"err_code\":\"" + r.param("c")
                + "\",\"err_msg\":\"m" + r.param("c") + "\"}").getBytes(StandardCharsets.UTF_8), "application/json"));
        assertEquals("S 0 m0", answer(url, Collections.singletonMap("c", "0")));
        assertEquals("F 1100 m1100", answer(url, Collections.singletonMap("c", "1100")));
    }

    @Test
    public void aNetworkErrorReachesOnErrorOnce() throws Exception {
        int port;
        // Binds port 0 to get a free port and closes it at once, so nothing listens there and the
        // connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        String url = "http://127.0.0.1:" + port + "/none";
        assertEquals("E " + url, answer(url, NONE));
        // After the first error, waits 200 ms and runs the looper once more, so a second onError
        // would be caught by the size check.
        Thread.sleep(200);
        TestBackend.idleUntil(() -> true);
        assertEquals(1, events.size());
    }

    @Test
    public void cancelAllStopsARunningRequest() throws Exception {
        CountDownLatch asked = new CountDownLatch(1);
        // The latch opens when the handler starts. The two-second sleep keeps the request in
        // flight while cancelAll runs.
        String url = serve("/test/http/slow", r -> {
            asked.countDown();
            Thread.sleep(2000);
            return "late";
        });
        assertTrue(http.post(url, NONE));
        assertTrue(asked.await(10, TimeUnit.SECONDS));
        http.cancelAll();
        // Only one event is expected, the cancellation error. idleUntil stops as soon as it
        // arrives.
        TestBackend.idleUntil(() -> events.size() == 1);
        assertEquals("E " + url, events.get(0));
    }
}
