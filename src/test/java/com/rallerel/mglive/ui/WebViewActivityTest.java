/*
 * Drives WebViewActivity under Robolectric and inspects it through the shadow of its
 * BridgeWebView. Page loads, reloads and back steps are therefore read as recorded invocations,
 * not real browsing. Each test opens the screen with open, which passes the URL in the KEY_URL
 * extra. The first test works through the title bar and the WebViewClient's link handling. The
 * second calls the JavaScript interface registered as MgliveBridgeNative by reflection, as a page
 * script would. It then feeds a recording result back and checks the callback that gets loaded
 * into the page.
 */
package com.rallerel.mglive.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.rallerel.mglive.R;
import com.rallerel.mglive.TestBackend;
import com.rallerel.mglive.ui.record.RecordMainActivity;
import com.rallerel.mglive.ui.template.TemplateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

/** The in-app browser: page, title, reload, history, mglive links and the JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * setup() takes the activity through create, start and resume, so the web view has already
     * loaded the extra's URL when this returns.
     */
    private static WebViewActivity open(String url) {
        return Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra(WebViewActivity.KEY_URL, url)).setup().get();
    }

    @Test
    public void loadsThePageTakesItsTitleReloadsAndGoesBack() {
        String url = TestBackend.backend().host() + "/h5/special";
        WebViewActivity a = open(url);
        BridgeWebView web = (BridgeWebView) a.findViewById(R.id.webview);
        ShadowWebView sw = shadowOf(web);
        assertEquals(url, sw.getLastLoadedUrl());
        sw.getWebChromeClient().onReceivedTitle(web, "新人季");
        assertEquals("新人季", a.getTitle().toString());
        a.findViewById(R.id.base_action_right_img).performClick();
        assertEquals(1, sw.getReloadInvocations());
        // The shadow reports no history until told otherwise, so the back click is expected to
        // reach goBack only once this is set.
        sw.setCanGoBack(true);
        a.findViewById(R.id.base_action_back).performClick();
        assertEquals(1, sw.getGoBackInvocations());
        // a tapped mglive link: its screen opens, the browser closes
        assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(web, "mglive://mglive/template?id=t_live"));
        assertEquals(TemplateActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void pageApplyOpensRecordingAndHearsTheUpload() throws Exception {
        TestBackend.login("1001");
        WebViewActivity a = open(TestBackend.backend().host() + "/h5/special");
        ShadowWebView sw = shadowOf((BridgeWebView) a.findViewById(R.id.webview));
        Object page = sw.getJavascriptInterface("MgliveBridgeNative"); // the page's side of the bridge
        // The method is looked up by its three String parameters, and setAccessible lets the call
        // through even where the method or its class is not public to this package.
        Method send = page.getClass().getMethod("send", String.class, String.class, String.class);
        send.setAccessible(true);
        send.invoke(page, "btnApply", "", "");
        // Idling the main looper runs whatever the bridge posted to the UI thread, so the
        // recording screen's start is on record before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult record = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RecordMainActivity.class.getName(), record.intent.getComponent().getClassName());
        // receiveResult delivers the result to the activity with the request code of the recorded
        // start; the "true" in the return extra is what the page's uploadCallback is expected to
        // receive.
        shadowOf(a).receiveResult(record.intent, WebViewActivity.RESULT_UPLOADVIDEO, new Intent().putExtra("return", "true"));
        assertTrue(sw.getLastLoadedUrl().contains("_fromNative('uploadCallback','true'"));
    }
}
