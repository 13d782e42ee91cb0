/*
 * The app's host here: Android itself can't run on this machine, so this short runner does the
 * host's part under Robolectric and no more. It starts the backend stand-in, launches the app's
 * launcher activity (MainActivity) as Android would, and prints what the screen shows; each
 * argument (or word of -Dapp.taps) names a view id to tap next (e.g. rb_follow rb_user), or
 * id=text to type into a field; the screen on top is printed after each tap. Activities that the
 * app starts come on top, as Android would show them; one that finishes leaves the one below.
 * Start: see README ("Start the app").
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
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

    @Test
    public void run() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        String name = found.isEmpty() ? "com.rallerel.mglive.ui.home.MainActivity" : found.get(0).activityInfo.name;
        // the back stack: an activity that the app starts comes on top, one that finishes goes
        Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        stack.push(start(name, launch));
        print(stack.peek().get());
        for (String tap : System.getProperty("app.taps", "").trim().split("\\s+")) {
            if (tap.isEmpty()) {
                continue;
            }
            Activity a = stack.peek().get();
            // "id" taps the view, "id=text" types the text into it
            String[] idText = tap.split("=", 2);
            View v = a.findViewById(a.getResources().getIdentifier(idText[0], "id", a.getPackageName()));
            System.out.println("== " + (idText.length > 1 ? "type " : "tap ") + tap + (v == null ? " (not on screen)" : ""));
            if (v == null) {
                continue;
            }
            if (idText.length > 1) {
                ((TextView) v).setText(idText[1]);
                continue;
            }
            v.performClick();
            settle();
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                    || (next = shadowOf(a).getNextStartedActivity()) != null) {
                if (next.getComponent() != null) {
                    stack.peek().pause().stop();
                    stack.push(start(next.getComponent().getClassName(), next));
                }
            }
            while (stack.size() > 1 && stack.peek().get().isFinishing()) {
                stack.pop().pause().stop().destroy();
                stack.peek().restart().resume();
                settle();
            }
            print(stack.peek().get());
        }
    }

    static ActivityController<? extends Activity> start(String name, Intent intent) {
        try {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
            settle();
            return c;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static void settle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    static void print(Activity a) {
        System.out.println("== screen: " + a.getClass().getSimpleName() + " (" + a.getTitle() + ")");
        dump(a.getWindow().getDecorView(), "");
    }

    static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = v.getId() > 0 ? safeName(v) : "";
        if (v instanceof TextView && ((TextView) v).getText().length() > 0 || v instanceof EditText) {
            String mark = v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") : "";
            System.out.println(indent + mark + "\"" + ((TextView) v).getText() + "\" " + id);
        } else if (v instanceof ImageView && !id.isEmpty()) {
            System.out.println(indent + "<image> " + id);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + (id.isEmpty() ? "" : "  "));
            }
        }
    }

    static String safeName(View v) {
        try {
            return "#" + v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
