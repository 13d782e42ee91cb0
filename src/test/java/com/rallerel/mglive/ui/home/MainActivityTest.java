/*
 * Starts MainActivity with different intents against TestBackend and checks what it shows or
 * starts: the launcher intent, the three bottom tab buttons, a template deep link and a scanned
 * code. start sets up the activity and then drains the main looper, so work posted during setup
 * has run before a test reads visibility or started activities.
 */
package com.rallerel.mglive.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.rallerel.mglive.R;
import com.rallerel.mglive.TestBackend;
import com.rallerel.mglive.ui.template.TemplateActivity;
import com.rallerel.mglive.ui.user.ConfirmLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app's start from its launcher, its three tabs, deep links and scanned codes. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start(Intent intent) {
        TestBackend.backend();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Idle runs everything due now, so starts posted during setup are already queued in the
        // shadow before getNextStartedActivity is called.
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    @Test
    public void launcherOpensTheThreeTabs() {
        // The launch intent is resolved from the manifest, so the first assertion checks that
        // MainActivity is the launcher entry.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.rallerel.mglive");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity a = start(launch);
        assertTrue(a.fragments.get(0).isVisible());
        int[] tabs = {R.id.rb_follow, R.id.rb_user, R.id.rb_main};
        // shown[i] is the fragment index expected to be visible after clicking tabs[i]: follow
        // shows 1, user shows 2 and main shows 0. Every other fragment must be hidden.
        int[] shown = {1, 2, 0};
        for (int i = 0; i < tabs.length; i++) {
            a.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            for (int f = 0; f < 3; f++) {
                assertEquals("tab " + i + " fragment " + f, f == shown[i], a.fragments.get(f).isVisible());
            }
        }
    }

    @Test
    public void aDeepLinkOpensItsScreen() {
        MainActivity a = start(new Intent(Intent.ACTION_VIEW, Uri.parse("mglive://mglive/template?id=7")));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TemplateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7", next.getStringExtra(TemplateActivity.KEY_TEMPLATE_ID));
    }

    @Test
    public void aScannedCodeAsksToConfirmTheLogin() {
        MainActivity a = start(new Intent(Intent.ACTION_MAIN));
        // The scan result is fed directly to onActivityResult, with 60 as both codes and the code
        // text under QR_CODE_SCAN_KEY.
        a.onActivityResult(60, 60, new Intent().putExtra("QR_CODE_SCAN_KEY", "c42"));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ConfirmLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c42", next.getStringExtra(ConfirmLoginActivity.KEY_CODE));
    }
}
