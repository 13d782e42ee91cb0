/*
 * Serves a long multibyte reply from the test backend and posts to it through HttpClient.doPost,
 * checking that onSuccess gets exactly that text. On failure the code is stored instead, so the
 * assertion shows it.
 */
package com.duanqu.qupai.http;

import static org.junit.Assert.assertEquals;

import com.rallerel.mglive.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import backend.Backend;

/** doPost hands a reply's text to the callback whole, however long. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    @Test
    public void aLongChineseReplyArrivesWhole() throws Exception {
        // 1200 characters of three UTF-8 bytes each, 3600 bytes, long enough to need several
        // reads.
        String text = "美颜开启".repeat(300);
        Backend b = TestBackend.backend();
        b.on("/test/qupai/reply", r -> Backend.raw(text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8"));
        String[] got = new String[1];
        HttpClient.doPost(b.host() + "/test/qupai/reply", "a=1".getBytes(), new HttpCallback() {
            public void onSuccess(String result) {
                got[0] = result;
            }

            public void onFailed(int code, String msg) {
                got[0] = "failed " + code;
            }
        }, null);
        // Checked straight after doPost returns, with no waiting.
        assertEquals(text, got[0]);
    }
}
