/*
 * Runs as a single test so the app lives inside Robolectric for one launch. The intent comes from
 * the launcher or from the named class, and the activity is opened through TestHost. The main
 * looper then gets about five seconds of clock while background threads get real time. The
 * printout lists only visible views that have an id or text, indented by depth, followed by the
 * latest toast and the next started activity, if any.
 */
package com.ixvivel.tcpz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.Servers;

/**
 * The start: Robolectric is the app's host. Starts the stand-in servers, launches the manifest's launcher activity
 * (or -Dactivity=class), runs its main looper and prints what the screen shows.
 * mvn -q test -Dtest=Start [-Dactivity=com.ts.frescouse.MainActivity]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Whatever Servers.start returns is printed after the address.
        System.out.println("stand-in servers on 127.0.0.1:" + Servers.start());
        Application app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity");
        Intent intent = name == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        // asSubclass throws ClassCastException when the named class is not an Activity.
        Activity activity = TestHost.open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        // Fifty rounds of 20 ms real sleep and 100 ms of looper time give the screen's timers 5 s
        // of clock and the network threads about 1 s of wall time.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        System.out.println("screen " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView(), "  ");
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null) {
            System.out.println("next activity " + next.getComponent().getClassName());
        }
    }

    private static void print(View view, String indent) {
        // A hidden view's whole subtree is skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : " #" + entryName(view);
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // A view with neither an id nor text is not printed, but its children still are.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    /**
     * Falls back to the numeric id when it names no resource entry and the lookup throws.
     */
    private static String entryName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return String.valueOf(view.getId());
        }
    }
}
