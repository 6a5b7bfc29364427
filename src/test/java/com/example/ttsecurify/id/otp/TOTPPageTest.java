package com.example.ttsecurify.id.otp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.crypto.WhiteBoxCrypto;
import app.security.SecretConverter;

import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;
import java.util.function.LongFunction;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testsupport.StandIn;
import totp.TotpAlgorithm;

/** The code page of a tenant whose secret was stored at registration; codes follow the real clock. */
@RunWith(RobolectricTestRunner.class)
public class TOTPPageTest {
    /** RFC 6238 appendix B: the SHA-1 seed "12345678901234567890" in Base32. */
    private static final String RFC_SECRET = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";
    private static final byte[] RFC_SEED = "12345678901234567890".getBytes(StandardCharsets.US_ASCII);

    private Context context;
    private ActivityController<TOTPPage> controller;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (controller != null && !controller.get().isFinishing()) {
            controller.get().backButtonClicked(null);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    /** As registration stores a secret: the white-box table, then Base64 of the white-box cipher text. */
    public static void storeWhiteBox(Context context, String file, String plain) throws Exception {
        WhiteBoxCrypto box = new WhiteBoxCrypto(2);
        String table = whiteBoxTable(context);
        String hex = box.toHex(plain.getBytes(StandardCharsets.UTF_8));
        String cipher = box.whiteBox.encrypt_message(table, 8, hex, hex.length(), 0).split("---")[1];
        write(context, file, Base64.getEncoder().encodeToString(box.fromHex(cipher)));
    }

    /** The white-box table registration (EmailVerification) leaves on the device. */
    static String whiteBoxTable(Context context) {
        String table = context.getFilesDir() + "whitebox_table";
        if (!new java.io.File(table).exists()) {
            new WhiteBoxCrypto(2).whiteBox.generate_table(table, 8, 0, 0);
        }
        return table;
    }

    static void write(Context context, String file, String text) throws Exception {
        try (OutputStream out = context.openFileOutput(file, Context.MODE_PRIVATE)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private TOTPPage open(String tenantId, String userId, String other, String clipboard, int period) {
        Intent intent = new Intent(context, TOTPPage.class)
                .putExtra("tenantid", tenantId).putExtra("userid", userId)
                .putExtra("_tenant_name", "Acme").putExtra("_other_tenant", other)
                .putExtra("is_clipboard_enabled", clipboard).putExtra("totp_expiration_time", period);
        controller = Robolectric.buildActivity(TOTPPage.class, intent).setup();
        return controller.get();
    }

    public static long window(int period) {
        return System.currentTimeMillis() / 1000 / period;
    }

    /** The code shown once the page has drawn it, which must be the code of a window from "from" to now. */
    public static String shownCode(TOTPPage page, long from, int period, LongFunction<String> codeOf) throws Exception {
        TextView otp = page.findViewById(R.id.hashfile);
        StandIn.waitFor(() -> otp.getText().length() > 0);
        String shown = otp.getText().toString();
        Set<String> expected = new HashSet<>();
        for (long w = from, to = window(period); w <= to; w++) {
            expected.add(codeOf.apply(w));
        }
        assertTrue(shown + " not in " + expected, expected.contains(shown));
        return shown;
    }

    @Test
    public void anotherIssuersWhiteBoxSecretShowsItsRfc6238CodeRenewsItEachPeriodAndCopiesIt() throws Exception {
        context.getSharedPreferences("PREFS", 0).edit().putBoolean("u1is_whitebox", true).commit();
        storeWhiteBox(context, "u1t7Otp.txt", new SecretConverter().convert(RFC_SECRET));
        LongFunction<String> rfc = w -> TotpAlgorithm.hotp(RFC_SEED, w, 6, "HmacSHA1");

        long start = window(2);
        TOTPPage page = open("t7", "u1", "True", "True", 2);
        String first = shownCode(page, start, 2, rfc);
        String remaining = ((TextView) page.findViewById(R.id.remaining)).getText().toString();
        assertTrue(remaining, remaining.equals(context.getString(R.string.remaing_text) + " 0 " + context.getString(R.string.remeaning_sec))
                || remaining.equals(context.getString(R.string.remaing_text) + " 1 " + context.getString(R.string.remeaning_sec)));

        // The period comes from totp_expiration_time: two seconds here, so the code renews within a few.
        TextView otp = page.findViewById(R.id.hashfile);
        StandIn.waitFor(() -> !otp.getText().toString().equals(first));
        shownCode(page, start + 1, 2, rfc);

        View copy = page.findViewById(R.id.copy_otp);
        assertEquals(View.VISIBLE, copy.getVisibility());
        copy.performClick();
        assertEquals(otp.getText().toString(), context.getSystemService(ClipboardManager.class).getText().toString());
        assertEquals(context.getString(R.string.clipboard), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownTenantsCodeIsOtpGeneratorsHashOfTheRegistrationSecret() throws Exception {
        storeWhiteBox(context, "tkp_key.txt", "5f3a9c");

        long start = window(30);
        TOTPPage page = open("42", "ann@example.org", "False", "True", 30);
        shownCode(page, start, 30, w -> accountCode("42", "5f3a9c", w));
    }

    @Test
    public void aTickThatMissesTheWindowsFirstSecondStillRenewsTheCode() throws Exception {
        storeWhiteBox(context, "tkp_key.txt", "5f3a9c");
        TOTPPage page = open("42", "ann@example.org", "False", "True", 30);
        shownCode(page, window(30), 30, w -> accountCode("42", "5f3a9c", w));
        StandIn.waitFor(() -> TOTPPage.remainingTime(page) - 30 >= 1 && TOTPPage.remainingTime(page) - 30 <= 27);

        // the last tick read the previous window's final second and showed its code
        long now = window(30);
        page.refreshTask.remainingTime = 0;
        page.refreshTask.authCode = accountCode("42", "5f3a9c", now - 1);
        page.refreshTask.onProgressUpdate();
        assertEquals(accountCode("42", "5f3a9c", now), ((TextView) page.findViewById(R.id.hashfile)).getText().toString());
    }

    @Test
    public void withoutItsKeyFileThePageReturnsToTheTenantList() {
        whiteBoxTable(context);
        TOTPPage page = open("42", "ann@example.org", "False", "True", 30);
        assertTrue(page.isFinishing());
        assertEquals(TenantsPage.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPageLeftBehindNoLongerFollowsTheApp() throws Exception {
        storeWhiteBox(context, "tkp_key.txt", "5f3a9c");
        int observers = ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).getObserverCount();
        TOTPPage page = open("42", "ann@example.org", "False", "True", 30);
        page.backButtonClicked(null);
        StandIn.waitFor(page::isFinishing);
        controller.pause().stop().destroy();
        assertEquals(observers, ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).getObserverCount());
    }

    /** A corporate tenant's code: the first three bytes, in hex, of HMAC-SHA1 keyed with tenant id and account key over the window. */
    public static String accountCode(String tenantId, String accountKey, long window) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((tenantId + accountKey).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] h = mac.doFinal(String.valueOf(window).getBytes(StandardCharsets.UTF_8));
            return String.format("%02x%02x%02x", h[0], h[1], h[2]);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void plainKeyFileGivesTheCodeAndTheCopyButtonStaysHiddenWhereNotAllowed() throws Exception {
        context.getSharedPreferences("PREFS", 0).edit().putBoolean("u2is_whitebox", false).commit();
        write(context, "u2t8Otp.txt", RFC_SECRET);

        long start = window(30);
        TOTPPage page = open("t8", "u2", "True", "False", 30);
        shownCode(page, start, 30, w -> TotpAlgorithm.hotp(RFC_SEED, w, 6, "HmacSHA1"));
        assertEquals(View.GONE, page.findViewById(R.id.copy_otp).getVisibility());

        page.backButtonClicked(null);
        StandIn.waitFor(page::isFinishing);
        assertEquals(TenantsPage.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
