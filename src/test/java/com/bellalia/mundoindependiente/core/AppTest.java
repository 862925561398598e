/*
 * A base class for the app tests: boot gives each test a new DataServer, whose tables the tests
 * edit to change what the app downloads next, and start opens MainActivity and opens menu entries,
 * letting everything settle after each step. The rows helpers turn a list's adapter rows into text
 * through Device.show, for comparison with plain strings.
 */
package com.bellalia.mundoindependiente.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.ListView;

import com.bellalia.mundoindependiente.device.DataServer;
import com.bellalia.mundoindependiente.device.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

// Each test starts the app as the device does, against a fresh server replacement.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * DataServer reads its tables on each request, so edits here take effect at the next download.
     */
    protected DataServer server;
    protected Application app;

    @Before
    public void boot() throws Exception {
        // Also points the JVM's HTTP proxy at the server and has AsyncTasks counted, which settle
        // relies on.
        server = Device.boot();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        server.stop();
    }

    protected MainActivity start(int... menus) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the looper, background tasks and started services, so the downloads begun at start
        // finish before any menu is opened.
        Device.settle();
        for (int menu : menus) {
            shadowOf(main).clickMenuItem(menu);
            Device.settle();
        }
        return main;
    }

    protected static List<String> rows(Activity activity, int listId) {
        return rows(activity.findViewById(listId));
    }

    protected static List<String> rows(View listView) {
        // Each row is made fresh by the adapter and flattened to its visible texts joined by
        // spaces.
        return Device.rows((ListView) listView).stream().map(Device::show).collect(Collectors.toList());
    }
}
