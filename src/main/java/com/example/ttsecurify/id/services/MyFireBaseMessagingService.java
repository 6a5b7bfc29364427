/*
 * Turns each incoming push data message into a high-priority notification, and for confirmation
 * messages adds approve and deny buttons that broadcast to ActionReceiver. The session id is not
 * put on the buttons; it is written to PREFS under approveDenySessionid, where ActionReceiver
 * reads it, so each later push replaces the session that a still-visible notification's buttons
 * act on. A local FCM broadcast announces each message at the end.
 */
package com.example.ttsecurify.id.services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.example.ttsecurify.id.StartActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ttsecurify.lock.R;

import java.util.Map;

public class MyFireBaseMessagingService extends FirebaseMessagingService {

    /**
     * Notification ids start at 0 in each process and advance only when a notification is actually
     * posted; posting again with an id in use replaces that notification.
     */
    public static int notificationCounter = 0;

    /**
     * Static and reassigned on every message; it is used only within onMessageReceived here.
     */
    public static SharedPreferences.Editor prefsEditor;

    @Override
    public void onNewToken(String fcmToken) {

        // The refreshed token is only logged, not stored or sent.
        Log.e("ContentValues", "Refreshed token: " + fcmToken);

    }

    @Override
    public void onMessageReceived(RemoteMessage message) {

        Map<String, String> data = message.getData();
        // Keys absent from the data payload come back as null.
        String msg = data.get("message_body");
        String tenantid = data.get("tenantid");
        String notification_type = data.get("notification_type");
        String sessionid = data.get("sessionid");
        String tenantname = data.get("tenantname");

        // Created on every message, which also brings the channel back after ActionReceiver
        // deletes it on approve or deny.
        NotificationChannel channel = new NotificationChannel("Securify", "Acme Kimlik Doğrulama", NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("Authentication notifications");

        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(channel);

        // Opens StartActivity when the notification is tapped
        Intent intent = new Intent(MyFireBaseMessagingService.this, StartActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("is_clicked", "yes");
        intent.putExtra("push_tenantid", tenantid);

        // Request code 0 with FLAG_UPDATE_CURRENT means each new message's tenant id also replaces
        // the one in earlier notifications' tap intents; Android 12 and above require a mutability
        // flag, here IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(MyFireBaseMessagingService.this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(MyFireBaseMessagingService.this, "Securify");
        builder.setSmallIcon(R.drawable.androidicon);
        builder.setContentTitle(tenantname);
        builder.setContentText(msg);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);

        // Only confirmation messages get action buttons; other types are plain notifications that
        // open StartActivity when tapped.
        if (notification_type.equals("confirmation")) {
            Intent approveIntent = new Intent(MyFireBaseMessagingService.this, ActionReceiver.class);
            approveIntent.putExtra("action", "approve");
            approveIntent.putExtra("tenantid", tenantid);
            // Equals the id used at posting below, because the counter only advances after notify.
            approveIntent.putExtra("notificationId", notificationCounter); // Pass the notification ID



            Intent denyIntent = new Intent(MyFireBaseMessagingService.this, ActionReceiver.class);
            denyIntent.putExtra("action", "deny");
            denyIntent.putExtra("tenantid", tenantid);
            denyIntent.putExtra("notificationId", notificationCounter); // Pass the notification ID

            // Fixed request codes 1 and 2 with FLAG_UPDATE_CURRENT make each confirmation
            // overwrite the extras of the existing approve and deny intents, so buttons on an
            // older notification carry the newest tenant and notification id.
            PendingIntent approvePendingIntent = PendingIntent.getBroadcast(MyFireBaseMessagingService.this, 1, approveIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent denyPendingIntent = PendingIntent.getBroadcast(MyFireBaseMessagingService.this, 2, denyIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            Resources res = getResources();
            builder.addAction(R.drawable.ic_launcher_tick, res.getString(R.string.approve),
                    approvePendingIntent);
            builder.addAction(R.drawable.ic_launcher_block, res.getString(R.string.deny),
                    denyPendingIntent);
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(MyFireBaseMessagingService.this);
        // Without POST_NOTIFICATIONS permission nothing is shown and the counter stays, but the
        // session id is still stored and the broadcast still sent.
        if (ContextCompat.checkSelfPermission(MyFireBaseMessagingService.this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {

            int notificationId = notificationCounter;
            Notification notification = builder.build();
            notificationManager.notify(notificationId, notification);

            // Increment the notification counter for the next notification
            notificationCounter++;
        }

        SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        prefsEditor.putString("approveDenySessionid", sessionid);
        prefsEditor.apply();

        // Send broadcast about the received message
        Intent goIntent = new Intent("FCM");
        goIntent.putExtra("message", "sended");
        sendBroadcast(goIntent);

    }



}
