/*
 * Robolectric tests for the messaging service, plus two static helpers that ActionReceiverTest
 * also uses. receive grants notification permission, builds a data-only message and calls
 * onMessageReceived directly, then returns the notification posted last. action returns the
 * broadcast intent stored in one of the notification's button PendingIntents. The tests check the
 * title, text, tap target, the two buttons and their extras, and the session id saved in the
 * preferences.
 */
package com.example.ttsecurify.id.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.example.ttsecurify.id.StartActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.ttsecurify.lock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFireBaseMessagingServiceTest {

    /** Hands the service a data message as Google's push service would, with notifications allowed. */
    public static Notification receive(String type, String sessionId, String tenantId) {
        Application app = RuntimeEnvironment.getApplication();
        // Notifications can be posted only after POST_NOTIFICATIONS is granted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("message_body", "Login request from Chrome")
                .addData("tenantid", tenantId)
                .addData("notification_type", type)
                .addData("sessionid", sessionId)
                .addData("tenantname", "Acme")
                .build();
        // The service is set up through Robolectric and given the message directly, without any
        // network involved.
        Robolectric.setupService(MyFireBaseMessagingService.class).onMessageReceived(message);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // size() - 1 picks the newest notification, since earlier tests' helpers or earlier calls
        // may have posted others.
        return shadowOf(manager).getAllNotifications().get(shadowOf(manager).size() - 1);
    }

    /** The action's broadcast, as tapping the notification's button sends it. */
    static Intent action(Notification notification, int index) {
        // The shadow gives back the intent stored in the PendingIntent, which is the broadcast the
        // button would send.
        return shadowOf(notification.actions[index].actionIntent).getSavedIntent();
    }

    @Test
    public void confirmationMessagePostsNotificationWithApproveAndDeny() {
        Application app = RuntimeEnvironment.getApplication();
        Notification notification = receive("confirmation", "4711", "42");

        assertEquals("Securify", notification.getChannelId());
        assertEquals("Acme", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Login request from Chrome", notification.extras.getString(Notification.EXTRA_TEXT));

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), tap.getComponent().getClassName());
        // Tapping the body opens StartActivity with is_clicked set to "yes" and the tenant id from
        // the message.
        assertEquals("yes", tap.getStringExtra("is_clicked"));
        assertEquals("42", tap.getStringExtra("push_tenantid"));

        assertEquals(2, notification.actions.length);
        assertEquals(app.getString(R.string.approve), notification.actions[0].title.toString());
        assertEquals(app.getString(R.string.deny), notification.actions[1].title.toString());
        assertEquals("approve", action(notification, 0).getStringExtra("action"));
        assertEquals("deny", action(notification, 1).getStringExtra("action"));
        assertEquals("42", action(notification, 1).getStringExtra("tenantid"));

        // The session id is saved so that it can be answered later.
        assertEquals("4711", app.getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString("approveDenySessionid", ""));
    }

    @Test
    public void laterRequestsActionsAnswerTheLaterTenant() {
        receive("confirmation", "4711", "42");
        // The second message's buttons and tap intent must carry its own tenant id, 43, and not
        // reuse those of the first.
        Notification later = receive("confirmation", "4712", "43");
        assertEquals("43", action(later, 0).getStringExtra("tenantid"));
        assertEquals("43", shadowOf(later.contentIntent).getSavedIntent().getStringExtra("push_tenantid"));
    }

    @Test
    public void otherMessageHasNoActions() {
        // A type other than "confirmation" yields a notification with no action buttons at all.
        assertNull(receive("fingerprint", "4712", "42").actions);
    }
}
