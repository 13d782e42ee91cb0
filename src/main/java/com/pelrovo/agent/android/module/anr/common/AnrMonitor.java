/*
 * Builds ANR reports for the app and hands valid ones to the harvester and sender. Each report
 * combines a NOT_RESPONDING entry from ActivityManager and device storage and memory figures with
 * a main-thread stack taken from a /data/anr trace file, the cached thread stacks or
 * caller-supplied text, plus the stacks of all live threads. collect and postCollect post
 * runnables to the handler, while startFileObserver and initBlockCanary pass this monitor to a
 * file observer and a main-looper printer. The static stack cache is shared by all instances, and
 * lastCollectTime allows one sent report per 5 seconds.
 */
package com.pelrovo.agent.android.module.anr.common;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Printer;

import com.blueware.agent.android.harvest.ExceptionNotifier;
import com.blueware.agent.android.util.RootUtils;
import com.pelrovo.agent.android.PelroVoAgent;
import com.pelrovo.agent.android.core.utils.JsonUtils;
import com.pelrovo.agent.android.core.utils.SwitchConfig;
import com.pelrovo.agent.android.core.utils.logs.AgentLogManager;
import com.pelrovo.agent.android.module.anr.AnrBean;
import com.pelrovo.agent.android.module.anr.AnrDataSender;
import com.pelrovo.agent.android.module.anr.AnrHarvestData;
import com.pelrovo.agent.android.module.anr.DeviceInfoUtils;
import com.pelrovo.agent.android.module.health.HealthCollectorManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AnrMonitor {

    /**
     * Bound to the looper given to the constructor; collection runnables are posted here, and
     * whether its looper thread is alive decides postCollect's path.
     */
    private Handler anrHandler;

    private AnrHarvestData harvester;

    private Context context;

    private FileObserver fileObserver;

    /**
     * Time of the last sent report; moved only when a report is actually sent.
     */
    private long lastCollectTime = 0l;

    /**
     * Cleared by collectAnr when a report falls back to caller-supplied main stack text.
     */
    public static boolean CACHE_ANR_WITH_FILE_METHOD = false;

    public AnrMonitor(Looper mainLooper,
            AnrHarvestData harvester) {
        this.anrHandler = new Handler(mainLooper);
        this.context = PelroVoAgent.getContext();
        this.harvester = harvester;
    }

    private void startFileObserver() {
        try {
            // At most one observer: later calls keep the existing one; it is created with the
            // CLOSE_WRITE mask on /data/anr/.
            if (null == fileObserver) {
                AgentLogManager.getAgentLog().info(
                        "module anr startAnrMonitor method  anrTrace begin ");
                fileObserver = new AnrFileObserver(this, "/data/anr/", FileObserver.CLOSE_WRITE);
                fileObserver.startWatching();
                AgentLogManager.getAgentLog().debug(
                        "module anr already started the fileObserver.");
            }
        } catch (Exception e) {
            // Failures are recorded in health data and logged rather than propagated.
            HealthCollectorManager.getHealthCollector().addExecption(e, JsonUtils.jsonToString("true"));
            AgentLogManager.getAgentLog().error("" + e.getMessage(), e);
        }
    }

    /**
     * Copies the error record's short message, tag and long message, stamps the current time, and
     * adds root status plus storage and memory sizes from the device.
     */
    private void fillProcessErrorInfo(ActivityManager.ProcessErrorStateInfo processErrorStateInfo, AnrBean anrBean) {

        anrBean.setDescribe(processErrorStateInfo.shortMsg);
        anrBean.setOccurPackage(context.getPackageName());
        anrBean.setOccurLocation(processErrorStateInfo.tag);
        anrBean.setMessage(processErrorStateInfo.longMsg);
        anrBean.setTimestamp(System.currentTimeMillis());
        anrBean.setRoot(RootUtils.isDeviceRooted());
        anrBean.setSdcardAvai(DeviceInfoUtils.getSDAvailableSize());
        anrBean.setSdcardTotal(DeviceInfoUtils.getSDTatalSize());
        anrBean.setFreeSpace(DeviceInfoUtils.getRomAvailableSize());
        anrBean.setTotalSpace(DeviceInfoUtils.getRomTotalSize());
        anrBean.setFreeMemory(DeviceInfoUtils.getFreeMemory());
        anrBean.setTotalMemory(DeviceInfoUtils.getTotalMemory());

        AgentLogManager.getAgentLog().debug(
                "module anr already collect ProcessStateError.");
    }

    private void sendAnrBean(AnrBean anrBean) {
        // Invalid beans are only logged; valid ones are queued in the harvester whether or not the
        // ANR switch is on, and the switch picks between sending now and sendFail.
        if (anrBean.isFieldValidate()) {
            harvester.add(anrBean);

            AgentLogManager.getAgentLog().debug(
                    "module anr anrHarvestData size : "
                            + harvester.getDataList().size());

            AgentLogManager.getAgentLog().debug("module anr already collected anr information.");

            if (SwitchConfig.getAnrSwitch()) {
                AnrDataSender.getInstance().sendAnrData();
            } else {
                AnrDataSender.getInstance().sendFail(null, null);
            }
        } else {
            AgentLogManager.getAgentLog().error(
                    "module anr AnrLogic startAnrMonitor method anr data is not valid ");
        }
    }

    private void parseTraceLines(AnrBean anrBean, ArrayList<String> lines) {
        Pattern mainHeader = Pattern.compile("^\"main\" .*$");

        // Counts every line read, header or not; the check after processing breaks at i = 201, so
        // at most 202 lines are examined.
        int i = 0;
        StringBuffer traceBuffer = null;
        boolean needtrace = true;
        for (String line : lines) {

            // Lines before the main thread's header are ignored; from the header on, every
            // non-blank line is kept, including later threads' sections.
            if (null == traceBuffer) {
                Matcher mainHeaderMatcher = mainHeader.matcher(line);
                if (mainHeaderMatcher.matches()) {
                    traceBuffer = new StringBuffer();
                    AgentLogManager.getAgentLog().
                            debug("module anr in getAnrStackTrace line1 =" +
                                    line);
                    traceBuffer.append(line);
                    traceBuffer.append("\n");
                }
            } else {
                if (!"".equals(line)) {
                    traceBuffer.append(line);
                    traceBuffer.append("\n");
                } else {
                    // The first blank line ends the main thread's block: the stack trace is taken
                    // from its first "at " onward, dropping the header and state lines, and is set
                    // only once.
                    if (needtrace) {
                        anrBean.setStackTrace(traceBuffer.toString().substring(
                                traceBuffer.toString().indexOf("at ")));
                        needtrace = false;
                    }

                }
            }
            if (i > 200) {
                break;
            }
            i++;
        }

        // Trace stays unset when no main header appears within the examined lines.
        if (null != traceBuffer) {
            anrBean.setTrace(traceBuffer.toString().trim());
        }
    }

    /**
     * Fallback when no trace file is used: the main thread's frames become the stack trace, and
     * every other named thread is appended under #Thread<id> to one shared buffer.
     */
    private void fillStackTraces(AnrBean anrBean, Map<Thread, StackTraceElement[]> stacks) {

        StringBuffer stackTraceBuffer = new StringBuffer();

        if (null != stacks) {
            for (Map.Entry<Thread, StackTraceElement[]> item : stacks.entrySet()) {

                StackTraceElement[] frames = item.getValue();

                if (null == frames) {
                    continue;
                }

                String name = item.getKey().getName();
                // Threads with an empty name are left out of both outputs.
                if (!TextUtils.isEmpty(name)) {
                    if (name.equals("main")) {
                        StringBuffer mainStack = new StringBuffer();

                        int i = 0, len = frames.length;
                        for (i = 0; i < len; i++) {
                            mainStack.append("at " + frames[i] + "\n");
                        }

                        anrBean.setStackTrace(mainStack.toString());

                        continue;
                    }
                    stackTraceBuffer.append("#Thread" + item.getKey().getId()
                            + "\n");

                    int i = 0, len = frames.length;
                    for (i = 0; i < len; i++) {
                        stackTraceBuffer.append("at " + frames[i] + "\n");
                    }

                    // Set again after each thread with the growing buffer, so the last call
                    // carries all non-main threads.
                    anrBean.setTrace(stackTraceBuffer.toString());
                }
            }
        }

    }

    private void readAnrTraceFile(String path, AnrBean anrBean) {
        // The argument is a file name inside /data/anr/, not a full path.
        final File file = new File("/data/anr/" + path);
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            ArrayList<String> lines = new ArrayList<>();
            String line;
            while (null != (line = br.readLine())) {
                lines.add(line);
            }

            parseTraceLines(anrBean, lines);
        } catch (Exception e) {
            // Any failure while reading or parsing, such as a file this process can't read, falls
            // back to the cached stacks.
            fillStackTraces(anrBean, getStacks());
            AgentLogManager.getAgentLog().error(
                    "module anr AnrLogic startAnrMonitor method  获取AnrTrace文件的信息  exception ", e);
        } finally {
            if (null != br) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * False when the handler, its looper or the looper's thread is missing, or that thread has
     * ended; postCollect then collects on a new thread.
     */
    private static boolean isHandlerAlive(Handler anrHandler) {
        if (anrHandler != null && anrHandler.getLooper() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                if (anrHandler.getLooper().getThread() == null || !anrHandler.getLooper().getThread().isAlive()) {
                    return false;
                }
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Polls getProcessesInErrorState, which returns null while no process is in an error state,
     * until it yields a list, blocking the caller meanwhile; returns null only when the context is
     * null.
     */
    private List<ActivityManager.ProcessErrorStateInfo> scanProcessErrorStates() {
        List<ActivityManager.ProcessErrorStateInfo> anrInfoList = null;

        AgentLogManager.getAgentLog().debug(
                "module anr in scanProcessStateErrorInfo : already begin scan ProcessErrorState");

        if (null != context) {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);

            // 拿不到anr时，消息阻塞
            while (null == anrInfoList) {
                anrInfoList = activityManager
                        .getProcessesInErrorState();
            }
        } else {
            AgentLogManager.getAgentLog().debug("module anr in startAnrMonitor context is null so can't get anr information normally");
        }

        return anrInfoList;
    }

    /**
     * Package-level entry points for other classes here, delegating to the private methods.
     */
    static void startAnrMonitor(AnrMonitor anrMonitor) {
        anrMonitor.startFileObserver();
    }

    static boolean checkHandlerAlive(Handler anrHandler) {
        return isHandlerAlive(anrHandler);
    }

    /**
     * Last thread stacks cached by setStscks, shared by every instance; read by collectAnr and by
     * the trace-file fallback.
     */
    private static Map<Thread, StackTraceElement[]> stacks;

    private Map<Thread, StackTraceElement[]> getStacks() {
        return stacks;
    }

    public static void setStscks(AnrHook anrHook) {
        stacks = anrHook.getStacks();
    }

    public void collect() {
        AgentLogManager.getAgentLog().debug("collect anr 22");
        anrHandler.post(new AnrCollectRunnable(this));
        new AnrTimeoutWatcher(6000, PelroVoAgent.getContext()).start(this);
    }

    /**
     * 收集处于 NOT_RESPONDING 状态的进程信息；堆栈依次取自 trace 文件、缓存的线程堆栈或传入的堆栈文本。
     */
    public void collectAnr(String traceFileName, String mainStackText) {
        // Null only without a context, in which case nothing is collected.
        List<ActivityManager.ProcessErrorStateInfo> anrInfos = scanProcessErrorStates();
        if (anrInfos == null) {
            return;
        }

        // An empty list is logged and recorded as a health exception; the loop below then finds
        // nothing.
        if (null != anrInfos && anrInfos.size() > 0) {
            AgentLogManager.getAgentLog().info(
                    "module anr anrInfos.size -->" + anrInfos.size());
        } else {
            AgentLogManager.getAgentLog().error(
                    "module anr AnrLogic startAnrMonitor method   anrInfo is null, because of syncronizing");

            HealthCollectorManager.getHealthCollector().addExecption(new Exception("anrInfo is null, because of syncronizing"), " module anr AnrLogic startAnrMonitor");
        }

        if (null != anrInfos) {
            for (ActivityManager.ProcessErrorStateInfo info : anrInfos) {
                // Only NOT_RESPONDING entries become reports; other conditions such as CRASHED are
                // skipped.
                if (info.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                    AgentLogManager.getAgentLog().debug("module anr begin to ge processErrorStateInfo");
                    AnrBean anrBean = new AnrBean();
                    fillProcessErrorInfo(info, anrBean);
                    anrBean.setOtherThreads(getOtherThreadStackTrace());
                    // Stack source order: the named trace file, else the cached stacks, else the
                    // caller's text.
                    if (traceFileName != null) {
                        readAnrTraceFile(traceFileName, anrBean);
                    } else {
                        if (getStacks() != null) {
                            fillStackTraces(anrBean, getStacks());
                        } else {
                            anrBean.setStackTrace(mainStackText);
                            CACHE_ANR_WITH_FILE_METHOD = false;
                        }
                    }

                    // At most one report per 5000 ms: with the last send at 0, a report at 3000 ms
                    // is built but dropped, and one at 6000 ms is sent; several entries from one
                    // scan send only the first.
                    if (System.currentTimeMillis() - lastCollectTime > 5000) {
                        lastCollectTime = System.currentTimeMillis();
                        sendAnrBean(anrBean);
                    }
                }
            }
        }
    }

    public Handler getAnrHandler() {
        return anrHandler;
    }

    public String getOtherThreadStackTrace() {

        // Covers every live thread with a non-empty stack, each under #Thread<id> with frames
        // written without an "at " prefix.
        Map<Thread, StackTraceElement[]> map = Thread.getAllStackTraces();
        StringBuilder stringBuilder = new StringBuilder();

        if (null != map) {
            for (Map.Entry<Thread, StackTraceElement[]> item : map.entrySet()) {
                if (item.getValue() != null && item.getValue().length != 0) {

                    stringBuilder.append("#Thread" + item.getKey().getId()
                            + "\n");

                    for (StackTraceElement frame : item.getValue()) {
                        // The limit is checked before each frame: once the text reaches 10000
                        // characters, each further thread adds only its header and the cut-off
                        // note.
                        if (stringBuilder.length() >= 10000) {
                            stringBuilder.append("\n[Stack over limit size:10000,has been cutted!]");
                            break;
                        }
                        stringBuilder.append(frame
                                .toString()).append("\n");
                    }
                }
            }
        }

        AgentLogManager.getAgentLog().error("module anr already collected otherStateInfo");

        return stringBuilder.toString();
    }

    public void initBlockCanary() {
        Field field;
        try {
            // Reads the main looper's private mLogging printer by reflection so it can be kept as
            // the old printer of the new one; if the field is absent, the exception is reported
            // and no printer is installed.
            field = Looper.class.getDeclaredField("mLogging");
            field.setAccessible(true);

            Printer printer = (Printer) field.get(Looper.getMainLooper());
            //printer may be null in some situation
            AnrLooperPrinter looperPrinter = new AnrLooperPrinter();
            looperPrinter.setAnrLogic(this);

            looperPrinter.setOldPrinter(printer);
            Looper.getMainLooper().setMessageLogging(looperPrinter);
        } catch (Exception e) {
            ExceptionNotifier.noticeException(e);
            AgentLogManager.getAgentLog().debug(" get Looper.mLogging fail by reflect ");
        }


    }

    /**
     * A null map is ignored; the map is cached (setStscks) for the collection. When the handler's
     * looper thread is gone, collection runs on a new thread instead of being posted.
     */
    public void postCollect(Map<Thread, StackTraceElement[]> stackMap) {

        if (stackMap == null) {
            return;
        }
        setStscks(new AnrHook(stackMap));
        if (!isHandlerAlive(anrHandler)) {
            new Thread(new PostCollectThreadRunnable(this)).start();
        } else {
            anrHandler.post(new PostCollectRunnable(this));
        }
    }
}
