/*
 * Both tests use the shadow below, so the activity manager reports this process as not responding
 * with a fixed short message. The first feeds the main looper's message log the begin and end
 * lines of one 6 s message and waits for one AnrBean. The second drives AnrMonitor directly to
 * check the rate limit.
 */
package com.pelrovo.agent.android.module.anr.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Printer;

import com.pelrovo.agent.android.module.anr.AnrBean;
import com.pelrovo.agent.android.module.anr.AnrHarvestData;
import com.rallerel.mglive.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

/** The app's start runs the ANR monitor; a blocked main looper gives a report, at most one per 5 s. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnrMonitorTest.NotResponding.class)
public class AnrMonitorTest {

    /** The system has marked this process as not responding. */
    @Implements(ActivityManager.class)
    public static class NotResponding extends ShadowActivityManager {
        @Implementation
        protected List<ActivityManager.ProcessErrorStateInfo> getProcessesInErrorState() {
            ActivityManager.ProcessErrorStateInfo info = new ActivityManager.ProcessErrorStateInfo();
            info.condition = ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING;
            info.shortMsg = "Input dispatching timed out";
            return Collections.singletonList(info);
        }
    }

    @Test
    public void blockedMainLooperIsReported() throws Exception {
        AnrHarvestData h = AnrModule.getHarvestData();
        // The module's harvest data outlives a test, so earlier entries are cleared first.
        h.getDataList().clear();
        // The printer the ANR module installed on the main looper is read from Looper's private
        // mLogging field and called by hand, as the looper would call it around a message.
        Field f = Looper.class.getDeclaredField("mLogging");
        f.setAccessible(true);
        Printer logging = (Printer) f.get(Looper.getMainLooper());
        logging.println(">>>>> Dispatching to Handler (android.os.Handler) {1} null: 0");
        SystemClock.sleep(6000); // the message runs for 6 s
        logging.println("<<<<< Finished to Handler (android.os.Handler) {1} null");
        TestBackend.idleUntil(() -> h.getDataList().size() == 1);
        AnrBean bean = h.getDataList().get(0);
        assertEquals("Input dispatching timed out", bean.getDescribe());
        // The report also carries a dump of the other threads.
        assertTrue(bean.getOtherThreads().contains("#Thread"));
    }

    @Test
    public void reportsAreAtMostOnePerFiveSeconds() throws Exception {
        AnrHarvestData h = new AnrHarvestData();
        // A monitor of its own, on the module's ANR handler thread, with fresh harvest data so no
        // other report is counted.
        AnrMonitor monitor = new AnrMonitor(AnrModule.start().getAnrHandler().getLooper(), h);
        monitor.postCollect(Thread.getAllStackTraces());
        // A second collect right after the first falls inside the 5 s window and adds nothing.
        monitor.postCollect(Thread.getAllStackTraces());
        boolean[] drained = new boolean[1];
        // The handler runs posts in order, so once this marker has run both collects have been
        // handled.
        monitor.getAnrHandler().post(() -> drained[0] = true);
        TestBackend.idleUntil(() -> drained[0]);
        assertEquals(1, h.getDataList().size());
        Thread.sleep(5100); // the limit runs on the wall clock
        monitor.postCollect(Thread.getAllStackTraces());
        TestBackend.idleUntil(() -> h.getDataList().size() == 2);
    }
}
