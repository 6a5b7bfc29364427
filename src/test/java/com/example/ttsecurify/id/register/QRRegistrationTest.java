package com.example.ttsecurify.id.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import app.network.NetworkTask;

import appserver.AppServer;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ttsecurify.lock.R;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.StandIn;

/** QR registration: a code scanned in QRRegistration, through the scanner and its decoder. */
@RunWith(RobolectricTestRunner.class)
public class QRRegistrationTest {
    private Context app;
    private AppServer server;
    private QRRegistration screen;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandIn.start(app);
        // The colour is stored server-side for "acme" so that the first test can see it copied
        // into the preferences.
        server.state().setWhiteLabel("acme", "AndroidNavbarColor", "#0b6e4f");
        // The permission is granted before the activity is built, so the screen starts with camera
        // access.
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.CAMERA);
        screen = Robolectric.buildActivity(QRRegistration.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Shows the camera a QR code holding this text. */
    private void scan(String text) throws Exception {
        // The 300×300 size is used again for the pixel array, the bitmap and the row stride below.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        int[] pixels = new int[300 * 300];
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // Pixels are stored row by row, while BitMatrix.get takes the column first. For
                // example, x=5, y=2 lands at index 2·300+5 = 605.
                pixels[y * 300 + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap frame = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // The stride of 300 is one full row, so each row of the array fills one row of the bitmap.
        frame.setPixels(pixels, 0, 300, 0, 0, 300, 300);
        // The test requires the scanner to report true for a frame that holds a code.
        assertTrue(screen.codeScanner.onPreviewFrame(frame));
    }

    /**
     * expiresAt is inserted into the JSON unchanged, so a value such as "soon" yields a code with
     * an unreadable expiry.
     */
    private static String qr(String expiresAt) {
        return "{\"OnPremCode\":\"acme\",\"Email\":\"ada@example.com\",\"Name\":\"Ada\",\"Surname\":\"Lovelace\",\"ExpiresAt\":\"" + expiresAt + "\"}";
    }

    private AlertDialog dialogSaying(String text) throws Exception {
        // The condition is checked again on each poll, because the latest dialog can be replaced
        // while the test waits. The wait ends only once the showing dialog carries exactly this
        // message.
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && text.equals(((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void scannedCodeSetsUpTheServerAndOpensVerification() throws Exception {
        scan(qr("2099-12-31T00:00:00"));
        // Firebase is not set up here: the app warns and goes on without a token
        dialogSaying(app.getString(R.string.fcmFailedToken)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The confirmation text is built from the scanned JSON and shows only the date part of
        // "2099-12-31T00:00:00".
        AlertDialog confirm = dialogSaying("Name: Ada\nSurname: Lovelace\nEmail: ada@example.com\nExpiration Date: 2099-12-31");
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the main looper's queued work lets the start of the next activity be recorded.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(EmailVerification.class.getName(), next.getComponent().getClassName());
        assertEquals("ada@example.com", next.getStringExtra("email"));
        assertEquals("Ada", next.getStringExtra("name"));
        assertEquals("Lovelace", next.getStringExtra("surname"));
        SharedPreferences prefs = app.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        assertEquals("acme", prefs.getString("OnPremCode", ""));
        assertEquals(server.url(), prefs.getString("dynamic_url", ""));
        assertEquals("#0b6e4f", prefs.getString("AndroidNavbarColor", ""));
        // A mailed code shows that confirming the dialog also made the server send the
        // verification mail.
        assertTrue(server.state().emailCode("ada@example.com") != null);
    }

    @Test
    public void expiredCodeIsRefused() throws Exception {
        // No code is mailed for an expired QR code.
        scan(qr("2020-01-01T00:00:00"));
        dialogSaying(app.getString(R.string.qr_Date_Invalid)).dismiss();
        assertEquals(null, server.state().emailCode("ada@example.com"));

        // also one that expired yesterday
        screen = Robolectric.buildActivity(QRRegistration.class).setup().get();
        // Yesterday at midnight is also refused, so the expiry is checked against today's date and
        // not only against dates long past.
        scan(qr(LocalDate.now().minusDays(1) + "T00:00:00"));
        dialogSaying(app.getString(R.string.qr_Date_Invalid));
        assertEquals(null, server.state().emailCode("ada@example.com"));
    }

    @Test
    public void codeWithAnUnreadableExpiryOrWithoutItsEmailIsRefused() throws Exception {
        // An expiry that cannot be read gets the same dialog as one that has passed.
        scan(qr("soon"));
        dialogSaying(app.getString(R.string.qr_Date_Invalid));

        screen = Robolectric.buildActivity(QRRegistration.class).setup().get();
        // This payload has no Email key. It is refused with the JSON-format toast and the screen
        // goes back to RegisterUser.
        scan("{\"OnPremCode\":\"acme\",\"Name\":\"Ada\",\"Surname\":\"Lovelace\",\"ExpiresAt\":\"2099-12-31T00:00:00\"}");
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.qr_json_format), ShadowToast.getTextOfLatestToast());
        assertEquals(RegisterUser.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void textThatIsNotJsonIsRefused() throws Exception {
        scan("not a registration code");
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.qr_json_format), ShadowToast.getTextOfLatestToast());
        assertEquals(RegisterUser.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutTheCertificateFileTheServerSetupFailsAndCloses() throws Exception {
        // With the sslcert file deleted from app storage, the screen finishes without making a
        // single get_host call.
        app.deleteFile("sslcert");
        scan(qr("2099-12-31T00:00:00"));
        StandIn.waitFor(() -> screen.isFinishing());
        assertEquals(0, server.calls("get_host"));
    }

    @Test
    public void aTaskGivenOneUrlStringSendsIt() throws Exception {
        // The screen fills both constructor arguments. requestBody is set before execute, which is
        // given one URL string, and the server must count exactly one check_url call.
        NetworkTask task = new NetworkTask(screen, screen);
        task.requestBody = new JSONObject().put("url_code", "acme");
        task.execute(server.url() + "/register/api/check_url");
        StandIn.waitFor(() -> server.calls("check_url") == 1);
    }
}
