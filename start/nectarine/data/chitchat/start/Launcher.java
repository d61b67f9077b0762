/*
 * Runs the app outside a test suite. main stores the run length in a system property, starts a
 * ChatServer on port 80 over a data folder, and runs the nested Run class through JUnitCore so
 * that RobolectricTestRunner sets up the Android environment. Run.launch opens the launcher intent
 * and then loops in 100 ms steps, starting whatever activities and services were queued and
 * printing new toasts and changed screen texts. main then prints any failure traces, shuts the
 * server down, and exits with status 1 if anything failed.
 */
package nectarine.data.chitchat.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import chatserver.ChatServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as Android would, under Robolectric (its host here), against the backend
 * stand-in: the manifest's MAIN/LAUNCHER activity is started and the main looper runs for the
 * given number of seconds. Each activity that opens is printed with the texts it shows, and so is
 * each toast. Activities and services that the app starts are started in turn. Not a test: it
 * asserts nothing.
 *
 * Arguments: seconds to run, backend data folder.
 */
public class Launcher {

    public static void main(String[] args) throws Exception {
        // Passed as a system property because JUnitCore creates Run itself and can't hand it
        // arguments. The default is 20 seconds.
        System.setProperty("start.seconds", args.length > 0 ? args[0] : "20");
        ChatServer server = ChatServer.start(new File(args.length > 1 ? args[1] : "stubs/chatserver/data"), 80);
        int status = 0;
        try {
            // Runs in try/finally, so the server is shut down even when the run throws.
            Result result = new JUnitCore().run(Run.class);
            for (Failure failure : result.getFailures()) {
                System.out.println(failure.getTrace());
                status = 1;
            }
        } finally {
            server.shutdown();
        }
        // Exits explicitly with the status computed above, 0 or 1, even if threads the app started
        // are still running.
        System.exit(status);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        /**
         * activities and shown are parallel lists: start() appends to both, so index a names the
         * same activity in each.
         */
        private final List<Activity> activities = new ArrayList<>();
        private final List<String> shown = new ArrayList<>();

        @Test
        public void launch() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            start(launch);
            // Each step covers 100 ms, so 20 seconds gives 200 steps.
            long steps = Long.parseLong(System.getProperty("start.seconds")) * 10;
            int toasts = 0;
            for (long i = 0; i < steps; i++) {
                // Advances the main looper's clock by 100 ms and runs what falls due, then sleeps
                // the same real time so background threads such as network calls can progress.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
                Intent next;
                // Drains the queue, so activities started by a newly built activity are also
                // picked up in this same step.
                while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                    start(next);
                }
                while ((next = shadowOf(app).getNextStartedService()) != null) {
                    System.out.println("service started: " + next.getComponent().getShortClassName());
                    Class<? extends Service> type = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
                    Robolectric.buildService(type, next).create().startCommand(0, 1);
                }
                // Only the latest text is printed, so when two toasts appear within one step only
                // the second is shown.
                if (ShadowToast.shownToastCount() > toasts) {
                    toasts = ShadowToast.shownToastCount();
                    System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                }
                for (int a = 0; a < activities.size(); a++) {
                    Activity activity = activities.get(a);
                    String texts = activity.isFinishing() ? "(finished)" : texts(activity.getWindow().getDecorView());
                    // Prints only on change. Since shown starts as "", a new activity's first
                    // non-empty texts are printed, and a finished one prints "(finished)" once.
                    if (!texts.equals(shown.get(a))) {
                        shown.set(a, texts);
                        System.out.println("  " + activity.getClass().getSimpleName() + " shows: " + texts);
                    }
                }
            }
        }

        private void start(Intent intent) throws Exception {
            // An intent without a component, such as a view request, is printed rather than
            // started.
            if (intent.getComponent() == null) {
                System.out.println("opens " + intent.getAction() + " " + intent.getData());
                return;
            }
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("activity opened: " + type.getSimpleName() + " \"" + activity.getTitle() + "\"");
            activities.add(activity);
            shown.add("");
        }

        private static String texts(View view) {
            // An invisible view hides its whole subtree, children included. Visible non-empty
            // texts are gathered depth-first, each in brackets.
            if (view.getVisibility() != View.VISIBLE) {
                return "";
            }
            StringBuilder out = new StringBuilder();
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.append("[").append(((TextView) view).getText()).append("] ");
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
            return out.toString();
        }
    }
}
