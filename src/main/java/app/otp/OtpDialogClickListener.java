/*
 * Handles a button on either of two dialogs. Kind 0 asks the server to delete the notification for
 * the current session. It builds a TLS setup that trusts one pinned certificate, installs it as
 * the process-wide HttpsURLConnection default, and sends a Volley GET whose listeners receive the
 * dialog and the view. Any other kind dismisses the stored dialog and resets the registration
 * information.
 */
package app.otp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import com.example.ttsecurify.id.otp.OnlineOTP;
import com.example.ttsecurify.id.otp.OnlineOTPErrorListener;
import com.example.ttsecurify.id.otp.OnlineOTPSuccessListener;
import com.example.ttsecurify.id.register.QRRegistration;
import com.ttsecurify.lock.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import app.register.callbacks.InvalidDateDialogTask;

/**
 * One click listener shared by two dialogs. kind picks the action, and host and argument hold
 * kind-specific objects that onClick casts back, so each caller must pass the types its kind
 * expects.
 */
public final class OtpDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * 0 selects the notification delete, and any other value selects the registration reset.
     */
    public final int kind;
    public final AlertDialog dialog;
    /**
     * A View for kind 0, handed to the error listener. A Context for other kinds, handed to
     * resetInformation.
     */
    public final Object argument;
    /**
     * An OnlineOTP for kind 0 and an InvalidDateDialogTask otherwise. onClick casts it without
     * checking.
     */
    public final Object host;

    /**
     * Arguments come in a different order than the fields: host first, then the dialog, the view
     * or context (argument), and the kind.
     */
    public OtpDialogClickListener(Object host, AlertDialog dialog, Object argument, int kind) {
        this.kind = kind;
        this.host = host;
        this.dialog = dialog;
        this.argument = argument;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                OnlineOTP onlineOTP = (OnlineOTP) this.host;
                AlertDialog alertDialog = this.dialog;
                View view = (View) this.argument;
                // dynamicUrl and sessionId are read when the button is clicked, not when the
                // listener is built.
                String url = onlineOTP.dynamicUrl + "/register/api/notificationDeleteBySessionid/" + onlineOTP.sessionId;
                // Stays null if any step below throws, because each failure is only logged.
                SSLSocketFactory socketFactory = null;
                try {
                    // Trust only the pinned server certificate: bundled for the default server, downloaded otherwise
                    CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                    // For a server other than the built-in address, a missing sslcert file ends in
                    // the FileNotFoundException branch.
                    InputStream certificateInput = onlineOTP.dynamicUrl.equals("https://otp-server.example") ? onlineOTP.getResources().openRawResource(R.raw.srv) : onlineOTP.openFileInput("sslcert");
                    Certificate certificate;
                    try {
                        certificate = certificateFactory.generateCertificate(certificateInput);
                        Log.e("CERT", "ca=" + ((X509Certificate) certificate).getSubjectDN());
                    } finally {
                        // The stream is closed even when parsing the certificate fails.
                        certificateInput.close();
                    }
                    KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                    // The key store is empty and loaded with no stream, so its single "ca" entry
                    // is the only anchor the trust manager accepts.
                    keyStore.load(null, null);
                    keyStore.setCertificateEntry("ca", certificate);
                    TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    trustManagerFactory.init(keyStore);
                    // Both defaults apply to every later HttpsURLConnection in the process, not
                    // just this request. The verifier compares hosts against onlineOTP's
                    // dynamicHostname.
                    HttpsURLConnection.setDefaultHostnameVerifier(new OtpHostnameVerifier(onlineOTP));
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
                    HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
                    // The same factory is also handed directly to HurlStack for this request's
                    // connections.
                    socketFactory = sslContext.getSocketFactory();
                } catch (CertificateException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (KeyStoreException e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
                // A new request queue is created on each click, and the response goes to
                // OnlineOTPSuccessListener or OnlineOTPErrorListener.
                Volley.newRequestQueue(onlineOTP, new HurlStack(null, socketFactory)).add(new JsonObjectRequest(Request.Method.GET, url, null, new OnlineOTPSuccessListener(onlineOTP, alertDialog), new OnlineOTPErrorListener(onlineOTP, view)));
                return;
            default:
                InvalidDateDialogTask invalidDateDialogTask = (InvalidDateDialogTask) this.host;
                Context context = (Context) this.argument;
                // Dismisses the dialog stored at construction, not the dialogInterface passed to
                // onClick.
                dialog.dismiss();
                QRRegistration qrRegistration = invalidDateDialogTask.registration;
                qrRegistration.resetInformation(context);
                return;
        }
    }
}
