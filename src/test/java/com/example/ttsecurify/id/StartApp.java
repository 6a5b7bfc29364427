package com.example.ttsecurify.id;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import appserver.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.StandIn;

/**
 * The README's start: runs the server stand-in, launches StartActivity in Robolectric (the app's
 * host here) and prints the screen it shows. Not a test (surefire does not pick it up by itself):
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppServer server = StandIn.start(app);
        try {
            System.out.println("server stand-in: " + server.url());
            StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("activity: " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                System.out.println("opens: " + next.getComponent().getClassName());
            }
            if (ShadowDialog.getLatestDialog() != null) {
                TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
                System.out.println("dialog: " + (message != null ? message.getText() : ""));
            }
        } finally {
            server.stop();
        }
    }
}
