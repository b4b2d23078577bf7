/*
 * Tests the top apps screen against a Python HTTP server that is started on local port 80 before
 * each test and stopped after it. One test opens the screen from the installer's options menu and
 * checks the list, an icon download and the market search a tap starts. The other calls
 * JsonUtil.getTopApps directly, then stops the server to see it return null and the screen show no
 * list. python3 must be on the path, and binding port 80 must be allowed.
 */
package com.DORSATO.android.appInstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopAppsTest {
    /**
     * One process per test. stopServer can run twice in a test, and destroy and waitFor on a
     * process that has already ended just return.
     */
    private Process server;

    /** Serves stubs/topapps on 127.0.0.1:80, the address that stubs/hosts gives topapps.example. */
    @Before
    public void startServer() throws Exception {
        server = new ProcessBuilder("python3", "-m", "http.server", "80", "--bind", "127.0.0.1",
                "--directory", new File("stubs/topapps").getAbsolutePath())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Tries to connect up to 101 times, 100 ms apart, about ten seconds in all, and gives up
        // early once the python process has exited, for example because the bind failed.
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket("127.0.0.1", 80)) {
                // A successful connect is enough to show the server is ready; try-with-resources
                // closes the socket at once.
                return;
            } catch (Exception e) {
                if (i == 100 || !server.isAlive()) {
                    throw new AssertionError("the stand-in server did not start", e);
                }
                Thread.sleep(100);
            }
        }
    }

    @After
    public void stopServer() throws Exception {
        server.destroy();
        server.waitFor();
    }

    private TopApps startFromMenu() {
        appInstaller installer = Screens.startTab(appInstaller.class, "a");
        installer.openOptionsMenu();
        // Robolectric only records the intent the menu item started, so a fresh TopApps is built
        // from that intent.
        shadowOf(installer).getOptionsMenu().performIdentifierAction(R.id.top23, 0);
        return Robolectric.buildActivity(TopApps.class, shadowOf(installer).getNextStartedActivity()).setup().get();
    }

    @Test
    public void listsServedAppsWithTheirIcons() {
        TopApps activity = startFromMenu();
        ListView list = (ListView) activity.findViewById(R.id.topListView);
        // The adapter is set only after loading finishes on another thread, so its presence marks
        // the end of loading.
        Screens.waitFor(() -> list.getAdapter() != null);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.mProgressBar).getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("2", ((TextView) row.findViewById(R.id.idTextView)).getText().toString());
        assertEquals("Quick Maps", ((TextView) row.findViewById(R.id.nameTextView)).getText().toString());

        // Icons load separately from the list, so this item's bitmap needs its own wait; the
        // served icon is 32 pixels wide.
        AppItem tide = (AppItem) list.getAdapter().getItem(2);
        Screens.waitFor(() -> tide.iconBitmap != null);
        assertEquals(32, tide.iconBitmap.getWidth());

        // The tap passes position 2, so the search names the third entry's package.
        list.performItemClick(row, 2, 2);
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertEquals("market://search?q=pname:com.example.tideclock", search.getDataString());
    }

    @Test
    public void incompleteEntriesAreDroppedAndNoServerShowsNoList() throws Exception {
        // The test expects entries with missing fields to be dropped, which leaves three in the
        // order they were served.
        ArrayList<AppItem> apps = JsonUtil.getTopApps();
        assertEquals(3, apps.size());
        assertEquals("Star Notes", apps.get(0).name);
        assertEquals("com.example.starnotes", apps.get(0).appPackage);
        assertEquals("http://topapps.example/imgs/starnotes.png", apps.get(0).icon_url);
        assertEquals("Tide Clock", apps.get(2).name);

        // With the server stopped the connection is refused, and getTopApps returns null rather
        // than throwing.
        stopServer();
        assertNull(JsonUtil.getTopApps());
        // Built directly rather than from the menu; the progress bar going invisible marks the end
        // of the failed fetch.
        TopApps activity = Robolectric.buildActivity(TopApps.class).setup().get();
        Screens.waitFor(() -> activity.findViewById(R.id.mProgressBar).getVisibility() == View.INVISIBLE);
        assertNull(((ListView) activity.findViewById(R.id.topListView)).getAdapter());
    }
}
