/*
 * The app's host here: Android itself can't run on this machine, so this short runner does the
 * host's part under Robolectric and no more. It starts the backend stand-in, launches the app's
 * launcher activity (MainActivity) as Android would, and prints what the screen shows, with the
 * dialogs over it; each argument (or word of -Dapp.taps) is the next thing a person does:
 *   id        taps the view (one that isn't clickable passes the tap to its clickable parent);
 *             a word that is no id on screen taps the first view showing that text (or image),
 *             one on screen before others; only a shown view is tapped, a disabled one does nothing
 *   id#N      taps the Nth view with that id (or text)
 *   id=text   types the text into a field (hint=text: the field showing that hint)
 *   id:N      clicks row N of a list or grid (its adapter's position N) if that row is on screen
 *   enter:id  presses the keyboard's action key on a field
 *   left:id   swipes the view left (right:id, right; up:id, down:id drag it up or down, as a
 *             finger does, through the window; a picker's wheel is named by what it shows)
 *   back      presses the back key
 *   wait:S    lets S seconds pass
 *   page:NAME calls the web page's bridge handler NAME (page:NAME=data), as the page's script would
 *   push:JSON hands the payload to the push stand-in, as the push server would
 *   notification  taps the latest notification
 * After the words of -Dapp.taps, each line of the standard input is one more word, until it ends.
 * With -Dapp.link=URI the app starts with that VIEW link, as from a link opened in another app.
 * A dialog is on top: words reach only the newest dialog. Activities that the app starts come on
 * top (an implicit intent goes to the activity that answers it), one that finishes leaves the one
 * below, which gets its result if it asked for one and comes back unless it is finishing too.
 * The main looper's clock passes as real time does while the runner idles, and only then.
 * Android's part is done too: the app's own services are created, started and bound when the
 * app asks (Services below), the run is in touch mode, as a touched phone is, a new window gives
 * its first focus (a field typed into takes it), the external storage is mounted, the album
 * serves a few pictures and a video (Album), the camera and gallery apps answer
 * (installCameraAndGallery), and the media player opens the app's sounds. Printed besides the
 * screen: every toast, the notifications posted, the windows that the app adds itself, a web
 * view's address and the danmaku shown.
 * Start: see README ("Start the app").
 */
package host;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.test.platform.app.InstrumentationRegistry;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import backend.Backend;
import camera.standin.ImageCaptureActivity;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.ui.widget.DanmakuView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Services.class, AppHost.Pages.class})
public class AppHost {

    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            // the test below runs in Robolectric's own class loader: it reads the taps from here
            System.setProperty("app.taps", String.join(" ", args));
        }
        Backend backend = new Backend(new File("stubs/backend")).start(0);
        System.setProperty("mglive.host", backend.host());
        Result r = new JUnitCore().run(AppHost.class);
        for (Failure f : r.getFailures()) {
            System.out.println(f.getTrace());
        }
        backend.stop();
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /** The back stack, top first; each screen with the intent that asked for its result, if any. */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<Activity, Intent> requests = new HashMap<>();
    private int toasts;
    private final Set<Notification> notified = new HashSet<>();
    private StatusBarNotification notification;
    private int pushes;

    @Test
    public void run() throws IOException {
        // animation frames run as the clock passes, and don't move it on themselves
        ShadowChoreographer.setPaused(true);
        // a phone that is being touched is in touch mode, where only views focusable in it take the focus
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            System.out.println("== the media player opens a sound or video");
            return new ShadowMediaPlayer.MediaInfo();
        });
        Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
        installCameraAndGallery();
        String link = System.getProperty("app.link");
        Intent launch = link == null
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                // a link opened in another app starts the activity that answers it, in its own task
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityInfo first = resolve(launch);
        if (first == null) {
            System.out.println("== (nothing here answers " + launch + ")");
            return;
        }
        stack.push(start(first.name, launch));
        advance();
        print();
        for (String word : System.getProperty("app.taps", "").trim().split("\\s+")) {
            if (!word.isEmpty()) {
                step(word);
            }
        }
        // then a person answers what was printed: each line of the standard input is a word, until it ends
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.trim().isEmpty()) {
                step(line.trim());
            }
        }
    }

    private void step(String word) {
        System.out.println("== " + word + (act(word) ? "" : " (not on screen)"));
        advance();
        print();
    }

    /** Does what the word says on the dialogs and screen on top; false if its view isn't there. */
    private boolean act(String word) {
        String[] w = word.split("[=:]", 2);
        if (word.equals("back")) {
            long t = SystemClock.uptimeMillis();
            Window.Callback window = front().getCallback();
            window.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
            window.dispatchKeyEvent(new KeyEvent(t, t + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
            return true;
        }
        if (w[0].equals("wait") && w.length > 1) {
            pass(Long.parseLong(w[1]) * 1000);
            return true;
        }
        if (w[0].equals("page") && w.length > 1) {
            return page(w[1]);
        }
        if (w[0].equals("push") && w.length > 1) {
            pushes++;
            PushManager.getInstance().deliver(RuntimeEnvironment.getApplication(), "task" + pushes, "msg" + pushes,
                    w[1].getBytes(StandardCharsets.UTF_8));
            return true;
        }
        if (word.equals("notification")) {
            return tapNotification();
        }
        if (w[0].matches("left|right|up|down")) {
            View v = find(w[1]);
            v = v == null ? showing(w[1]) : v;
            if (v != null && v.isShown()) {
                swipe(v, w[0]);
            }
            return v != null && v.isShown();
        }
        if (w[0].equals("enter")) {
            View v = find(w[1]);
            if (!(v instanceof TextView) || !v.isShown() || !v.isEnabled()) {
                return false;
            }
            v.requestFocus();
            int action = ((TextView) v).getImeOptions() & EditorInfo.IME_MASK_ACTION;
            ((TextView) v).onEditorAction(action != EditorInfo.IME_ACTION_UNSPECIFIED ? action
                    : v.focusSearch(View.FOCUS_DOWN) != null ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE);
            return true;
        }
        View v = find(w[0]);
        if (v == null && word.contains("=")) {
            v = pick(x -> x instanceof EditText && w[0].equals(String.valueOf(((EditText) x).getHint())), w[0]);
        }
        if (v == null) {
            v = w.length == 1 ? showing(word) : null;
            return v != null && tap(v);
        }
        if (word.contains("=")) {
            if (!v.isShown() || !v.isEnabled()) {
                return false;
            }
            v.requestFocus();
            shadowOf(top()).setCurrentFocus(v);
            ((TextView) v).setText(w[1]);
            return true;
        }
        if (w.length > 1) {
            return clickRow(v, Integer.parseInt(w[1]));
        }
        return tap(v);
    }

    /** Calls the bridge handler NAME (NAME=data) of the first web page shown, as the page's script does. */
    private boolean page(String call) {
        String[] c = call.split("=", 2);
        View web = pick(x -> x.isShown() && x instanceof WebView
                && shadowOf((WebView) x).getJavascriptInterface(BridgeWebView.NATIVE) != null, "");
        if (web == null) {
            return false;
        }
        Object bridge = shadowOf((WebView) web).getJavascriptInterface(BridgeWebView.NATIVE);
        try {
            Method send = bridge.getClass().getMethod("send", String.class, String.class, String.class);
            send.setAccessible(true);
            send.invoke(bridge, c[0], c.length > 1 ? c[1] : "", "");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /** A tap on the latest notification sends its content intent; an auto-cancel one goes. */
    private boolean tapNotification() {
        if (notification == null) {
            return false;
        }
        Notification n = notification.getNotification();
        try {
            n.contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            return false;
        }
        if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            ((NotificationManager) top().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notification.getTag(), notification.getId());
            notification = null;
        }
        return true;
    }

    /** The view with this id (id#N: the Nth) on the dialog or the screen on top. */
    private View find(String id) {
        int res = top().getResources().getIdentifier(id.replaceAll("#\\d+$", ""), "id", top().getPackageName());
        return res == 0 ? null : pick(x -> x.getId() == res, id);
    }

    /** The view shown with this text (text#N: the Nth), an image with this drawable's name, or a wheel showing it. */
    private View showing(String word) {
        String text = word.replaceAll("#\\d+$", "");
        return pick(x -> x.isShown() && (x instanceof TextView && text.equals(((TextView) x).getText().toString())
                || text.equals(imageName(x)) || text.equals(wheelName(x))), word);
    }

    /** The first match (name#N: the Nth) in layout order, those on screen before the others. */
    private View pick(Predicate<View> match, String name) {
        List<View> found = new ArrayList<>();
        all(front().getDecorView(), match, found);
        found.sort((a, b) -> Boolean.compare(!onScreen(a), !onScreen(b)));
        int n = name.matches(".*#\\d+") ? Integer.parseInt(name.substring(name.lastIndexOf('#') + 1)) : 1;
        return n >= 1 && n <= found.size() ? found.get(n - 1) : null;
    }

    private static boolean onScreen(View v) {
        return v.isShown() && v.getGlobalVisibleRect(new Rect());
    }

    /** This view and its descendants, in layout order, that match. */
    private static void all(View v, Predicate<View> match, List<View> found) {
        if (match.test(v)) {
            found.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all(((ViewGroup) v).getChildAt(i), match, found);
        }
    }

    /**
     * A touch reaches the first clickable view from this shown one up, or the row of a list it is
     * in; a disabled view takes the touch and does nothing.
     */
    private static boolean tap(View v) {
        if (!v.isShown()) {
            return false;
        }
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.isClickable() || p.hasOnClickListeners()) {
                if (p.isEnabled()) {
                    // The click is performed directly here, not through touch events as a finger's
                    // tap is. Touch listeners, onTouchEvent and a parent's touch interception
                    // never see it, unlike on a phone.
                    p.performClick();
                }
                return true;
            }
            if (p.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p.getParent();
                int position = list.getPositionForView(p);
                list.performItemClick(p, position, list.getItemIdAtPosition(position));
                return true;
            }
        }
        return false;
    }

    private static boolean clickRow(View v, int position) {
        List<View> lists = new ArrayList<>();
        all(v, x -> x instanceof AdapterView, lists);
        AdapterView<?> list = lists.isEmpty() ? null : (AdapterView<?>) lists.get(0);
        if (list == null || position >= list.getCount()) {
            return false;
        }
        // only a row laid out on screen can be tapped; up: and down: bring the others in
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return row != null && onScreen(row) && list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /**
     * A finger put down on the view's shown part and moved through the window, as a touch goes:
     * from its middle 400 pixels sideways quickly (a fling), or up or down, held and lifted: three
     * quarters of the shown height, or on a picker's wheel half of it (one name on).
     */
    private void swipe(View v, String way) {
        Rect r = new Rect();
        v.getGlobalVisibleRect(r);
        float dx = way.equals("left") ? -400 : way.equals("right") ? 400 : 0;
        float h = v instanceof NumberPicker ? r.height() / 2f : r.height() * 3 / 4f;
        float dy = way.equals("up") ? -h : way.equals("down") ? h : 0;
        float x = r.exactCenterX();
        float y = r.exactCenterY() - dy / 2;
        long down = SystemClock.uptimeMillis();
        Window.Callback window = front().getCallback();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        long up = dy == 0 ? down + 110 : down + 400;
        window.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /**
     * Lets the app run on, then does what Android does with what it asked for: activities it
     * started come on top, finished ones go and hand their result to the screen that asked.
     */
    private void advance() {
        pass(2000);
        for (boolean changed = true; changed; ) {
            changed = false;
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
                started.add(next);
            }
            Collections.reverse(started);
            for (ShadowActivity.IntentForResult s : started) {
                ActivityInfo info = resolve(s.intent);
                if (info == null) {
                    System.out.println("== (nothing here answers " + s.intent + ")");
                    continue;
                }
                Activity asking = top();
                if (!bringToFront(info, s.intent)) {
                    // The asking screen is paused and stopped before the new one is created.
                    // Android pauses it, creates and resumes the new activity, and only then stops
                    // the old one.
                    stack.peek().pause().stop();
                    stack.push(start(info.name, new Intent(s.intent)));
                    if (s.requestCode >= 0) {
                        requests.put(top(), s.intent);
                    }
                }
                if (top() != asking) {
                    changed = true;
                }
            }
            // Only a finishing screen on top is destroyed here. One lower down that finishes stays
            // stacked until it is uncovered, whereas Android destroys a finished activity whether
            // or not it shows.
            while (stack.size() > 1 && top().isFinishing()) {
                Activity done = stack.pop().pause().stop().destroy().get();
                Intent request = requests.remove(done);
                if (request != null) {
                    // The result arrives here while the screen is still stopped, before onRestart
                    // and onStart. Android delivers onActivityResult after the activity restarts,
                    // just before onResume.
                    shadowOf(top()).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                }
                if (!top().isFinishing()) {
                    stack.peek().restart().resume();
                    pass(500);
                }
                changed = true;
            }
        }
        Services.stoppedBySelf();
        // the app's task, as the activity manager reports it, has the screen on top in front
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top().getComponentName();
        shadowOf((ActivityManager) top().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** A singleTask activity already in the stack comes back on top with the new intent. */
    private boolean bringToFront(ActivityInfo info, Intent intent) {
        // Only singleTask is honoured here. Standard, singleTop and singleInstance activities, and
        // flags such as FLAG_ACTIVITY_CLEAR_TOP or FLAG_ACTIVITY_SINGLE_TOP, always get a new
        // instance on top, unlike on Android.
        if (info.launchMode != ActivityInfo.LAUNCH_SINGLE_TASK) {
            return false;
        }
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get().getClass().getName().equals(info.name)) {
                while (stack.peek() != c) {
                    requests.remove(stack.pop().pause().stop().destroy().get());
                }
                c.newIntent(intent).restart().resume();
                return true;
            }
        }
        return false;
    }

    private Activity top() {
        return stack.peek().get();
    }

    private static ActivityInfo resolve(Intent intent) {
        if (intent.getComponent() != null) {
            try {
                return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
            } catch (Exception e) {
                return null;
            }
        }
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return found == null ? null : found.activityInfo;
    }

    /**
     * The phone's camera and gallery apps (stand-ins), made known to the package manager as
     * installed apps are: the camera answers IMAGE_CAPTURE, the gallery picks an image.
     */
    public static void installCameraAndGallery() {
        IntentFilter camera = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.addCategory(Intent.CATEGORY_DEFAULT);
        IntentFilter gallery = new IntentFilter(Intent.ACTION_PICK);
        gallery.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            gallery.addDataType("image/*");
            install(ImageCaptureActivity.class, camera);
            install(Gallery.class, gallery);
        } catch (IntentFilter.MalformedMimeTypeException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void install(Class<? extends Activity> app, IntentFilter filter) throws PackageManager.NameNotFoundException {
        ComponentName c = new ComponentName(RuntimeEnvironment.getApplication(), app);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(c);
        pm.addIntentFilterForActivity(c, filter);
    }

    static ActivityController<? extends Activity> start(String name, Intent intent) {
        try {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
            // a new window gives its first focus, as Android does for apps of this target SDK
            View window = c.get().getWindow().getDecorView();
            if (window.findFocus() == null) {
                window.restoreDefaultFocus();
            }
            shadowOf(c.get()).setCurrentFocus(window.findFocus());
            pass(500);
            return c;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets ms pass: the main looper's clock moves on with the real one while the app's threads run,
     * a frame's time at a step, so that animations take as long as they say.
     */
    static void pass(long ms) {
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The dialogs showing over the screen on top, newest first. */
    private List<Dialog> dialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (d.isShowing() && (c == top() || !(c instanceof Activity))) {
                showing.add(0, d);
            }
        }
        return showing;
    }

    /** The window that words reach (taps, keys and touches): the newest dialog's, or the screen's on top. */
    private Window front() {
        List<Dialog> dialogs = dialogs();
        return dialogs.isEmpty() ? top().getWindow() : dialogs.get(0).getWindow();
    }

    private void print() {
        Activity a = top();
        System.out.println("== screen: " + a.getClass().getSimpleName() + " (" + a.getTitle() + ")");
        dump(a.getWindow().getDecorView(), "");
        List<Dialog> dialogs = dialogs();
        Collections.reverse(dialogs);
        for (Dialog d : dialogs) {
            System.out.println("== dialog:");
            dump(d.getWindow().getDecorView(), "");
        }
        for (View w : ((ShadowWindowManagerImpl) Shadow.extract(a.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            // a window that the app adds itself (over every screen), such as the floating player
            if (((WindowManager.LayoutParams) w.getLayoutParams()).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) {
                System.out.println("== window:");
                dump(w, "");
            }
        }
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (Toast t : shown.subList(toasts, shown.size())) {
            System.out.println("== toast: " + ReflectionHelpers.getField(shadowOf(t), "text"));
        }
        toasts = shown.size();
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification n : shadowOf(nm).getActiveNotifications()) {
            if (notified.add(n.getNotification())) {
                System.out.println("== notification: " + n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " / " + n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
                notification = n;
            }
        }
    }

    static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = v.getId() > 0 ? safeName(v) : "";
        View target = v;
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        // a view is disabled, or the one that takes its taps is
        String off = v.isEnabled() && target.isEnabled() ? "" : " (disabled)";
        if (v instanceof NumberPicker) {
            System.out.println(indent + "<wheel> \"" + wheelName(v) + "\" " + id + off);
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0 || v instanceof EditText) {
            String mark = v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") : "";
            System.out.println(indent + mark + "\"" + ((TextView) v).getText() + "\" " + id + off);
        } else if (v instanceof ImageView && (!id.isEmpty() || v.isClickable())) {
            String name = imageName(v);
            System.out.println(indent + "<image" + (name == null ? "" : " " + name) + "> " + id + off);
        } else if (v instanceof WebView) {
            System.out.println(indent + "<web " + ((WebView) v).getUrl() + "> " + id);
        } else if (v instanceof DanmakuView) {
            for (BaseDanmaku d : ((DanmakuView) v).getShownDanmakus()) {
                System.out.println(indent + "<danmaku \"" + d.text + "\"> " + id);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + (id.isEmpty() ? "" : "  "));
            }
        }
    }

    /** The name a picker's wheel shows, or null for any other view. */
    static String wheelName(View v) {
        if (!(v instanceof NumberPicker)) {
            return null;
        }
        NumberPicker p = (NumberPicker) v;
        String[] names = p.getDisplayedValues();
        return names == null ? String.valueOf(p.getValue()) : names[p.getValue() - p.getMinValue()];
    }

    /** The name of the drawable resource an image shows, if it came from one. */
    static String imageName(View v) {
        if (!(v instanceof ImageView) || ((ImageView) v).getDrawable() == null) {
            return null;
        }
        try {
            int res = shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
            return res > 0 ? v.getResources().getResourceEntryName(res) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String safeName(View v) {
        try {
            return "#" + v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** A web view's address is the page it loaded last, as on Android: a javascript: url runs in that page. */
    @Implements(WebView.class)
    public static class Pages extends ShadowWebView {

        private String page;

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            // Only loadUrl changes the address here. A link followed inside the page or a redirect
            // leaves it as it was, whereas a WebView's getUrl follows the page actually shown.
            super.loadUrl(url, headers);
            if (!url.startsWith("javascript:")) {
                page = url;
            }
        }

        @Implementation
        @Override
        protected String getUrl() {
            return page;
        }
    }

    /**
     * Android's part for the app's own services (those its manifest declares): each is created
     * when it is first started or bound, gets onStartCommand or onBind on the main thread as
     * Android calls them, and is destroyed when stopped, or unbound by all and never started.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class Services extends ShadowContextImpl {

        private static final Map<ComponentName, ServiceController<? extends Service>> running = new HashMap<>();
        private static final Map<ServiceConnection, ComponentName> bound = new HashMap<>();
        private static final Set<ComponentName> started = new HashSet<>();
        private static int startId;

        @Implementation
        @Override
        protected ComponentName startService(Intent intent) {
            ComponentName c = own(intent);
            if (c == null) {
                return super.startService(intent);
            }
            onMain(() -> {
                started.add(c);
                // startId counts across all services here, whereas Android numbers each service's
                // starts on its own from 1. The value onStartCommand returns is ignored, so the
                // sticky or redeliver modes have no effect.
                service(c, intent).get().onStartCommand(intent, 0, ++startId);
            });
            return c;
        }

        @Implementation
        @Override
        protected boolean stopService(Intent intent) {
            ComponentName c = own(intent);
            if (c == null) {
                return super.stopService(intent);
            }
            boolean was = running.containsKey(c);
            onMain(() -> {
                started.remove(c);
                destroyIfUnused(c);
            });
            return was;
        }

        @Implementation
        @Override
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            ComponentName c = own(intent);
            if (c == null) {
                return super.bindService(intent, connection, flags);
            }
            onMain(() -> {
                bound.put(connection, c);
                // The flags are ignored, so the service is created here even without
                // BIND_AUTO_CREATE. onBind also runs on every bind, whereas Android calls it once
                // per intent and hands later clients the same binder.
                connection.onServiceConnected(c, service(c, intent).get().onBind(intent));
            });
            return true;
        }

        @Implementation
        @Override
        protected void unbindService(ServiceConnection connection) {
            ComponentName c = bound.remove(connection);
            if (c == null) {
                super.unbindService(connection);
            } else if (!bound.containsValue(c)) {
                // onUnbind gets a new intent naming only the component, not the one that was
                // bound. Its return value is dropped, so onRebind never comes, unlike on Android.
                running.get(c).get().onUnbind(new Intent().setComponent(c));
                destroyIfUnused(c);
            }
        }

        /** A started service that stopped itself is no longer started. */
        static void stoppedBySelf() {
            // A service that called stopSelf is destroyed only here, when advance runs after each
            // word. Android destroys it soon after the call.
            for (Map.Entry<ComponentName, ServiceController<? extends Service>> e : new ArrayList<>(running.entrySet())) {
                if (shadowOf(e.getValue().get()).isStoppedBySelf() && started.remove(e.getKey())) {
                    destroyIfUnused(e.getKey());
                }
            }
        }

        private static void destroyIfUnused(ComponentName c) {
            if (!bound.containsValue(c) && !started.contains(c) && running.containsKey(c)) {
                running.remove(c).destroy();
            }
        }

        /** The app's own service that the intent names, or null for any other. */
        private static ComponentName own(Intent intent) {
            ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
            return found == null || found.serviceInfo == null ? null
                    : new ComponentName(found.serviceInfo.packageName, found.serviceInfo.name);
        }

        private static ServiceController<? extends Service> service(ComponentName c, Intent intent) {
            return running.computeIfAbsent(c, k -> {
                try {
                    return Robolectric.buildService(Class.forName(k.getClassName()).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            });
        }

        private static void onMain(Runnable r) {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
