package app.otp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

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
 * One click listener shared by two dialogs. kind picks the action, and parentHost and context hold
 * kind-specific objects that onClick casts back, so each caller must pass the types its kind
 * expects.
 */
public final class OtpDialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final AlertDialog aldialog;
    public final Object context;
    public final Object parentHost;

    /**
     * Arguments come in a different order than the fields: obj is the host, obj2 is the view or
     * context, and i is the kind.
     */
    public OtpDialogClickListener(Object obj, AlertDialog alertDialog, Object obj2, int i) {
        this.kind = i;
        this.parentHost = obj;
        this.aldialog = alertDialog;
        this.context = obj2;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            // Kind 0 asks the server to delete notifications for the current session, over TLS
            // that trusts a single certificate.
            case 0:
                OnlineOTP onlineOTP = (OnlineOTP) this.parentHost;
                AlertDialog alertDialog = this.aldialog;
                View view = (View) this.context;
                String str = onlineOTP.dynamicUrl + "/register/api/notificationDeleteBySessionid/" + onlineOTP.sessionId;
                // This stays null if any step of the trust setup throws. The request below is
                // still sent, and it is handed the null factory.
                SSLSocketFactory sSLSocketFactory = null;
                try {
                    // Trust only the pinned server certificate: bundled for the default server, downloaded otherwise
                    CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                    InputStream openRawResource = onlineOTP.dynamicUrl.equals("https://otp-server.example") ? onlineOTP.getResources().openRawResource(R.raw.srv) : onlineOTP.openFileInput("sslcert");
                    Certificate generateCertificate;
                    try {
                        generateCertificate = certificateFactory.generateCertificate(openRawResource);
                        Log.e("CERT", "ca=" + ((X509Certificate) generateCertificate).getSubjectDN());
                    } finally {
                        // The stream is closed even when parsing fails, so the resource or file
                        // handle is released.
                        openRawResource.close();
                    }
                    KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                    // Loading with null creates an empty keystore, so the one certificate added
                    // next is the only trust anchor.
                    keyStore.load(null, null);
                    keyStore.setCertificateEntry("ca", generateCertificate);
                    TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    trustManagerFactory.init(keyStore);
                    // These setters are process-wide. Every later HttpsURLConnection in the app
                    // uses this verifier and socket factory, not just this request.
                    HttpsURLConnection.setDefaultHostnameVerifier(new OtpHostnameVerifier(onlineOTP));
                    SSLContext sSLContext = SSLContext.getInstance("TLS");
                    sSLContext.init(null, trustManagerFactory.getTrustManagers(), null);
                    HttpsURLConnection.setDefaultSSLSocketFactory(sSLContext.getSocketFactory());
                    sSLSocketFactory = sSLContext.getSocketFactory();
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
                // The request is sent whether or not the trust setup succeeded. The success
                // listener receives the dialog and the error listener receives the view.
                Volley.newRequestQueue(onlineOTP, new HurlStack(null, sSLSocketFactory)).add(new JsonObjectRequest(0, str, null, new OnlineOTPSuccessListener(onlineOTP, alertDialog), new OnlineOTPErrorListener(onlineOTP, view)));
                return;
            // Any other kind dismisses the dialog and then resets the registration data for the
            // supplied context.
            default:
                InvalidDateDialogTask invalidDateDialogTask = (InvalidDateDialogTask) this.parentHost;
                AlertDialog dialog = this.aldialog;
                Context context = (Context) this.context;
                dialog.dismiss();
                QRRegistration qrRegistration = invalidDateDialogTask.registration;
                String tag = QRRegistration.TAG;
                qrRegistration.resetInformation(context);
                return;
        }
    }
}
