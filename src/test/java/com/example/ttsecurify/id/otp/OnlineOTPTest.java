package com.example.ttsecurify.id.otp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import appserver.AppServer;

import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class OnlineOTPTest {
    private AppServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsThePushedOtpAndDeletesItAfterConfirmation() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = StandIn.start(context);
        server.state().addUser("ann@example.org");
        long session = server.state().addNotification("ann@example.org", "42", "ann@example.org", "Sign in", "sms_otp");

        Intent intent = new Intent(context, OnlineOTP.class).putExtra("sessionid", session)
                .putExtra("otp", "738211").putExtra("tenantname", "Acme");
        OnlineOTP page = Robolectric.buildActivity(OnlineOTP.class, intent).setup().get();
        assertEquals("738211", ((TextView) page.findViewById(R.id.hashfile)).getText().toString());
        assertEquals("Acme", ((TextView) page.findViewById(R.id.confirmation_title)).getText().toString());

        page.onDeleteClicked(page.findViewById(R.id.hashfile));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(page.getString(R.string.delete_notif), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        StandIn.waitFor(page::isFinishing);
        assertNull(server.state().notificationStatus(session));
        assertEquals(TenantsPage.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedDeleteAsksOnceMore() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = StandIn.start(context);
        server.state().addUser("ann@example.org");
        long session = server.state().addNotification("ann@example.org", "42", "ann@example.org", "Sign in", "sms_otp");
        server.failNext("notificationDeleteBySessionid", 1);

        Intent intent = new Intent(context, OnlineOTP.class).putExtra("sessionid", session).putExtra("otp", "738211");
        OnlineOTP page = Robolectric.buildActivity(OnlineOTP.class, intent).setup().get();
        page.onDeleteClicked(page.findViewById(R.id.hashfile));
        AlertDialog first = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestDialog() != first);
        StandIn.settle();

        // one more confirmation, not three stacked ones; confirming it deletes
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(page::isFinishing);
        assertNull(server.state().notificationStatus(session));
    }
}
