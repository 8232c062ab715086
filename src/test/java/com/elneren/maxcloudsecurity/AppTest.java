package com.elneren.maxcloudsecurity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests: the app under Robolectric, with the stand-in server of stubs/ up.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static Process server;
    protected App app;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server != null || listening()) return;
        server = new ProcessBuilder("java", "-cp", System.getProperty("standin.classpath"), "stubs.StandInServer").inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        long end = System.currentTimeMillis() + 20000;
        while (!listening()) {
            if (System.currentTimeMillis() > end) fail("the stand-in server did not start");
            Thread.sleep(100);
        }
    }

    private static boolean listening() {
        try (Socket ignored = new Socket("127.0.0.1", 443)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Before
    public void setUpApp() throws Exception {
        received("DELETE");
        app = (App) RuntimeEnvironment.getApplication();
    }

    private static Map<String, List<Map<String, String>>> received(String method) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://localhost/_received").openConnection();
        connection.setRequestMethod(method);
        try (InputStream in = connection.getInputStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8),
                    new TypeToken<Map<String, List<Map<String, String>>>>() {}.getType());
        }
    }

    /**
     * The forms the stand-in vendor service received for a method, oldest first.
     */
    protected static List<Map<String, String>> received(String method, int atLeast) throws Exception {
        List<Map<String, String>>[] forms = new List[1];
        waitFor(() -> {
            try {
                forms[0] = received("GET").getOrDefault(method, new ArrayList<>());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return forms[0].size() >= atLeast;
        });
        return forms[0];
    }

    /**
     * Runs the main looper until the condition holds, for up to 30 seconds.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
