package tv.vhx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubs.server.ApiServer;
import tv.vhx.start.Device;
import tv.vhx.api.RestClient;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the server stand-in, started once in-process and reached
 * through the app's own base_url setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static ApiServer server;

    protected Context context;

    @Before
    public void pointAppAtServer() {
        // A fresh server for each test, so the play states one test reports don't reach another;
        // on the same port, as the analytics client keeps the address it was first built with.
        int port = server == null ? 0 : java.net.URI.create(server.baseUrl()).getPort();
        if (server != null) {
            server.stop();
        }
        server = ApiServer.start(port);
        context = RuntimeEnvironment.getApplication();
        Device.prepare(RuntimeEnvironment.getApplication());
        Preferences.with(context).setBaseUrl(server.baseUrl());
        Preferences.with(context).setAnalyticsUrl(server.baseUrl());
        RestClient.init(context);
    }

    /** The signed-in customer's play position in the video (s) at the server, as their other devices see it. */
    protected int timecodeAtServer(long videoId) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "/videos/" + videoId).openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + Preferences.with(context).getTokenHolder().getAccessToken());
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            JsonObject embedded = new JsonParser().parse(scanner.useDelimiter("\\A").next()).getAsJsonObject().getAsJsonObject("_embedded");
            return embedded.has("play_state") ? embedded.getAsJsonObject("play_state").get("timecode").getAsInt() : 0;
        }
    }

    /** Runs the main looper until the condition holds, while background work (HTTP, database) goes on. */
    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** Starts the activity of the intent, as the system does, and waits until it is resumed. */
    protected static <T extends Activity> T launch(Intent intent) {
        @SuppressWarnings("unchecked")
        T activity = (T) Robolectric.buildActivity(classOf(intent), intent).setup().get();
        return activity;
    }

    /** The activity the given one started last, started in turn. */
    protected static <T extends Activity> T followStartedActivity(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        return launch(next);
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> classOf(Intent intent) {
        try {
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
