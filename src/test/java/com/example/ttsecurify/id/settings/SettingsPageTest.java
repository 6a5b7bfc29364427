/*
 * Tests of SettingsPage for a registered user, each run on a screen built from PREFS that the test
 * prepares first. They drive switches, spinners, the seek bar, text fields, confirmation dialogs
 * and the saved-locations table, then check PREFS, the server's state and the next started
 * activity. The Online shadow replaces InternetCheckTask's background step so the check reports
 * online, after an optional delay. idle() runs the main-looper work that dialog clicks and spinner
 * changes post, and most of their effects appear only after it.
 */
package com.example.ttsecurify.id.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import appserver.AppServer;

import com.example.ttsecurify.id.login.CreatePassword;
import com.example.ttsecurify.id.login.ForgotPassword;
import com.example.ttsecurify.id.register.RegisterUser;
import com.ttsecurify.lock.R;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mindrot.jbcrypt.BCrypt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import testsupport.StandIn;

/** The settings screen of a registered user, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsPageTest.Online.class)
public class SettingsPageTest {
    /**
     * Used both as Person in PREFS and as the server user, so the server's locations are read
     * under the same key.
     */
    static final String EMAIL = "ada@mail.example";

    /**
     * The device is online: the screen's look-up of google.com succeeds (the sandbox has no DNS),
     * after lookupMillis on a slow network.
     */
    @Implements(SettingsPage.InternetCheckTask.class)
    public static class Online extends ShadowPausedAsyncTask<Void, Void, Boolean> {
        /**
         * Static, so a test can set it without reaching the shadow instance; it is 0 unless a test
         * sets it, and the slow-network test puts it back in a finally block so later tests keep
         * an instant check.
         */
        static long lookupMillis;

        @Implementation
        public Boolean doInBackground(Void... voids) {
            try {
                // Sleeping 0 ms returns at once; the slow-network test sets 3000.
                Thread.sleep(lookupMillis);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the result is still true.
                Thread.currentThread().interrupt();
            }
            return true;
        }
    }

    private Context app;
    private AppServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandIn.start(app);
        prefs = app.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        // A logged-in user with a token from the server; no server code, colours or places are set
        // here.
        prefs.edit().putString("Person", EMAIL).putString("name", "Ada").putString("surname", "Lovelace")
                .putString("device_credential_token", server.state().addUser(EMAIL)).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SettingsPage open() {
        // setup() runs create, start and resume, so the screen has read PREFS by the time it is
        // returned.
        return Robolectric.buildActivity(SettingsPage.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String latestDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void choicesAreStoredAndShownAgainOnReopen() {
        // expire_length is stored as a long; 8 is the value the over-limit dialog is expected to
        // put back later.
        prefs.edit().putString("OnPremCode", "acme").putString("FormTextColor", "#112233")
                .putString("FormTitleColor", "#445566").putLong("expire_length", 8).commit();
        SettingsPage page = open();
        // password and location unlock are off: their rows stay hidden
        assertEquals(View.GONE, page.findViewById(R.id.changePassword).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.loc_lin).getVisibility());
        assertEquals(Color.parseColor("#112233"), ((TextView) page.findViewById(R.id.general_language)).getCurrentTextColor());
        assertEquals(Color.parseColor("#445566"), ((TextView) page.findViewById(R.id.general_text)).getCurrentTextColor());

        ((Spinner) page.findViewById(R.id.general_otp_spinner)).setSelection(1);
        ((Spinner) page.findViewById(R.id.general_language_spinner)).setSelection(1);
        // Spinner selection callbacks are posted, so the PREFS writes and the restart appear only
        // after idling.
        idle();
        assertEquals("hotp", prefs.getString("otp_type", ""));
        assertEquals("tr", prefs.getString("language", ""));
        // Changing the language is expected to restart SettingsPage.
        assertEquals(SettingsPage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        SeekBar missRate = page.findViewById(R.id.sb);
        missRate.setProgress(7);
        // setProgress alone does not invoke onStopTrackingTouch, so the test calls the registered
        // listener itself before reading the shown value.
        shadowOf(missRate).getOnSeekBarChangeListener().onStopTrackingTouch(missRate);
        assertEquals("7", page.missRateValue.getText().toString());

        // More than 24 hours is refused: the dialog puts the value the screen opened with back.
        page.expireInput.setText("30");
        // The refusal appears as soon as the text changes, with no button pressed, and PREFS keeps
        // 8.
        assertEquals(page.getString(R.string.less_24), latestDialogMessage());
        assertEquals(8, prefs.getLong("expire_length", 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("8", page.expireInput.getText().toString());
        // 12 is within the limit and is expected back on reopen.
        page.expireInput.setText("12");

        page.revocEmailInput.setText("not-an-address");
        page.changeClicked(null);
        // A text without a valid address shape is refused with a toast.
        assertEquals(page.getString(R.string.wrong_email), ShadowToast.getTextOfLatestToast());
        page.revocEmailInput.setText("revoke@mail.example");
        page.changeClicked(null);
        idle();

        SettingsPage again = open();
        // The reopened screen applies the stored language to its own configuration.
        assertEquals("tr", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Spinner entries carry two leading spaces.
        assertEquals("  Türkçe", ((Spinner) again.findViewById(R.id.general_language_spinner)).getSelectedItem());
        assertEquals("  HOTP", ((Spinner) again.findViewById(R.id.general_otp_spinner)).getSelectedItem());
        assertEquals(7, ((SeekBar) again.findViewById(R.id.sb)).getProgress());
        assertEquals("7", again.missRateValue.getText().toString());
        assertEquals("12", ((EditText) again.findViewById(R.id.editText3)).getText().toString());
        assertEquals("revoke@mail.example", again.revocEmailInput.getText().toString());
    }

    @Test
    public void passwordOnIsConfirmedThenOpensCreatePasswordAndTurnsFingerprintOff() {
        // Fingerprint starts on, to show that turning the password on switches it off.
        prefs.edit().putBoolean("fp_is_active", true).commit();
        SettingsPage page = open();
        Switch fingerprint = page.findViewById(R.id.fingerprint_switch);
        assertTrue(fingerprint.isChecked());

        ((Switch) page.findViewById(R.id.password_switch)).performClick();
        // Nothing changes until the confirmation dialog is accepted.
        assertEquals(page.getString(R.string.user_password_option_text), latestDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(fingerprint.isChecked());
        assertFalse(prefs.getBoolean("fp_is_active", true));
        assertEquals(CreatePassword.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordOnCanBeDeclined() {
        SettingsPage page = open();
        Switch password = page.findViewById(R.id.password_switch);
        password.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();

        // Declining leaves the switch off, stores nothing and starts no activity.
        assertFalse(password.isChecked());
        assertFalse(prefs.getBoolean("pw_is_active", false));
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void fingerprintOnTurnsThePasswordOffAndOffAgainIsStored() {
        // A password exists and is active, and the user is logged in.
        prefs.edit().putBoolean("user_pw_existed", true).putBoolean("pw_is_active", true).putBoolean("login_status", true).commit();
        SettingsPage page = open();
        Switch password = page.findViewById(R.id.password_switch);
        Switch fingerprint = page.findViewById(R.id.fingerprint_switch);
        assertTrue(password.isChecked());

        fingerprint.performClick();
        idle();
        assertTrue(prefs.getBoolean("fp_is_active", false));
        assertFalse(password.isChecked());
        assertFalse(prefs.getBoolean("pw_is_active", true));
        // Turning fingerprint on also clears login_status.
        assertFalse(prefs.getBoolean("login_status", true));

        fingerprint.performClick();
        idle();
        assertFalse(prefs.getBoolean("fp_is_active", true));
    }

    @Test
    public void behaviouralOnIsRefusedByTheLicenceCheckAndSwitchedBackOff() throws Exception {
        // Set to show that a refused licence check clears it.
        prefs.edit().putBoolean("login_status", true).commit();
        SettingsPage page = open();
        Switch behavioural = page.findViewById(R.id.behavioural_option_switch);

        behavioural.performClick();
        // Before the check, a dialog explains that the internet is needed; the check itself starts
        // only after the positive button.
        assertEquals(page.getString(R.string.bhv_internet), latestDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // invalid_bhv is the server's refusal, after which the switch and the flag must be off.
        StandIn.waitFor(() -> page.getString(R.string.invalid_bhv).equals(latestDialogMessage()));

        assertFalse(behavioural.isChecked());
        assertFalse(prefs.getBoolean("behavioural_is_active", true));
        assertFalse(prefs.getBoolean("login_status", true));
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }

    /** Three places saved on the device and on the server: "Place 0" to "Place 2". */
    private void savePlaces() {
        // Example for i = 1: latitude1 "41.00", longitude1 "21.97", location_value1 "Place 1", and
        // "41.00,21.97" on the server.
        SharedPreferences.Editor editor = prefs.edit().putBoolean("location_is_active", true).putInt("count_locations", 3);
        for (int i = 0; i < 3; i++) {
            editor.putString("latitude" + i, "4" + i + ".00").putString("longitude" + i, "2" + i + ".97")
                    .putString("location_value" + i, "Place " + i);
            server.state().addLocation(EMAIL, "4" + i + ".00,2" + i + ".97");
        }
        editor.commit();
    }

    @Test
    public void deletingASavedLocationMovesTheLaterOnesDownAndRefreshShowsNewOnes() throws Exception {
        savePlaces();
        SettingsPage page = open();
        TableLayout table = page.findViewById(R.id.notificationsTable);
        assertEquals(Arrays.asList("Place 0", "Place 1", "Place 2"), rows(table));

        // Row 1 is "Place 1", the middle one, so deleting it shows that later entries move down.
        table.getChildAt(1).findViewById(R.id.delete_location).performClick();
        assertEquals(page.getString(R.string.delete_loc_text), latestDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> table.getChildCount() == 2);

        assertEquals(Arrays.asList("Place 0", "Place 2"), rows(table));
        assertEquals(Arrays.asList("40.00,20.97", "42.00,22.97"), server.state().locations(EMAIL));
        assertEquals(2, prefs.getInt("count_locations", 0));
        // Index 1 now holds the former index 2, whose latitude was 42.00.
        assertEquals("42.00", prefs.getString("latitude1", ""));

        // A location saved meanwhile (LocationActivity writes index count_locations) shows on refresh.
        prefs.edit().putString("location_value2", "Place 3").putInt("count_locations", 3).commit();
        SwipeRefreshLayout refresh = page.findViewById(R.id.swiperefresh);
        // SwipeRefreshLayout has no public getter for its listener, so it is read from the private
        // field and called directly, just as a pull gesture would call it.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertEquals(Arrays.asList("Place 0", "Place 2", "Place 3"), rows(table));
        // The refresh indicator must be stopped once the table is rebuilt.
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void aFailedDeleteIsSentOnceMoreAndRemovesOnePlace() throws Exception {
        savePlaces();
        // The first delete call fails; two calls and exactly one removed row show a single retry
        // that did not delete twice.
        server.failNext("delete_location", 1);
        SettingsPage page = open();
        TableLayout table = page.findViewById(R.id.notificationsTable);

        table.getChildAt(0).findViewById(R.id.delete_location).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> table.getChildCount() == 2);
        StandIn.settle();
        assertEquals(2, server.calls("delete_location"));
        assertEquals(Arrays.asList("Place 1", "Place 2"), rows(table));
        assertEquals(2, prefs.getInt("count_locations", 0));
    }

    /**
     * Collects each row's location_text in table order.
     */
    private static java.util.List<String> rows(TableLayout table) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            texts.add(((TextView) table.getChildAt(i).findViewById(R.id.location_text)).getText().toString());
        }
        return texts;
    }

    @Test
    public void changeServerOpensDynamicUrlWhoseBackLeadsToRegisterUser() {
        SettingsPage page = open();
        page.changeURLClicked(null);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(DynamicURL.class.getName(), next.getComponent().getClassName());
        // Opening DynamicURL also finishes the settings screen.
        assertTrue(page.isFinishing());

        DynamicURL dynamicUrl = Robolectric.buildActivity(DynamicURL.class, next).setup().get();
        dynamicUrl.backButtonClicked(null);
        assertEquals(RegisterUser.class.getName(), shadowOf(dynamicUrl).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSlowNetworkDoesNotHoldTheChangeServerTap() {
        SettingsPage page = open();
        // Reset in the finally block, because the static value would otherwise slow every later
        // test.
        Online.lookupMillis = 3000;
        long start = System.nanoTime();
        try {
            page.changeURLClicked(null);
        } finally {
            Online.lookupMillis = 0;
        }
        // The tap must return within one second although the lookup takes three, so it does not
        // wait for the background check.
        assertTrue(System.nanoTime() - start < 1_000_000_000L);
        assertEquals(DynamicURL.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changePasswordAsksForTheCurrentOneThenOpensCreatePassword() throws Exception {
        // The current password is stored as a BCrypt hash in usr_password, as ASCII bytes.
        try (OutputStream out = app.openFileOutput("usr_password", Context.MODE_PRIVATE)) {
            out.write(BCrypt.hashpw("Current#1", BCrypt.gensalt()).getBytes(StandardCharsets.US_ASCII));
        }
        SettingsPage page = open();
        page.changePwdClicked(null);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(ForgotPassword.class.getName(), next.getComponent().getClassName());

        ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class, next).setup().get();
        // ForgotPassword opens in a mode that asks for the current password, shown by the
        // current_pwd label.
        assertEquals(forgot.getString(R.string.current_pwd), ((TextView) forgot.findViewById(R.id.textView22)).getText().toString());
        forgot.codeField.setText("Wrong#1");
        forgot.confirmClicked(null);
        // A wrong password shows a toast and starts nothing; the right one opens CreatePassword.
        assertEquals(forgot.getString(R.string.wrong_password2), ShadowToast.getTextOfLatestToast());
        forgot.codeField.setText("Current#1");
        forgot.confirmClicked(null);
        assertEquals(CreatePassword.class.getName(), shadowOf(forgot).getNextStartedActivity().getComponent().getClassName());
    }
}
