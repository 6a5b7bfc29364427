/*
 * Robolectric tests of ApiClient.sendRequest against a local AppServer that is started before each
 * test and stopped after it. Each call posts url_code "acme" to /register/api/check_url and waits
 * until the callback stores either the JSON reply or the VolleyError. The tests expect a reply
 * with result "True" by default, an error once a "dynamic_hostname" preference is set, and an
 * error once the "sslcert" file is deleted.
 */
package app.events.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import appserver.AppServer;

import com.android.volley.VolleyError;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private Context context;
    private AppServer server;
    /**
     * The callback may run on another thread; the reference holds a JSONObject on success or a
     * VolleyError on failure, and null means no reply yet.
     */
    private final AtomicReference<Object> reply = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = StandIn.start(context);
        // Registers the code the requests ask about, so check_url can find it.
        server.state().addUrlCode("acme");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void checkUrl() throws Exception {
        new ApiClient(context).sendRequest(server.url() + "/register/api/check_url",
                new JSONObject().put("url_code", "acme"), new ApiCallback() {
                    @Override
                    public void onResponse(JSONObject response) {
                        reply.set(response);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        reply.set(error);
                    }
                });
        // Blocks until either callback has stored a reply.
        StandIn.waitFor(() -> reply.get() != null);
    }

    @Test
    public void answersThroughTheTrustedCertificate() throws Exception {
        checkUrl();
        assertEquals("True", ((JSONObject) reply.get()).getString("result"));
    }

    @Test
    public void anotherHostnameIsRefused() throws Exception {
        // commit writes the preference synchronously, so it is in place before the request is
        // built.
        context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putString("dynamic_hostname", "other.example").commit();
        checkUrl();
        assertTrue(reply.get() instanceof VolleyError);
    }

    @Test
    public void withoutItsCertificateFileARequestFails() throws Exception {
        checkUrl();
        // Cleared so that the next wait sees only the second call's result.
        reply.set(null);
        // Deletes "sslcert" from the app's private files directory between the two calls.
        context.deleteFile("sslcert");
        checkUrl();
        assertTrue(reply.get() instanceof VolleyError);
    }
}
