/*
 * Helpers shared by the screen tests. startTab launches a screen with the very intent MainTabs put
 * on a tab, and waitFor pumps the main looper until worker threads have posted their results. list
 * and longPress drive a ListView, and apk and install place prebuilt APKs from target/test-apks on
 * storage or in the shadow package manager. Tests call apk or install before startTab, so the
 * files and packages are in place when the screen builds its list.
 */
package com.DORSATO.android.appInstaller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the screens as MainTabs does and waits for their worker threads. */
class Screens {

    /** Starts the activity from the intent of MainTabs' tab with this tag, and waits for its list. */
    static <T extends Activity> T startTab(Class<T> screen, String tag) {
        // Reusing the tab's own content intent starts the screen exactly as tapping that tab
        // would.
        MainTabs tabs = Robolectric.buildActivity(MainTabs.class).setup().get();
        T activity = Robolectric.buildActivity(screen,
                shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tag)).getContentAsIntent()).setup().get();
        // setup alone may not yet show the list, so the looper is pumped until the view exists.
        waitFor(() -> activity.findViewById(R.id.appsListView) != null);
        return activity;
    }

    static ListView list(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.appsListView);
        // populateItems lays the rows out, so callers can use getChildAt; call it again after the
        // adapter changes.
        shadowOf(list).populateItems();
        return list;
    }

    /** Presses the row, holds it for a second, past the long-press timeout, and lifts it, as a finger does. */
    static void longPress(ListView list, int position) {
        View row = list.getChildAt(position);
        // The touch aims at the row's centre in list coordinates; for example, a row with top 96
        // and height 48 is pressed at y 120.
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the looper clock by a second lets the pending long-press check run while the
        // finger is still down; the second idle runs whatever the up event posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs the main looper until the condition holds, as the worker threads post to it. */
    static void waitFor(BooleanSupplier done) {
        // The deadline uses wall-clock time because the worker threads run in real time, not on
        // Robolectric's looper clock.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each pass runs what the workers have posted, then sleeps 10 ms, so the loop can poll
            // about a thousand times before the ten-second limit.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A test APK built by aapt, copied to the given file. */
    static File apk(String name, File to) throws IOException {
        // Files.copy without a replace option throws if the target exists, so each destination can
        // be used only once per test.
        to.getParentFile().mkdirs();
        Files.copy(new File("target/test-apks/" + name + ".apk").toPath(), to.toPath());
        return to;
    }

    /** Installs a package whose installed APK is a copy of the named test APK. */
    static PackageInfo install(String packageName, String label, String apkName, boolean system) throws IOException {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // The only flag set is FLAG_SYSTEM or none, and it is the switch the tests use to mark a
        // package as a system app.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        // The APK is a real file in the cache dir, one folder per package, so the saver tests can
        // read its bytes and compare them.
        info.applicationInfo.sourceDir = apk(apkName, new File(RuntimeEnvironment.getApplication().getCacheDir(),
                packageName + "/base.apk")).getAbsolutePath();
        // Registering the package with the shadow package manager makes it show up in later
        // queries for installed packages.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info;
    }
}
