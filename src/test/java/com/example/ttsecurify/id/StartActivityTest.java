/*
 * Launches StartActivity against a server started by StandIn and checks which first screen it
 * picks from PREFS. Without Person it shows the no-internet dialog and starts nothing. With Person
 * and active logins it opens LoginScreen and finishes. Each test starts its own server in setUp,
 * and tearDown stops it.
 */
package com.example.ttsecurify.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import appserver.AppServer;

import com.example.ttsecurify.id.login.LoginScreen;
import com.ttsecurify.lock.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.StandIn;

/** The start: the stand-in refuses the licence, so the unlicensed branch picks the first screen. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private Application app;
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandIn.start(app);
    }

    @After
    public void tearDown() {
        // Each test starts its own server, so each must be stopped here.
        server.stop();
    }

    @Test
    public void licenceRefusedWithoutUserShowsTheNoInternetDialogWhoseOkClosesTheApp() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

        // The dialog is the latest one shown during setup; its text is in the android.R.id.message
        // view.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.start_no_internet), message.getText().toString());
        // idle runs anything the click left queued on the main looper before isFinishing is
        // checked.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // OK only closes the app: no next activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void licenceRefusedWithUserOpensTheFirstActiveLogin() {
        // With pw_is_active and fp_is_active both set, LoginScreen is the screen expected.
        app.getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putString("Person", "user@mail.test")
                .putBoolean("pw_is_active", true).putBoolean("fp_is_active", true).commit();

        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

        assertEquals(LoginScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
