package com.example.ttsecurify.id.confirmation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import appserver.AppServer;

import com.example.ttsecurify.id.info.Webview;
import com.example.ttsecurify.id.services.RegisteredDevice;
import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.StandIn;

/**
 * tearDown stops the server that the test itself started.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfirmationPageTest {
    private AppServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsRequestAndApproveSendsSignedSuccess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = StandIn.start(app);
        RegisteredDevice.register(app, server, "ayse@acme.test");
        String tenantId = server.state().addTenant("ayse@acme.test", "Acme", false);
        // The notification is of type confirmation, matching the screen under test; its session id
        // ties the page's answer to the status read back at the end.
        long sessionId = server.state().addNotification("ayse@acme.test", tenantId, server.state().userId("ayse@acme.test", tenantId), "Login", "confirmation");

        // the extras TenantsResponseHandler gives a "confirmation" notification
        Intent intent = new Intent(app, ConfirmationPage.class)
                .putExtra("sessionid", sessionId).putExtra("tenantid_confirm", tenantId).putExtra("tenant_confirm", "Acme")
                .putExtra("long_desc", "Sign-in to the intranet").putExtra("ip", "10.0.0.7").putExtra("browser", "Firefox")
                .putExtra("platform", "Linux").putExtra("date", "2024-05-01 10:00").putExtra("userid", "ayse@acme.test")
                .putExtra("url", "https://intranet.example/login");
        ConfirmationPage page = Robolectric.buildActivity(ConfirmationPage.class, intent).setup().get();

        assertEquals("Acme", ((TextView) page.findViewById(R.id.confirmation_title)).getText().toString());
        assertEquals("Sign-in to the intranet", ((TextView) page.findViewById(R.id.confirmation_desc)).getText().toString());
        // The IP, browser, platform and date are shown through format strings, so each expected
        // text is built from the same resource with the extra as its argument.
        assertEquals(page.getString(R.string.confirmation_ip, "10.0.0.7"), ((TextView) page.findViewById(R.id.confirmation_ip)).getText().toString());
        assertEquals(page.getString(R.string.confirmation_browser, "Firefox"), ((TextView) page.findViewById(R.id.confirmation_browser)).getText().toString());
        assertEquals(page.getString(R.string.confirmation_platform, "Linux"), ((TextView) page.findViewById(R.id.confirmation_platform)).getText().toString());
        assertEquals(page.getString(R.string.confirmation_date, "2024-05-01 10:00"), ((TextView) page.findViewById(R.id.confirmation_date)).getText().toString());

        // the request's page opens under the tenant's name
        page.findViewById(R.id.confirmation_desc).performClick();
        // The URL and the tenant name from the extras are handed to the Webview as its url and
        // title.
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals(Webview.class.getName(), web.getComponent().getClassName());
        assertEquals("https://intranet.example/login", web.getStringExtra("url"));
        assertEquals("Acme", web.getStringExtra("title"));

        page.findViewById(R.id.confirmation_approve).performClick();
        // Approval is answered asynchronously; the toast marks that the answer has been handled.
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("success", server.state().notificationStatus(sessionId));
        assertEquals(app.getString(R.string.fcm_confirmed), ShadowToast.getTextOfLatestToast());
        // After approval the page goes on to TenantsPage.
        assertEquals(TenantsPage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
