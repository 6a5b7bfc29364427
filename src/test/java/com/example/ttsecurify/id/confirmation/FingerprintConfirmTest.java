package com.example.ttsecurify.id.confirmation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;

import appserver.AppServer;

import com.example.ttsecurify.id.services.RegisteredDevice;
import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import testsupport.StandIn;

/** A fingerprint notification, opened by TenantsResponseHandler, on a device with an enrolled finger. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintConfirmTest {
    private Application app;
    private AppServer server;
    private long sessionId;
    private FingerprintConfirm activity;
    /**
     * The shadow of the activity's FingerprintManager, used to report hardware, enrolment and a
     * successful scan.
     */
    private ShadowFingerprintManager fingerprints;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandIn.start(app);
        RegisteredDevice.register(app, server, "ayse@acme.test");
        String tenantId = server.state().addTenant("ayse@acme.test", "Acme", false);
        sessionId = server.state().addNotification("ayse@acme.test", tenantId, server.state().userId("ayse@acme.test", tenantId), "Login", "fingerprint");
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);

        Intent intent = new Intent(app, FingerprintConfirm.class)
                .putExtra("sessionid", sessionId).putExtra("tenantid_confirm", tenantId).putExtra("tenant_confirm", "Acme");
        // Built but not yet set up, so the fingerprint state can be set before the activity's
        // creation reads it.
        ActivityController<FingerprintConfirm> controller = Robolectric.buildActivity(FingerprintConfirm.class, intent);
        fingerprints = Shadow.extract(controller.get().getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        // The activity is created only after the shadow is configured, so it starts with hardware
        // present and one finger enrolled.
        activity = controller.setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void recognisedFingerSendsSignedSuccess() throws Exception {
        // in Turkish too: the signed time keeps its decimal point
        Locale.setDefault(new Locale("tr", "TR"));
        fingerprints.authenticationSucceeds();
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("success", server.state().notificationStatus(sessionId));
        assertEquals(TenantsPage.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedAnswerIsSentOnceMore() throws Exception {
        // Fails the next call to that endpoint once, so the first answer is lost and only a resend
        // can bring the status to success.
        server.failNext("notificationGetBySessionid", 1);
        fingerprints.authenticationSucceeds();
        assertSentOnceMoreThenOpensTenants();
        assertEquals("success", server.state().notificationStatus(sessionId));
    }

    @Test
    public void aFailedDenyIsSentOnceMore() throws Exception {
        server.failNext("notificationGetBySessionid", 1);
        activity.findViewById(R.id.confirmation_deny).performClick();
        assertSentOnceMoreThenOpensTenants();
        assertEquals("fail", server.state().notificationStatus(sessionId));
    }

    /** One failed answer: exactly one resend, and the tenant list opens once. */
    private void assertSentOnceMoreThenOpensTenants() throws Exception {
        StandIn.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Lets any further work run out, so a second resend or a second TenantsPage start would be
        // counted.
        StandIn.settle();
        // Two calls: the failed one and exactly one resend.
        assertEquals(2, server.calls("notificationGetBySessionid"));
        assertEquals(TenantsPage.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Nothing else was started, so TenantsPage opened once.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void denySendsSignedFail() throws Exception {
        activity.findViewById(R.id.confirmation_deny).performClick();
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("fail", server.state().notificationStatus(sessionId));
        // A denied request is reported with the policy_false toast.
        assertEquals(app.getString(R.string.policy_false), ShadowToast.getTextOfLatestToast());
    }
}
