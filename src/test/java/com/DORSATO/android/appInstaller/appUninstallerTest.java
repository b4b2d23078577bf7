/*
 * Tests the uninstaller tab against three installed packages, one of them a system package, with
 * only Zulu given a launcher activity. One test checks the list, that a tap asks the system to
 * delete the package, and that a package-removed broadcast drops its row. The other walks the
 * long-press dialog's three items: uninstall, launch and app info.
 */
package com.DORSATO.android.appInstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.Settings;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class appUninstallerTest {
    /**
     * Zulu's launcher component; setup registers it with a MAIN and LAUNCHER filter so the
     * dialog's launch item has something to start.
     */
    private final ComponentName zuluMain = new ComponentName("com.example.zulu", "com.example.zulu.Main");

    @Before
    public void installApps() throws Exception {
        Screens.install("com.example.zulu", "Zulu", "alpha", false);
        Screens.install("com.example.bravo", "Bravo", "beta", false);
        Screens.install("com.example.core", "Core", "alpha", true);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(zuluMain);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Bravo gets no such filter, and the dialog test relies on that to see launch start
        // nothing.
        pm.addIntentFilterForActivity(zuluMain, launcher);
    }

    private static ArrayList<String> packages(ListView list) {
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((AppItem) list.getAdapter().getItem(i)).appPackage);
        }
        return names;
    }

    @Test
    public void listsAppsUninstallsOnTapAndDropsRemovedOnes() {
        appUninstaller activity = Screens.startTab(appUninstaller.class, "b");
        ListView list = Screens.list(activity);
        // The system package is absent, and the app itself comes first, then bravo and zulu.
        assertEquals(Arrays.asList(activity.getPackageName(), "com.example.bravo", "com.example.zulu"), packages(list));

        // Position 2 is zulu, so the delete intent names its package.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.zulu", delete.getDataString());

        // Bravo stays installed in the shadow package manager, so the row can only be dropped
        // because of the broadcast's package name.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.bravo")));
        // The removal may be posted to the main thread, so the looper is pumped until the count
        // falls from three to two.
        Screens.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList(activity.getPackageName(), "com.example.zulu"), packages(list));
    }

    @Test
    public void dialogUninstallsLaunchesOrShowsSystemInfo() {
        appUninstaller activity = Screens.startTab(appUninstaller.class, "b");
        ListView list = Screens.list(activity);

        // The first dialog comes from a real touch sequence to exercise the gesture; the later
        // ones call the long-click listener directly.
        Screens.longPress(list, 2);
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.zulu", delete.getDataString());

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(zuluMain, shadowOf(activity).getNextStartedActivity().getComponent());

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        // Launch on bravo, which has no launcher activity, starts nothing.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertNull(shadowOf(activity).getNextStartedActivity());

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        // The third item opens the system's app-details settings for the package.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:com.example.bravo", info.getDataString());
    }
}
