package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import appserver.AppServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Points the app at the server stand-in and waits for its answers. */
public final class StandIn {
    private StandIn() {
    }

    /** Starts the server stand-in and makes the app trust it (dynamic_url, dynamic_hostname, sslcert). */
    public static AppServer start(Context context) throws Exception {
        AppServer server = AppServer.start(0);
        pointAt(context, server);
        return server;
    }

    public static void pointAt(Context context, AppServer server) throws IOException {
        context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit()
                .putString("dynamic_url", server.url())
                .putString("dynamic_hostname", server.hostname())
                .commit();
        try (OutputStream out = context.openFileOutput("sslcert", Context.MODE_PRIVATE)) {
            out.write(server.certificatePem().getBytes(StandardCharsets.US_ASCII));
        }
    }

    /** Gives replies still on their way a moment to arrive, then runs the main looper: nothing more is due after it. */
    public static void settle() throws InterruptedException {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; replies arrive on Volley's threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
