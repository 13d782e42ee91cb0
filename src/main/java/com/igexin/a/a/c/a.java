/*
 * Provides an Activity base class that also carries static logging helpers, all gated by the flag
 * a. The two-argument methods forward to Logcat only while a is true. The one-argument methods
 * append a timestamped line to a per-day file under /sdcard/libs/, named from g.e and the date,
 * and hold the class lock while writing. The lifecycle overrides call super first, then report
 * start/stop to ApplicationStateMonitor and resume/pause to AnalysisModule.
 */
package com.igexin.a.a.c;

import android.app.Activity;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.blueware.agent.android.api.v2.TraceFieldInterface;
import com.blueware.agent.android.instrumentation.Instrumented;
import com.igexin.push.config.r;
import com.igexin.push.core.g;
import com.pelrovo.agent.android.core.background.ApplicationStateMonitor;
import com.pelrovo.agent.android.module.analysis.AnalysisModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@Instrumented
public class a extends Activity implements Thread.UncaughtExceptionHandler, TraceFieldInterface {

  // debug mode: if true, log lines are printed and written
  public static boolean a = r.a.equals("debug");

  /**
   * Debug-level Logcat output tagged with className; nothing is logged while a is false.
   */
  public static void a(String className, String action) {
    if (a) {
      Log.d(className, action);
    }
  }

  public static void b(String className, String action) {
    if (a) {
      Log.i(className, action);
    }
  }

  /**
   * Synchronized on the class, as is b; the nested call re-enters the same monitor, so there is no
   * deadlock.
   */
  public static synchronized void a(String log) {
    b(log);
  }

  // Appends a timestamped line to a daily log file on the sdcard while logging is enabled
  public static synchronized void b(String log) {
    // Day-resolution format, so every line written on one calendar day goes into the same file.
    String fileName = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    String uri = g.e;
    // A null or empty g.e disables file output entirely.
    if (!TextUtils.isEmpty(uri)) {
      // Writing proceeds either in debug mode or while g.O is set and g.P has not yet fallen
      // behind the current time in milliseconds.
      if (a || (g.O && g.P >= System.currentTimeMillis())) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File path = new File("/sdcard/libs/");
            if (!path.exists()) {
              // mkdir creates only the last path segment; if it fails, the line is dropped
              // silently.
              if (!path.mkdir())
                return;
            }

            FileOutputStream fileOutputStream = null;
            try {
              // For example, if g.e is "abc", lines go to /sdcard/libs/abc.<yyyy-MM-dd>.log.
              File file = new File("/sdcard/libs/" + uri + "." + fileName + ".log");
              if (!file.exists()) {
                if (file.createNewFile()) {
                  // Append mode, so earlier lines of the day are kept.
                  fileOutputStream = new FileOutputStream(file, true);
                } else {
                  return;
                }
              } else {
                fileOutputStream = new FileOutputStream(file, true);
              }
              SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault());
              // Each line becomes "<timestamp with millis>|<text>", then gets CRLF and is encoded
              // with the platform default charset.
              log = formatter.format(new Date()) + "|" + log;
              fileOutputStream.write((log + "\r\n").getBytes());
            } catch (Exception e) {

            } finally {
              // The stream is closed even when the write throws; all I/O errors are swallowed, so
              // logging never fails its caller.
              if (fileOutputStream != null) {
                try {
                  fileOutputStream.close();
                } catch (IOException e) {
                }
              }
            }
        }
      }
    }
  }

  @Override
  public void uncaughtException(Thread thread, Throwable ex) {
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Paired with activityStopped in onStop; each runs after super so the framework lifecycle
    // completes first.
    ApplicationStateMonitor.getInstance().activityStarted();
  }

  @Override
  protected void onStop() {
    super.onStop();
    ApplicationStateMonitor.getInstance().activityStopped();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Paired with AnalysisModule.onPause in onPause.
    AnalysisModule.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
    AnalysisModule.onPause();
 }
}
