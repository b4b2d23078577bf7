/*
 * Tests the backup tab, which lists installed user apps and copies chosen APKs under
 * AppManagerApplication.path. Before each test the static selected_Apps list is reset, two user
 * packages and one system package are installed, and since the lists are static fields, anything
 * left from an earlier test would otherwise carry over. The tests cover the select-all,
 * select-none and save buttons, saving one app from its row dialog, unticking after select-all,
 * copying off the main thread, and copyFile's result for a missing source.
 */
package com.DORSATO.android.appInstaller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class appSaverTest {
    private PackageInfo zulu;
    private PackageInfo bravo;

    @Before
    public void installApps() throws Exception {
        AppManagerApplication.selected_Apps = new ArrayList<AppItem>();
        zulu = Screens.install("com.example.zulu", "Zulu", "alpha", false);
        bravo = Screens.install("com.example.bravo", "Bravo", "beta", false);
        // A system package, which the list must leave out.
        Screens.install("com.example.core", "Core", "alpha", true);
    }

    private static File saved(String name) {
        // Copies are named after the app label, so Zulu is saved as path followed by Zulu.apk;
        // path is joined without a separator, so it has to end with one.
        return new File(AppManagerApplication.path + name + ".apk");
    }

    private static CheckBox tick(ListView list, int position) {
        return (CheckBox) list.getChildAt(position).findViewById(R.id.mCheckBox);
    }

    @Test
    public void savesTheSelectedApks() throws Exception {
        appSaver activity = Screens.startTab(appSaver.class, "c");
        ListView list = Screens.list(activity);
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((AppItem) list.getAdapter().getItem(i)).name);
        }
        // The app itself comes first under its app_name, then Bravo and Zulu, and the system
        // package Core is absent.
        assertEquals(Arrays.asList(activity.getString(R.string.app_name), "Bravo", "Zulu"), names);

        activity.findViewById(R.id.saveBtn).performClick();
        // With nothing selected, save only shows a warning toast and copies nothing.
        assertEquals("Select apps first!", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.allBtn).performClick();
        activity.findViewById(R.id.saveBtn).performClick();
        // A worker thread writes the copies, so the test waits until both files appear.
        Screens.waitFor(() -> saved("Zulu").exists() && saved("Bravo").exists());
        assertTrue(ShadowToast.showedToast("APK is Saving now..."));
        // Zulu and Bravo were installed from different test APKs, so this byte comparison would
        // catch a copy taken from the wrong source.
        assertArrayEquals(Files.readAllBytes(new File(zulu.applicationInfo.sourceDir).toPath()),
                Files.readAllBytes(saved("Zulu").toPath()));
        assertArrayEquals(Files.readAllBytes(new File(bravo.applicationInfo.sourceDir).toPath()),
                Files.readAllBytes(saved("Bravo").toPath()));

        // Bravo's copy is deleted first, so its reappearance shows that the row dialog saved it
        // again.
        saved("Bravo").delete();
        list.performItemClick(list.getChildAt(1), 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> saved("Bravo").exists());

        activity.findViewById(R.id.noneBtn).performClick();
        // The rows are repopulated so the checkbox shows the cleared selection.
        Screens.list(activity);
        assertFalse(tick(list, 0).isChecked());
        assertTrue(AppManagerApplication.selected_Apps.isEmpty());
    }

    @Test
    public void untickingOneAfterAllKeepsEveryRow() {
        appSaver activity = Screens.startTab(appSaver.class, "c");
        ListView list = Screens.list(activity);
        int rows = list.getAdapter().getCount();

        activity.findViewById(R.id.allBtn).performClick();
        Screens.list(activity);
        // After select-all, unticking the first row only shrinks selected_Apps: with three rows,
        // all_Apps and the list keep three and the selection drops to two.
        tick(list, 0).performClick();

        assertEquals(rows, list.getAdapter().getCount());
        assertEquals(rows, AppManagerApplication.all_Apps.size());
        assertEquals(rows - 1, AppManagerApplication.selected_Apps.size());
        assertFalse(AppManagerApplication.selected_Apps.contains(AppManagerApplication.all_Apps.get(0)));
    }

    @Test
    public void copiesOffTheMainThread() throws Exception {
        // Zulu's APK is a pipe that gives its bytes once the main thread has gone idle, so a copy
        // made on the main thread would keep it waiting.
        File slow = new File(zulu.applicationInfo.sourceDir);
        slow.delete();
        // mkfifo replaces the APK with a named pipe, and opening it for reading blocks until the
        // writer thread opens the other end.
        new ProcessBuilder("mkfifo", slow.getPath()).start().waitFor();
        appSaver activity = Screens.startTab(appSaver.class, "c");
        CountDownLatch mainIdle = new CountDownLatch(1);
        AtomicBoolean mainWaited = new AtomicBoolean();
        Thread writer = new Thread(() -> {
            try {
                // mainWaited becomes true only if five seconds pass without countDown, which
                // happens when the main thread is stuck in the copy.
                mainWaited.set(!mainIdle.await(5, TimeUnit.SECONDS));
                Files.write(slow.toPath(), "slow apk".getBytes());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        writer.start();

        activity.findViewById(R.id.allBtn).performClick();
        activity.findViewById(R.id.saveBtn).performClick();
        // countDown comes only after the looper has run everything the save posted, so the writer
        // is released only once the main thread is free.
        shadowOf(Looper.getMainLooper()).idle();
        mainIdle.countDown();
        writer.join();
        // The success toast gives the full saved path after a newline.
        Screens.waitFor(() -> ShadowToast.showedToast("App has been saved as:\n" + saved("Zulu")));
        assertFalse(mainWaited.get());
        assertEquals("slow apk", new String(Files.readAllBytes(saved("Zulu").toPath())));
    }

    @Test
    public void copyFailsWhenTheSourceCannotBeOpened() throws Exception {
        AppItem app = new AppItem();
        app.name = "Missing";
        app.src_Dir = "/no/such/base.apk";
        // When the source cannot be opened, copyFile returns false instead of throwing.
        assertFalse(APKReadWrite.copyFile(app));
    }
}
