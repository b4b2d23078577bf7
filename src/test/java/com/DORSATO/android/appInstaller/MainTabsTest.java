/*
 * Builds the tab activity under Robolectric and checks its three tabs: each tab's tag, label, icon
 * and the screen class its content intent starts. It also calls setNotification and reads the
 * posted notification back through the shadow NotificationManager. Each test builds its own
 * activity, so the two share no state.
 */
package com.DORSATO.android.appInstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @Test
    public void showsInstallerBackupAndUninstallerTabs() {
        // The manifest's application class must be the one Robolectric created, before any screen
        // is built.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppManagerApplication);
        MainTabs tabs = Robolectric.buildActivity(MainTabs.class).setup().get();
        TabHost host = tabs.getTabHost();
        // Tags are not in tab order: the second tab, backup, has tag c, and the third, the
        // uninstaller, has tag b.
        String[] tags = {"a", "c", "b"};
        int[] labels = {R.string.app_Installer, R.string.app_backup, R.string.app_Uninstaller};
        int[] icons = {R.drawable.appinstaller, R.drawable.appsaver, R.drawable.appuninstaller};
        Class<?>[] screens = {appInstaller.class, appSaver.class, appUninstaller.class};
        for (int i = 0; i < 3; i++) {
            host.setCurrentTab(i);
            assertEquals(tags[i], host.getCurrentTabTag());
            // The host's shadow gives the current TabSpec, and a second shadowOf unwraps that spec
            // so its indicator and content can be read.
            ShadowTabHost.ShadowTabSpec spec = shadowOf(shadowOf(host).getCurrentTabSpec());
            assertEquals(tabs.getString(labels[i]), spec.getIndicatorLabel());
            // The icon is matched by the resource id it was created from, not by its pixels.
            assertEquals(icons[i], shadowOf(spec.getIndicatorIcon()).getCreatedFromResId());
            assertEquals(screens[i].getName(), spec.getContentAsIntent().getComponent().getClassName());
        }
    }

    @Test
    public void notificationPointsToTheMarket() {
        MainTabs tabs = Robolectric.buildActivity(MainTabs.class).setup().get();
        tabs.setNotification();

        NotificationManager manager = (NotificationManager) tabs.getSystemService(Context.NOTIFICATION_SERVICE);
        // Any id other than 0 leaves this null, and the extras lookup below then throws.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals(tabs.getString(R.string.notify_title), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(tabs.getString(R.string.notify_msg), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The content PendingIntent is unwrapped through its shadow to the Intent it was made
        // from.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("market://details?id=com.DORSATO.android.app2sd", tap.getDataString());
    }
}
