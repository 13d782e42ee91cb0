/*
 * Writes a 600 KiB zero-filled file to the cache directory, starts an upload with credentials
 * whose key the backend lacks, and waits for onUploadTokenExpired. It then fetches a real upload
 * token as the logged-in user and resumes the same manager with it. Finally it waits for success
 * and checks the progress steps, the stored object, and that no descriptor still points at the
 * file.
 */
package com.mirevio.max.sdk.vod.ali;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.google.common.io.Files;
import com.mirevio.max.sdk.vod.IUploadListener;
import com.rallerel.mglive.TestBackend;
import com.rallerel.mglive.data.login.UserInfoData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;

/** A key the store doesn't know reports an expired token; a new token resumes the upload in 256 KiB parts; the file is closed after. */
@RunWith(RobolectricTestRunner.class)
public class UploadOperationTest {

    @Test
    public void expiredTokenThenResumesInParts() throws Exception {
        Backend b = TestBackend.backend();
        UserInfoData user = TestBackend.login("1001");
        // 614400 bytes: two full 262144-byte parts and a last one of 90112, which gives the
        // expected progress values 262144, 524288 and 614400.
        byte[] bytes = new byte[600 * 1024];
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "op.mp4");
        Files.write(bytes, file);
        List<String> events = new CopyOnWriteArrayList<>();
        IUploadListener l = new IUploadListener() {
            public void onUploadSucceed() { events.add("done"); }
            public void onUploadFailed(long code, String message) { events.add("failed " + code); }
            public void onUploadProgress(long uploaded, long total) { events.add("" + uploaded); }
            public void onUploadTokenExpired() { events.add("expired"); }
        };
        // The credential JSON is Base64 without line breaks, so the token is one string.
        String unknown = Base64.encodeToString(("{\"accessKeyId\":\"STS.gone\",\"accessKeySecret\":\"s\",\"securityToken\":\"t\","
                + "\"expireTime\":\"2030-01-01T00:00:00Z\"}").getBytes(), Base64.NO_WRAP);
        AliUploadManagerImp m = new AliUploadManagerImp(RuntimeEnvironment.getApplication());
        m.uploadFile(unknown, file.getPath(), "op-key", "mglive-vod", l);
        TestBackend.idleUntil(() -> events.contains("expired"));

        HttpURLConnection c = (HttpURLConnection) new URL(b.host() + "/resource/getVODUploadUrl").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // Authenticates as the user that login just created a session for.
            out.write(("uid=1001&token=" + user.getToken()).getBytes());
        }
        // The resumed upload takes its token from data.token of the endpoint's JSON answer.
        m.resumeUploadWithToken(JSON.parseObject(new String(c.getInputStream().readAllBytes())).getJSONObject("data").getString("token"));
        TestBackend.idleUntil(() -> events.contains("done"));
        assertTrue(events.containsAll(List.of("262144", "524288", "614400")));
        // The backend keeps uploaded objects under its home, at oss/<bucket>/<key>.
        assertArrayEquals(bytes, Files.toByteArray(new File(b.home, "oss/mglive-vod/op-key")));
        // Descriptor links under /proc/self/fd hold resolved paths, so the file's canonical path
        // is compared.
        Path path = file.getCanonicalFile().toPath();
        boolean open = true;
        // Polls up to 100 times 20 ms, about 2 s, since the file may be closed after the success
        // callback.
        for (int i = 0; i < 100 && open; i++) {
            Thread.sleep(20);
            open = false;
            for (File fd : new File("/proc/self/fd").listFiles()) {
                try {
                    // A descriptor closed between listing and reading throws and is skipped.
                    open |= java.nio.file.Files.readSymbolicLink(fd.toPath()).equals(path);
                } catch (Exception gone) {
                }
            }
        }
        assertFalse(open);
    }
}
