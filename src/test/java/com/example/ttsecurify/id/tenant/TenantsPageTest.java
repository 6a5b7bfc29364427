/*
 * Robolectric tests for TenantsPage and the screens it opens, each against a fresh AppServer from
 * StandIn.start. Before a page is built, the server's ServerState is seeded with tenants,
 * notifications, policies and OTP settings. setUp stores a signed-in user in the "PREFS"
 * preferences and sets both static server-active flags to true. Most tests build the page through
 * start(), then inspect table rows, click them, and check the next started intent, the dialogs or
 * toasts shown, and how often each server endpoint was called. Pairing failNext with calls()
 * checks that a single failed request is sent exactly once more.
 */
package com.example.ttsecurify.id.tenant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import appserver.AppServer;
import appserver.ServerState;

import com.example.ttsecurify.id.confirmation.ConfirmationPage;
import com.example.ttsecurify.id.confirmation.FingerprintConfirm;
import com.example.ttsecurify.id.info.AboutUs;
import com.example.ttsecurify.id.otp.PhyOTP;
import com.example.ttsecurify.id.otp.QRReader;
import com.example.ttsecurify.id.otp.TOTPPage;
import com.example.ttsecurify.id.services.MyFireBaseMessagingServiceTest;
import com.example.ttsecurify.id.settings.SettingsPage;
import com.ttsecurify.lock.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import testsupport.StandIn;

/** The tenant list of a registered user, run against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TenantsPageTest {
    private static final String EMAIL = "ada@example.org";
    private Application app;
    private AppServer server;
    /**
     * Server-side data handle: tests seed it before building a page and query it afterwards to see
     * what the app changed.
     */
    private ServerState state;
    /**
     * The same "PREFS" file the app reads; tests write the user, pins, server addresses and
     * certificate timing into it directly.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandIn.start(app);
        state = server.state();
        prefs = app.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        prefs.edit().putString("Person", EMAIL).putString("device_credential_token", state.addUser(EMAIL))
                .putString("name", "Ada").putString("surname", "Lovelace").putString("privacy", "True").commit();
        // The failover tests change these static flags, and building a new activity does not reset
        // them, so they are set here before every test.
        TenantsPage.primaryServerActive = true;
        TenantsPage.secondaryServerActive = true;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A hidden progress bar marks the end of the load, whether from the server or from the saved
     * list. Tests that read rows right after start rely on this; the failover tests build the page
     * themselves and wait on the row count instead.
     */
    private TenantsPage start(Intent intent) throws Exception {
        TenantsPage page = Robolectric.buildActivity(TenantsPage.class, intent).setup().get();
        StandIn.waitFor(() -> page.progressBar.getVisibility() == View.GONE);
        return page;
    }

    private TenantsPage start() throws Exception {
        return start(new Intent(app, TenantsPage.class));
    }

    private static TableLayout table(TenantsPage page) {
        return page.findViewById(R.id.notificationsTable);
    }

    private static View row(TenantsPage page, int i) {
        return table(page).getChildAt(i);
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tenantname_text)).getText().toString();
    }

    /**
     * Clicks the given button of the newest dialog, then idles the main looper so work posted by
     * the click, such as a follow-up dialog, has run. It returns the clicked dialog so its message
     * can still be read.
     */
    private static AlertDialog confirmLatest(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * getNextStartedActivity consumes the intent, so a later call returns the next one or null;
     * several tests use this to prove that only one screen was opened.
     */
    private Intent next(TenantsPage page) {
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void listsTenantsPinnedFirstAndShowsTheSavedListOffline() throws Exception {
        String bank = state.addTenant(EMAIL, "Acme Bank", false);
        String mail = state.addTenant(EMAIL, "Own Mail", true);
        state.addNotification(EMAIL, bank, state.userId(EMAIL, bank), "Sign in", "confirmation");
        // The pin key is tenant id plus user id plus "is_pinned". Pinning Own Mail here puts it in
        // the first row even though it was added second.
        prefs.edit().putBoolean(mail + state.userId(EMAIL, mail) + "is_pinned", true).commit();

        TenantsPage page = start();
        // Only Acme Bank has a pending notification, so only its row shows the notif_come marker.
        assertEquals(2, table(page).getChildCount());
        assertEquals("Own Mail", name(row(page, 0)));
        assertEquals(state.userId(EMAIL, mail), ((TextView) row(page, 0).findViewById(R.id.userIDTV)).getText().toString());
        assertEquals(View.VISIBLE, row(page, 0).findViewById(R.id.userIDTV).getVisibility());
        assertEquals(View.GONE, row(page, 0).findViewById(R.id.notif_come).getVisibility());
        assertEquals("Acme Bank", name(row(page, 1)));
        assertEquals(View.VISIBLE, row(page, 1).findViewById(R.id.notif_come).getVisibility());

        // A null active network makes the device look offline; the second page must still show
        // both rows in the same order, taken from what the first load saved.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        TenantsPage offline = start();
        assertEquals(2, table(offline).getChildCount());
        assertEquals("Own Mail", name(row(offline, 0)));
        assertEquals("Acme Bank", name(row(offline, 1)));
    }

    @Test
    public void theRequestLogIsKeptInTheAppsOwnFiles() throws Exception {
        state.addTenant(EMAIL, "Acme Bank", false);
        // The first page creates the log file; the second page's start then sends requests that
        // are expected to be written into it.
        start().eventLogger.createLogFile();
        start();
        // ApiClient's replies (get_new_cert) are logged by ScopedLogger from API 30 on, to the same file
        File file = new File(app.getFilesDir(), "Acme Kimlik Doğrulama Logs.txt");
        // The get_new_cert entry arrives asynchronously and is polled for; after that, the
        // check_totp request URL on the same server must also be in the file.
        StandIn.waitFor(() -> read(file).contains("/register/api/get_new_cert"));
        String log = read(file);
        assertTrue(log, log.contains("Url: " + server.url() + "/register/api/check_totp"));
    }

    /**
     * Wraps IOException in AssertionError, so callers, including the waitFor lambda, need no
     * checked-exception handling.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void failsOverFromTheFirstServerToTheSecond() throws Exception {
        state.addTenant(EMAIL, "Acme Bank", false);
        int deadPort;
        // Binding port 0 lets the OS choose a free port, and closing the socket leaves nothing
        // listening there, so any connection to deadPort fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        String s1 = server.hostname() + ":" + deadPort;
        String s2 = server.hostname() + ":" + server.port();
        // s1/h1/c1 and s2/h2/c2 are the two servers' addresses, host names and certificates.
        // dynamic_url starts on the dead s1, so the page can only load by switching to s2.
        prefs.edit().putString("s1", s1).putString("h1", server.hostname()).putString("c1", server.certificatePem())
                .putString("s2", s2).putString("h2", server.hostname()).putString("c2", server.certificatePem())
                .putString("dynamic_url", "https://" + s1).commit();

        TenantsPage page = Robolectric.buildActivity(TenantsPage.class, new Intent(app, TenantsPage.class)).setup().get();
        StandIn.waitFor(() -> table(page).getChildCount() == 1);
        assertEquals("Acme Bank", name(row(page, 0)));
        // A successful failover is seen as dynamic_url pointing at s2 and primaryServerActive
        // cleared.
        assertEquals("https://" + s2, prefs.getString("dynamic_url", ""));
        assertFalse(TenantsPage.primaryServerActive);
    }

    @Test
    public void aFailedSecondServerFailsOverToTheFirst() throws Exception {
        state.addTenant(EMAIL, "Acme Bank", false);
        int deadPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        String s1 = server.hostname() + ":" + server.port();
        String s2 = server.hostname() + ":" + deadPort;
        prefs.edit().putString("s1", s1).putString("h1", server.hostname()).putString("c1", server.certificatePem())
                .putString("s2", s2).putString("h2", server.hostname()).putString("c2", server.certificatePem())
                .putString("dynamic_url", "https://" + s2).commit();

        TenantsPage page = Robolectric.buildActivity(TenantsPage.class, new Intent(app, TenantsPage.class)).setup().get();
        // In this reverse case the wait also requires two check_totp calls on the live server
        // before the stored URL and the flag are checked.
        StandIn.waitFor(() -> table(page).getChildCount() == 1 && server.calls("check_totp") == 2);
        assertEquals("https://" + s1, prefs.getString("dynamic_url", ""));
        assertTrue(TenantsPage.primaryServerActive);
    }

    @Test
    public void namesWithExtraSpacesShowAndNamelessEntriesAreDropped() throws Exception {
        // A tenant without a name yields no row. After the second tenant is added, the count of 1
        // shows the nameless entry is still dropped.
        state.addTenant(EMAIL, null, false);
        assertEquals(0, table(start()).getChildCount());

        state.addTenant(EMAIL, " Acme  Bank", false);
        TenantsPage page = start();
        assertEquals(1, table(page).getChildCount());
        // Leading and doubled spaces don't spoil the avatar: " Acme  Bank" is expected to give the
        // initials "AB".
        assertEquals("AB", ((TextView) row(page, 0).findViewById(R.id.tenant_avatar_title)).getText().toString());
    }

    @Test
    public void theServerCheckLogsNoServerAddress() throws Exception {
        String s1 = server.hostname() + ":" + server.port();
        prefs.edit().putString("s1", s1).commit();
        TenantsPage page = start();
        // Calls the dispatcher directly with a one-element array. Exactly one entry is expected
        // under the tag "stst check_otpa", and it must not contain the s1 address stored just
        // before.
        new app.notification.CallbackDispatcher(page, prefs, 0).onResponse(new JSONArray().put(1));
        assertEquals(1, ShadowLog.getLogsForTag("stst check_otpa").size());
        assertFalse(ShadowLog.getLogsForTag("stst check_otpa").get(0).msg.contains(s1));
    }

    @Test
    public void pinMovesARowToTheTopAndUnpinMovesItBack() throws Exception {
        state.addTenant(EMAIL, "Acme Bank", false);
        state.addTenant(EMAIL, "Own Mail", true);
        TenantsPage page = start();
        // Own Mail was added second and is not pinned, so it starts in row 1.
        assertEquals("Own Mail", name(row(page, 1)));

        // The arrow opens a dialog with the pin message; confirming rebuilds the table. The test
        // waits for both two rows and a hidden progress bar before checking that Own Mail is
        // first.
        row(page, 1).findViewById(R.id.tenant_arrow).performClick();
        assertEquals(app.getString(R.string.pin), message(confirmLatest(AlertDialog.BUTTON_POSITIVE)));
        StandIn.waitFor(() -> table(page).getChildCount() == 2 && page.progressBar.getVisibility() == View.GONE);
        assertEquals("Own Mail", name(row(page, 0)));

        // A new page shows that the pin was saved: Own Mail is still first and its unchain view is
        // visible. Unpinning returns Acme Bank to the top.
        TenantsPage reloaded = start();
        View pinned = row(reloaded, 0);
        assertEquals("Own Mail", name(pinned));
        assertEquals(View.VISIBLE, pinned.findViewById(R.id.unchain).getVisibility());
        pinned.findViewById(R.id.unchain).performClick();
        assertEquals(app.getString(R.string.unpin), message(confirmLatest(AlertDialog.BUTTON_POSITIVE)));
        StandIn.waitFor(() -> table(reloaded).getChildCount() == 2 && reloaded.progressBar.getVisibility() == View.GONE);
        assertEquals("Acme Bank", name(row(reloaded, 0)));
    }

    @Test
    public void deleteRemovesTheTenantAndRenameShowsTheNewName() throws Exception {
        state.addTenant(EMAIL, "Acme Bank", false);
        state.addTenant(EMAIL, "Old Name", false);
        state.addTenant(EMAIL, "Kept Name", false);
        TenantsPage page = start();

        // The long press opens a first dialog whose positive button leads to a second one. The
        // second dialog's message, strong_delete with HTML tags stripped by the regex, is checked,
        // and confirming it deletes the tenant.
        row(page, 0).performLongClick();
        confirmLatest(AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.strong_delete).replaceAll("<[^>]*>", ""),
                message(confirmLatest(AlertDialog.BUTTON_POSITIVE)));
        // The deletion is complete once the server holds two tenants; the reloaded page is built
        // from the intent the old page started.
        StandIn.waitFor(() -> state.tenants(EMAIL).length() == 2);
        TenantsPage reloaded = start(next(page));
        assertEquals(2, table(reloaded).getChildCount());
        assertEquals("Old Name", name(row(reloaded, 0)));

        row(reloaded, 0).performLongClick();
        // The negative button of the same long-press dialog leads to the rename screen instead.
        confirmLatest(AlertDialog.BUTTON_NEGATIVE);
        Intent edit = next(reloaded);
        assertEquals(EditTenantName.class.getName(), edit.getComponent().getClassName());
        EditTenantName editor = Robolectric.buildActivity(EditTenantName.class, edit).setup().get();
        // a blank name is refused: the screen says so and the tenant keeps its name
        editor.tenantNameField.setText(" ");
        // Clicking relativeLayout submits the name. A single space is expected to raise the
        // email_error toast and leave the server name unchanged.
        editor.findViewById(R.id.relativeLayout).performClick();
        StandIn.waitFor(() -> app.getString(R.string.email_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Old Name", state.tenants(EMAIL).getJSONObject(0).getString("tenant"));
        editor.tenantNameField.setText("New Name");
        editor.findViewById(R.id.relativeLayout).performClick();
        // Either a started activity or a finishing editor counts as a completed save.
        StandIn.waitFor(() -> shadowOf(editor).getNextStartedActivity() != null || editor.isFinishing());
        TenantsPage renamed = start();
        assertEquals("New Name", name(row(renamed, 0)));
        // tenants are named by user id: the other one keeps its name
        assertEquals("Kept Name", name(row(renamed, 1)));
    }

    @Test
    public void aFailedRenameIsSentOnceMore() throws Exception {
        String bank = state.addTenant(EMAIL, "Old Name", false);
        // Only the first rename request fails; two calls and the new name on the server show it
        // was sent exactly once more.
        server.failNext("update_real_tenantname", 1);
        Intent edit = new Intent(app, EditTenantName.class).putExtra("userid", state.userId(EMAIL, bank));
        EditTenantName editor = Robolectric.buildActivity(EditTenantName.class, edit).setup().get();
        editor.tenantNameField.setText("New Name");
        editor.findViewById(R.id.relativeLayout).performClick();
        StandIn.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        StandIn.settle();

        assertEquals(2, server.calls("update_real_tenantname"));
        assertEquals("New Name", state.tenants(EMAIL).getJSONObject(0).getString("tenant"));
    }

    @Test
    public void aFailedPolicyCheckIsReported() throws Exception {
        String mail = state.addTenant(EMAIL, "Own Mail", true);
        // Here a failed check_tenant_policy gets only one call: the expected result is the
        // policy_false toast and no screen opened.
        state.addNotification(EMAIL, mail, state.userId(EMAIL, mail), "Sign in", "fingerprint");
        server.failNext("check_tenant_policy", 1);
        TenantsPage page = start();

        row(page, 0).performClick();
        StandIn.waitFor(() -> server.calls("check_tenant_policy") == 1);
        StandIn.waitFor(() -> app.getString(R.string.policy_false).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, next(page));
    }

    @Test
    public void aHeldPressOpensOnlyItsDialogAndNotTheRow() throws Exception {
        state.addTenant(EMAIL, "Own Mail", true);
        TenantsPage page = start();
        View own = row(page, 0);
        // Builds a held press by hand. After ACTION_DOWN, the looper is advanced by the tap
        // timeout plus the long-press timeout plus 100 ms so the long press fires, and only then
        // is ACTION_UP sent at the same point.
        long down = SystemClock.uptimeMillis();
        own.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        own.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // Only the long-press dialog may appear: no intent is started and the page keeps running.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(null, next(page));
        assertFalse(page.isFinishing());
    }

    @Test
    public void aPushWhileTheListIsShownLoadsItAgain() throws Exception {
        String bank = state.addTenant(EMAIL, "Acme Bank", false);
        TenantsPage page = start();
        assertEquals(View.GONE, row(page, 0).findViewById(R.id.notif_come).getVisibility());

        // The notification is created after the list has loaded and is then delivered as a push
        // with its type, session id and tenant id; the page on screen is expected to reload and
        // show the marker.
        long session = state.addNotification(EMAIL, bank, state.userId(EMAIL, bank), "Sign in", "confirmation");
        MyFireBaseMessagingServiceTest.receive("confirmation", String.valueOf(session), bank);
        StandIn.waitFor(() -> row(page, 0).findViewById(R.id.notif_come).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aNonDeletableTenantOnlyGetsItsInfoDialog() throws Exception {
        String bank = state.addTenant(EMAIL, "Acme Bank", false);
        // With deletion disallowed, the long press shows only the coop_delete dialog, and
        // confirming it leaves the tenant on the server.
        state.setDeletable(EMAIL, bank, false);
        TenantsPage page = start();

        row(page, 0).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.coop_delete), message(dialog));
        confirmLatest(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, state.tenants(EMAIL).length());
    }

    @Test
    public void tapOpensTheOtpScreenAfterThePolicyCheck() throws Exception {
        state.addTenant(EMAIL, "Own Mail", true);
        state.addTenant(EMAIL, "Acme Bank", false);
        TenantsPage page = start();

        row(page, 0).performClick();
        // Own Mail's intent is read right after the click with no wait, while Acme Bank's in row 1
        // must be waited for; both must carry the tenant name in "_tenant_name".
        Intent own = next(page);
        assertEquals(TOTPPage.class.getName(), own.getComponent().getClassName());
        assertEquals("Own Mail", own.getStringExtra("_tenant_name"));

        TenantsPage again = start();
        row(again, 1).performClick();
        StandIn.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        Intent bank = next(again);
        assertEquals(TOTPPage.class.getName(), bank.getComponent().getClassName());
        assertEquals("Acme Bank", bank.getStringExtra("_tenant_name"));
    }

    @Test
    public void aRefusedPolicyKeepsTheOtpClosed() throws Exception {
        String bank = state.addTenant(EMAIL, "Acme Bank", false);
        state.allowOnlyIp(EMAIL, bank, "10.9.9.9");
        TenantsPage page = start();

        row(page, 0).performClick();
        StandIn.waitFor(() -> app.getString(R.string.policy_false).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, next(page));
    }

    @Test
    public void aFailedPolicyRoundIsSentOnceMore() throws Exception {
        state.addTenant(EMAIL, "Acme Bank", false);
        TenantsPage page = start();
        // failNext is set after start, so only the public_ip request of the policy round fails.
        // One policy check and one TOTPPage intent, with nothing after it, are expected.
        server.failNext("public_ip", 1);

        row(page, 0).performClick();
        StandIn.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        StandIn.settle();
        assertEquals(1, server.calls("check_tenant_policy"));
        assertEquals(TOTPPage.class.getName(), next(page).getComponent().getClassName());
        assertEquals(null, next(page));
    }

    @Test
    public void aFailedReportOfTheOpenedCodeIsSentOnceMore() throws Exception {
        state.addTenant(EMAIL, "Acme Bank", false);
        TenantsPage page = start();

        row(page, 0).performClick();
        // the policy round's public_ip has answered; the report's public_ip after it fails once
        for (int i = 0; i < 400 && server.calls("check_tenant_policy") == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        server.failNext("public_ip", 1);
        StandIn.waitFor(() -> server.calls("log_opened_totp_page") > 0);
        StandIn.settle();
        assertEquals(3, server.calls("public_ip"));
        assertEquals(1, server.calls("log_opened_totp_page"));
    }

    @Test
    public void aPendingNotificationOpensItsScreen() throws Exception {
        String bank = state.addTenant(EMAIL, "Acme Bank", false);
        // A pending fingerprint notification makes the row click open FingerprintConfirm with that
        // session id and tenant id instead of the OTP screen.
        long session = state.addNotification(EMAIL, bank, state.userId(EMAIL, bank), "Sign in", "fingerprint");
        TenantsPage page = start();

        row(page, 0).performClick();
        StandIn.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent intent = next(page);
        assertEquals(FingerprintConfirm.class.getName(), intent.getComponent().getClassName());
        assertEquals(session, intent.getLongExtra("sessionid", 0));
        assertEquals(bank, intent.getStringExtra("tenantid_confirm"));
    }

    @Test
    public void aFailedNotificationRequestIsSentOnceMore() throws Exception {
        String bank = state.addTenant(EMAIL, "Acme Bank", false);
        state.addNotification(EMAIL, bank, state.userId(EMAIL, bank), "Sign in", "fingerprint");
        TenantsPage page = start();
        // The notifications endpoint fails once only after the list has loaded; two calls and a
        // single FingerprintConfirm intent are expected.
        server.failNext("notifications", 1);

        row(page, 0).performClick();
        StandIn.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        StandIn.settle();
        assertEquals(2, server.calls("notifications"));
        assertEquals(FingerprintConfirm.class.getName(), next(page).getComponent().getClassName());
        assertEquals(null, next(page));
    }

    @Test
    public void eachTenantsOtpKindAndLifetimeComeFromTheServer() throws Exception {
        String mail = state.addTenant(EMAIL, "Own Mail", true);
        String bank = state.addTenant(EMAIL, "Acme Bank", false);
        // Own Mail gets TOTP with a 60-second lifetime, which must reach TOTPPage as
        // totp_expiration_time. Acme Bank gets HOTP with the flag set, which shows its qr_icon.
        state.setOtp(EMAIL, mail, "TOTP", false, 60);
        state.setOtp(EMAIL, bank, "HOTP", true, 30);
        TenantsPage page = start();
        assertEquals(View.VISIBLE, row(page, 1).findViewById(R.id.qr_icon).getVisibility());

        row(page, 0).performClick();
        Intent own = next(page);
        assertEquals(TOTPPage.class.getName(), own.getComponent().getClassName());
        assertEquals(60, own.getIntExtra("totp_expiration_time", 0));

        // an offline-only tenant goes through the policy round to its offline QR codes
        TenantsPage again = start();
        row(again, 1).performClick();
        StandIn.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(PhyOTP.class.getName(), next(again).getComponent().getClassName());
    }

    @Test
    public void aConfirmationRequestCarriesWhereTheSignInCameFrom() throws Exception {
        String bank = state.addTenant(EMAIL, "Acme Bank", false);
        long session = state.addNotification(EMAIL, bank, state.userId(EMAIL, bank), "Sign in", "confirmation");
        // The session's origin and page details must reach ConfirmationPage as extras. The date
        // must match four-two-two digits and a two-digit hour and minute, for example 2000-01-02
        // 03:04.
        state.setOrigin(session, "10.0.0.7", "Mozilla/5.0", "Firefox", "Linux");
        state.setPage(session, "Sign-in to the intranet", "https://intranet.example/login");
        TenantsPage page = start();

        row(page, 0).performClick();
        StandIn.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent intent = next(page);
        assertEquals(ConfirmationPage.class.getName(), intent.getComponent().getClassName());
        assertEquals("10.0.0.7", intent.getStringExtra("ip"));
        assertEquals("Firefox", intent.getStringExtra("browser"));
        assertEquals("Linux", intent.getStringExtra("platform"));
        assertEquals("Sign-in to the intranet", intent.getStringExtra("long_desc"));
        assertEquals("https://intranet.example/login", intent.getStringExtra("url"));
        assertTrue(intent.getStringExtra("date").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
    }

    @Test
    public void installsAnOfferedCertificateWhenItsTimeComesAndReportsAConfirmedSession() throws Exception {
        state.addTenant(EMAIL, "Acme Bank", false);
        // The certificate is offered for one hour ahead, 3600 seconds in epoch seconds; the first
        // start is expected to store it in new_cert and its time in new_cert_time.
        long later = System.currentTimeMillis() / 1000 + 3600;
        state.offerCertificate(server.certificatePem(), later);
        start();
        StandIn.waitFor(() -> server.certificatePem().equals(prefs.getString("new_cert", "")));
        assertEquals(later, prefs.getLong("new_cert_time", 0));

        // The install time is moved back 7200 seconds, to one hour in the past, and sslcert is
        // overwritten with "old", so a later install is visible. Starting with a sessionid must
        // then replace the file and clear new_cert.
        prefs.edit().putLong("new_cert_time", later - 7200).commit();
        try (FileOutputStream out = app.openFileOutput("sslcert", Context.MODE_PRIVATE)) {
            out.write("old".getBytes(StandardCharsets.US_ASCII));
        }
        // A confirmation for tenant "1" that the server already marks as successful, so the page's
        // session poll finds a confirmed result.
        long session = state.addNotification(EMAIL, "1", EMAIL, "Sign in", "confirmation");
        state.answerNotification(session, "success");
        Intent pushed = new Intent(app, TenantsPage.class).putExtra("sessionid", session);
        TenantsPage page = start(pushed);
        assertEquals(server.certificatePem(), new String(Files.readAllBytes(app.getFileStreamPath("sslcert").toPath()), StandardCharsets.US_ASCII));
        assertEquals("", prefs.getString("new_cert", ""));

        // Calling the page's lifecycle adapter for ON_START runs its ON_START observers directly.
        // The confirmed_auto dialog must appear, and confirming it must start a screen carrying
        // the same session id.
        new TenantsPage_LifecycleAdapter(page).callMethods(page, Lifecycle.Event.ON_START, false, null);
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && app.getString(R.string.confirmed_auto).equals(message(ShadowAlertDialog.getLatestAlertDialog())));
        confirmLatest(AlertDialog.BUTTON_POSITIVE);
        assertEquals(session, next(page).getLongExtra("sessionid", 0));
    }

    @Test
    public void aFailedCertificateOrSessionPollIsSentOnceMore() throws Exception {
        state.addTenant(EMAIL, "Acme Bank", false);
        long session = state.addNotification(EMAIL, "1", EMAIL, "Sign in", "confirmation");
        state.answerNotification(session, "success");
        server.failNext("get_new_cert", 1);
        // Each of the two requests fails once. The page is built with the session id so both are
        // made, and each endpoint must end with exactly two calls.
        server.failNext("notificationGetBySessionid", 1);
        TenantsPage page = start(new Intent(app, TenantsPage.class).putExtra("sessionid", session));
        StandIn.waitFor(() -> server.calls("get_new_cert") == 2);

        new TenantsPage_LifecycleAdapter(page).callMethods(page, Lifecycle.Event.ON_START, false, null);
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && app.getString(R.string.confirmed_auto).equals(message(ShadowAlertDialog.getLatestAlertDialog())));
        StandIn.settle();
        assertEquals(2, server.calls("get_new_cert"));
        assertEquals(2, server.calls("notificationGetBySessionid"));
    }

    @Test
    public void menuAndButtonsReachTheirScreens() throws Exception {
        state.addTenant(EMAIL, "Acme Bank", false);
        TenantsPage page = start();
        ListView nav = page.findViewById(R.id.tenants_nav_list);

        // Menu positions 1 and 2 must open AboutUs and SettingsPage; the connect button must open
        // AddTenant.
        nav.performItemClick(null, 1, 1);
        assertEquals(AboutUs.class.getName(), next(page).getComponent().getClassName());
        nav.performItemClick(null, 2, 2);
        assertEquals(SettingsPage.class.getName(), next(page).getComponent().getClassName());

        page.connectButton.performClick();
        Intent add = next(page);
        assertEquals(AddTenant.class.getName(), add.getComponent().getClassName());

        // With the camera permission granted, the QR button opens QRReader directly.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        page.qrButton.performClick();
        assertEquals(QRReader.class.getName(), next(page).getComponent().getClassName());
    }

    @Test
    public void theCameraIsAskedForAgainAfterARefusal() throws Exception {
        TenantsPage page = start();
        // Without the grant and with the rationale flag set, the QR button must request CAMERA
        // instead of opening the reader.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        page.qrButton.performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
    }
}
