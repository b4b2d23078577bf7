/*
 * Tests the installer tab, which lists APK files found on external storage. One test lays out APKs
 * in plain, nested, camera, Android/data and hidden folders, then checks which are listed, what a
 * tap starts and how the long-press dialog deletes a file. The other checks the two options-menu
 * entries.
 */
package com.DORSATO.android.appInstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class appInstallerTest {

    @Test
    public void scansStorageThenInstallsOrDeletesAnApk() throws Exception {
        File sd = Environment.getExternalStorageDirectory();
        File beta = Screens.apk("beta", new File(sd, "apps/nested/deep/beta.apk"));
        File alpha = Screens.apk("alpha", new File(sd, "apps/alpha.apk"));
        // Only apps/alpha.apk and the deeply nested beta.apk may be listed; the copies under DCIM,
        // Android/data and the dot folder, and the text file, must all be skipped.
        Screens.apk("alpha", new File(sd, "DCIM/camera.apk"));
        Screens.apk("alpha", new File(sd, "Android/data/skipped.apk"));
        Screens.apk("alpha", new File(sd, ".hidden/hidden.apk"));
        Files.write(new File(sd, "apps/readme.txt").toPath(), "not an apk".getBytes());

        appInstaller activity = Screens.startTab(appInstaller.class, "a");
        ListView list = Screens.list(activity);
        // alpha is listed before beta even though beta was copied first.
        assertEquals(2, list.getAdapter().getCount());
        AppItem first = (AppItem) list.getAdapter().getItem(0);
        // name is the file name, while appPackage is the package declared inside the APK.
        assertEquals("alpha.apk", first.name);
        assertEquals("com.example.alpha", first.appPackage);
        assertEquals(alpha.getAbsolutePath(), first.apk_file);
        assertEquals("com.example.beta", ((AppItem) list.getAdapter().getItem(1)).appPackage);
        TextView size = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.sizeTextView);
        // The size text is compared with the adapter's own formatting of the file length, so the
        // test fixes no unit or rounding.
        assertEquals(((AppItemAdapter) list.getAdapter()).longToString(alpha.length()), size.getText().toString());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent carries a file URI of the APK's absolute path and the package-archive
        // MIME type.
        assertEquals("file://" + alpha.getAbsolutePath(), install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // A long press on row 1, beta, must open a dialog and start nothing; the dialog's second
        // item deletes the file and removes its row.
        Screens.longPress(list, 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(1);
        assertFalse(beta.exists());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("alpha.apk", ((AppItem) list.getAdapter().getItem(0)).name);
    }

    @Test
    public void optionsMenuOpensMoreAppsAndTopApps() {
        appInstaller activity = Screens.startTab(appInstaller.class, "a");
        activity.openOptionsMenu();
        Menu menu = shadowOf(activity).getOptionsMenu();

        menu.performIdentifierAction(R.id.more_apps, 0);
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals("market://search?q=appManager.Series", more.getDataString());

        menu.performIdentifierAction(R.id.top23, 0);
        assertEquals(TopApps.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
