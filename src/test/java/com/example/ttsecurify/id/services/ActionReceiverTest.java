package com.example.ttsecurify.id.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import appserver.AppServer;

import com.example.ttsecurify.id.StartActivity;
import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.StandIn;

/** Approve and Deny tapped on a confirmation notification. */
@RunWith(RobolectricTestRunner.class)
public class ActionReceiverTest {
    private static final String EMAIL = "ayse@acme.test";

    private Application app;
    private AppServer server;
    private String tenantId;
    private long sessionId;
    private Notification notification;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandIn.start(app);
        RegisteredDevice.register(app, server, EMAIL);
        tenantId = server.state().addTenant(EMAIL, "Acme", false);
        // The session id returned here goes into the push data as text, and notificationStatus is
        // read back by the same id.
        sessionId = server.state().addNotification(EMAIL, tenantId, server.state().userId(EMAIL, tenantId), "Login", "confirmation");
        notification = MyFireBaseMessagingServiceTest.receive("confirmation", String.valueOf(sessionId), tenantId);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void tap(int action) throws Exception {
        // Index 0 is Approve and index 1 is Deny, the order in which the service adds the buttons.
        new ActionReceiver().onReceive(app, MyFireBaseMessagingServiceTest.action(notification, action));
        // A toast marks the end of the receiver's asynchronous work.
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void approveSendsSignedSuccess() throws Exception {
        // in Turkish too: the signed time keeps its decimal point
        Locale.setDefault(new Locale("tr", "TR"));
        tap(0);
        assertEquals("success", server.state().notificationStatus(sessionId));
        assertEquals(app.getString(R.string.fcm_confirmed), ShadowToast.getTextOfLatestToast());
        assertEquals(TenantsPage.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void denySendsSignedFail() throws Exception {
        tap(1);
        assertEquals("fail", server.state().notificationStatus(sessionId));
        assertEquals(app.getString(R.string.fcm_confirmed_refused), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedAddressRequestIsSentOnceMore() throws Exception {
        // setUp may already have called the answer endpoint, so the counts below are taken
        // relative to this starting value.
        int answers = server.calls("notificationGetBySessionid");
        server.failNext("public_ip", 1);
        new ActionReceiver().onReceive(app, MyFireBaseMessagingServiceTest.action(notification, 0));
        // A failed public_ip request is retried once: 2 address calls and one more answer call
        // than at the start.
        assertSentOnceMore(R.string.fcm_confirmed, 2, answers + 1);
        assertEquals("success", server.state().notificationStatus(sessionId));

        // A new session is needed for the deny round, because the first one has already been
        // answered.
        long denied = server.state().addNotification(EMAIL, tenantId, server.state().userId(EMAIL, tenantId), "Login", "confirmation");
        notification = MyFireBaseMessagingServiceTest.receive("confirmation", String.valueOf(denied), tenantId);
        server.failNext("public_ip", 1);
        new ActionReceiver().onReceive(app, MyFireBaseMessagingServiceTest.action(notification, 1));
        // The counts keep growing: 2 more address calls make 4, and the answer calls are now 2
        // above the start.
        assertSentOnceMore(R.string.fcm_confirmed_refused, 4, answers + 2);
        assertEquals("fail", server.state().notificationStatus(denied));
    }

    /**
     * Waits for the expected toast and gives pending work time to finish. It then compares the
     * running totals for both endpoints.
     */
    private void assertSentOnceMore(int toast, int addressCalls, int answers) throws Exception {
        StandIn.waitFor(() -> app.getString(toast).equals(ShadowToast.getTextOfLatestToast()));
        StandIn.settle();
        assertEquals(addressCalls, server.calls("public_ip"));
        assertEquals(answers, server.calls("notificationGetBySessionid"));
    }

    @Test
    public void signatureWithAnotherKeyIsRefused() throws Exception {
        // Replacing the stored private key with a fresh pair makes the signature fail to verify.
        // The session stays pending and the error toast is shown.
        RegisteredDevice.writePrivateKey(app, RegisteredDevice.newKeyPair());
        tap(0);
        assertEquals("pending", server.state().notificationStatus(sessionId));
        assertEquals(app.getString(R.string.fcm_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void activeLoginMethodOpensStartActivityFirst() {
        // With pw_is_active set, the receiver opens StartActivity and sends no answer, so the
        // session is still pending.
        app.getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putBoolean("pw_is_active", true).commit();
        new ActionReceiver().onReceive(app, MyFireBaseMessagingServiceTest.action(notification, 0));
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        // a receiver starts an activity only in a new task
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals("pending", server.state().notificationStatus(sessionId));
    }
}
