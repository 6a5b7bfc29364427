/*
 * Sends requestBody as a JSON POST over HTTPS on a background thread, trusting only the
 * certificate saved in the app-private file "sslcert" and a hostname saved in the "PREFS"
 * preferences. The constructor keeps the calling activity and reads preferences, and onPreExecute
 * loads the s1, s2, c1, c2, h1 and h2 values that handleResult uses. doInBackground branches on
 * mode: a 200 reply in modes 2 and 4 to 7 is logged and handed to a handler on the activity's UI
 * thread, and an I/O failure in mode 2 triggers handleResult(true). Callers set mode and
 * requestBody before execute.
 */
package app.network;

import app.util.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.example.ttsecurify.id.StartActivity;
import com.example.ttsecurify.id.register.QRRegistration;

import app.logging.LocalLogger;
import app.logging.ScopedLogger;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

/**
 * Raw AsyncTask, so execute takes plain Objects and doInBackground casts the first to String; as
 * with any AsyncTask an instance can be executed once, so each request needs a new NetworkTask.
 */
public class NetworkTask extends AsyncTask{
    /**
     * Sent as the whole POST body through String.valueOf, which gives its JSON text; if never
     * filled it is an empty object and "{}" is sent.
     */
    public JSONObject requestBody;

    // Request type
    // 1 : initial request
    // 2 : dynamic server change
    // 4 : QR host
    // 5 : QR check url
    // 6 : QR whitelist
    // 7 : QR register
    public int mode;

    /**
     * Private "PREFS" store; the hostname verifier installed by createSocketFactory rereads
     * dynamic_hostname from it on every check, so a value written after construction still applies
     * to later handshakes.
     */
    public SharedPreferences prefs;
    public final Context context;
    /**
     * Read once in the constructor and only logged; later changes to the preferences are not
     * reflected in this field or in savedDynamicUrl.
     */
    public final String savedHostname;
    public final String savedDynamicUrl;
    /**
     * Non-null only when the activity passed in is a StartActivity; handleResult dereferences it,
     * so mode 2 replies need such an activity.
     */
    public StartActivity startActivity;
    /**
     * Empty until onPreExecute fills each from the preference key of the same name; handleResult
     * picks among them.
     */
    public String s1 = "", s2 = "", c1 = "", c2 = "", h1 = "", h2 = "";
    /**
     * Non-null only for a QRRegistration activity; the mode 4 to 7 success branches call it on the
     * UI thread.
     */
    public QRRegistration registration;
    /**
     * The success and HTTP-error paths use localLogger below API level R and scopedLogger from R
     * on; the I/O-failure path uses localLogger at every level.
     */
    public LocalLogger localLogger;
    public ScopedLogger scopedLogger;

    /**
     * Runs reply handlers through runOnUiThread and is finished after an I/O failure in modes 1,
     * 2, 4, 5 and 6.
     */
    public Activity activity;

    /**
     * handleResult and the mode 4 to 7 handlers cast context to StartActivity or QRRegistration,
     * so on those paths context must be that same activity, not for example the application
     * context.
     */
    public NetworkTask(Context context,Activity activity) {
        this.context = context;
        prefs = context.getSharedPreferences("PREFS",Context.MODE_PRIVATE);
        savedHostname = prefs.getString("dynamic_hostname", "");
        Log.e("hahahahh", savedHostname);
        savedDynamicUrl = prefs.getString("dynamic_url", "");
        requestBody = new JSONObject();
        // The reply handlers run on the activity that started this task.
        startActivity = activity instanceof StartActivity ? (StartActivity) activity : null;
        registration = activity instanceof QRRegistration ? (QRRegistration) activity : null;
        // Default mode 1: a 200 reply reaches no handler, and failures are only logged, with the
        // activity finished after an I/O error.
        mode = 1;
        localLogger = new LocalLogger(context);
        scopedLogger = new ScopedLogger();
        this.activity=activity;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so these values are set by the time
        // handleResult reads them after a mode 2 reply or failure.
        s1 = prefs.getString("s1", "");
        s2 = prefs.getString("s2", "");
        prefs.getString("s3", "");
        c1 = prefs.getString("c1", "");
        c2 = prefs.getString("c2", "");
        prefs.getString("c3", "");
        h1 = prefs.getString("h1", "");
        h2 = prefs.getString("h2", "");
        prefs.getString("h3", "");
        Log.e("SOnuc 0", "onPreExecute: " + s1);
    }

    @Override
    public Object doInBackground(Object[] objects) {
        // Only the first argument is used, a String whether execute got a String[] or one String.
        String url = (String) objects[0];
        // Stays null unless a 200 body was read in full, so the I/O-failure log entries carry a
        // null response when the error came earlier.
        String result = null;
        Log.e("SOnuc", "1");
        Log.e("SOnuc", "1 dynamic_url " + savedDynamicUrl);
        AppUtils.logWithTag(new StringBuilder().append("1 dynamic_HOSTNAME "), savedHostname, "SOnuc");
        // The URL must use https: a plain http URL yields a connection that is not an
        // HttpsURLConnection, and the cast throws ClassCastException, which the IOException
        // handler does not catch.
        try {
            // Set up the connection

            HttpsURLConnection conn = (HttpsURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            // Needed before getOutputStream, which otherwise throws ProtocolException instead of
            // opening a request body.
            conn.setDoOutput(true);

            // Also installs process-wide HTTPS defaults; see createSocketFactory. This connection
            // was opened before them, so it takes the hostname check explicitly.
            conn.setSSLSocketFactory(createSocketFactory());
            conn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());

            // Write the request body to the output stream
            OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
            // Without a charset the writer uses the platform default, UTF-8 on Android.
            writer.write(String.valueOf(requestBody));
            writer.flush();
            // Closing finishes the body before getResponseCode sends the request and waits for the
            // reply.
            writer.close();

            // Read the response
            int responseCode = conn.getResponseCode();

            // Only 200 counts as success; any other status, including 201 or 204, takes the error
            // branch and returns "HTTP Request ERROR".
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                // Each line is re-joined with '\n', so a non-empty reply ends in a newline: a
                // one-line body {"ok":1} becomes that text plus a trailing newline.
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine).append('\n');
                }
                in.close();

                result = response.toString();
                // result is assigned more than once and so is not effectively final; this copy is
                // what the lambdas below capture.
                String reply = result;
                Log.e("SOnuc ISTEKKK", "2");
                // Mode 1 and unlisted values have no branch here: the body is only returned to
                // onPostExecute, which ignores it.
                if (mode == 2) {
                    // Dynamic server change response
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // Every success and HTTP-error branch picks its logger the same way: API
                        // level R and newer go through scopedLogger, which also takes the context,
                        // older levels through localLogger.
                        scopedLogger.appendLog("SUCCESS", url, requestBody.toString(), result.toString(), "Request Success", context);
                    } else {
                        localLogger.appendLog("SUCCESS", url.toString(), requestBody.toString(), result.toString(), "Request Success");
                    }
                    // handleResult reads and writes startActivity's fields and calls changeServer,
                    // so it is queued on the UI thread instead of run here.
                    activity.runOnUiThread(() -> handleResult(false));
                } else if (mode == 4) {
                    // Handle qr host response here
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        scopedLogger.appendLog("SUCCESS", url, requestBody.toString(), result.toString(), "Request Success", context);
                    } else {
                        localLogger.appendLog("SUCCESS", url.toString(), requestBody.toString(), result.toString(), "Request Success");
                    }
                    // Each QR handler receives the raw reply text, trailing newline included, and
                    // context cast to QRRegistration.
                    activity.runOnUiThread(() -> registration.applyServerConfig(reply, (QRRegistration) context));
                } else if (mode == 5) {
                    // Handle qr check url here
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        scopedLogger.appendLog("SUCCESS", url, requestBody.toString(), result.toString(), "Request Success", context);
                    } else {
                        localLogger.appendLog("SUCCESS", url.toString(), requestBody.toString(), result.toString(), "Request Success");
                    }
                    activity.runOnUiThread(() -> registration.handleCheckUrlResponse(reply, (QRRegistration) context));
                } else if (mode == 6) {
                    // Handle qr whitelist response here
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        scopedLogger.appendLog("SUCCESS", url, requestBody.toString(), result.toString(), "Request Success", context);
                    } else {
                        localLogger.appendLog("SUCCESS", url.toString(), requestBody.toString(), result.toString(), "Request Success");
                    }
                    activity.runOnUiThread(() -> registration.handleWhitelistResponse(reply, (QRRegistration) context));
                } else if (mode == 7) {
                    // Handle qr register here
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        scopedLogger.appendLog("SUCCESS", url, requestBody.toString(), result.toString(), "Request Success", context);
                    } else {
                        localLogger.appendLog("SUCCESS", url.toString(), requestBody.toString(), result.toString(), "Request Success");
                    }
                    activity.runOnUiThread(() -> registration.handleRegisterResponse(reply, (QRRegistration) context));
                }
            } else {
                // Mode 7 has no branch here, so a non-200 register reply is neither logged nor
                // handed to a handler.
                if (mode == 2) {
                    Log.e("NetworkTask", "CHAGENSERVER Iste\u011fi : Error sending POST request , HTTPS CODE:" + responseCode);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        scopedLogger.appendLog("FAILURE", url, requestBody.toString(), null, "Request Failure:Invalid response code : Error sending POST request , HTTPS CODE:" + responseCode, context);
                    } else {
                        localLogger.appendLog("FAILURE", url.toString(), requestBody.toString(), null, "Request Failure: Invalid response code : Error sending POST request , HTTPS CODE:" + responseCode);
                    }
                } else if (mode == 1) {
                    // Handle empty here
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        scopedLogger.appendLog("FAILURE", url, requestBody.toString(), null, "Request Failure:Invalid response code : Error sending POST request , HTTPS CODE:" + responseCode, context);
                    } else {
                        localLogger.appendLog("FAILURE", url.toString(), requestBody.toString(), null, "Request Failure:Invalid response code : Error sending POST request , HTTPS CODE:" + responseCode);
                    }
                } else if (mode == 4) {
                    // Handle qr host here
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        scopedLogger.appendLog("FAILURE", url, requestBody.toString(), null, "Request Failure:Invalid response code : Error sending POST request , HTTPS CODE:" + responseCode, context);
                    } else {
                        localLogger.appendLog("FAILURE", url.toString(), requestBody.toString(), null, "Request Failure: Invalid response code : Error sending POST request , HTTPS CODE:" + responseCode);
                    }
                } else if (mode == 5) {
                    // Handle qr check url here
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        scopedLogger.appendLog("FAILURE", url, requestBody.toString(), null, "Request Failure:Invalid response code : Error sending POST request , HTTPS CODE:" + responseCode, context);
                    } else {
                        localLogger.appendLog("FAILURE", url.toString(), requestBody.toString(), null, "Request Failure:Invalid response code : Error sending POST request , HTTPS CODE:" + responseCode);
                    }
                } else if (mode == 6) {
                    // Handle qr whitelist here
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        scopedLogger.appendLog("FAILURE", url, requestBody.toString(), null, "Request Failure:Invalid response code : Error sending POST request , HTTPS CODE:" + responseCode, context);
                    } else {
                        localLogger.appendLog("FAILURE", url.toString(), requestBody.toString(), null, "Request Failure: Invalid response code : Error sending POST request , HTTPS CODE:" + responseCode);
                    }
                }
                // Unlike the I/O path, an HTTP error neither finishes the activity nor, in mode 2,
                // switches servers through handleResult.
                return "HTTP Request ERROR";
            }
        } catch (IOException e) {
            // Catches connection, stream and TLS setup errors alike, the last because
            // createSocketFactory rethrows its failures as IOException; every branch here logs
            // through localLogger whatever the API level.
            if (mode == 2) {
                AppUtils.logWithTag(new StringBuilder("CHAGENSERVER ISTEK HATA : Error sending POST request catch :").append(e.getMessage()).append(" S1 DEGER\u0130M "), s1, "NetworkTask");
                localLogger.appendLog("FAILURE", url, requestBody.toString(), result, "Request Failure:" + e.getMessage());
                // Reports failure, so handleResult switches to s2 with c2 and h2.
                activity.runOnUiThread(() -> handleResult(true));
            } else if (mode == 1) {
                // Handle empty here
                Log.e("NetworkTask", "EMPTY HATA : Error sending POST request: " + e.getMessage());
                localLogger.appendLog("FAILURE", url, requestBody.toString(), result, "Request Failure:" + e.getMessage());
            } else if (mode == 4) {
                Log.e("NetworkTask", "QR HOST ISTEK HATA : Error sending POST request: " + e.getMessage());
                localLogger.appendLog("FAILURE", url, requestBody.toString(), result, "Request Failure:" + e.getMessage());
            } else if (mode == 5) {
                localLogger.appendLog("FAILURE", url, requestBody.toString(), result, "Request Failure:" + e.getMessage());
                Log.e("NetworkTask", "QR CHECK_URL ISTEK HATA : Error sending POST request: " + e.getMessage());
            } else if (mode == 6) {
                Log.e("NetworkTask", "QR WH\u0130TE_L\u0130ST ISTEK HATA : Error sending POST request: " + e.getMessage());
                localLogger.appendLog("FAILURE", url, requestBody.toString(), result, "Request Failure:" + e.getMessage());
            } else {
                // Mode 7 and unlisted values return here without logging and without finishing the
                // activity.
                return result;
            }
            // finish is called from this background thread; in mode 2 it follows handleResult only
            // being queued, not completed.
            activity.finish();
        }
        return result;
    }
    /**
     * Does nothing, so the value doInBackground returns, including "HTTP Request ERROR", is
     * discarded; callers hear of replies only through the runOnUiThread handlers.
     */
    @Override
    public void onPostExecute(Object result) {
    }


    /**
     * Called on the UI thread after a mode 2 reply (failed false) or I/O error (failed true); it
     * needs context to be a StartActivity and startActivity non-null, or the cast or field access
     * throws.
     */
    public final void handleResult(boolean failed) {
        Log.e("NETWORK", "DYNAM\u0130C_URL" + s1);
        Log.e("NETWORK", "DYNAM\u0130C_URL" + s2);
        Log.e("NETWORK", "DYNAM\u0130C_URL" + c1);
        Log.e("NETWORK", "DYNAM\u0130C_URL" + c2);
        Log.e("NETWORK", "DYNAM\u0130C_URL" + savedDynamicUrl);
        Log.e("NETWORK", "DYNAM\u0130C_URL" + h1);
        AppUtils.logWithTag(new StringBuilder().append("DYNAM\u0130C_URL"), h2, "NETWORK");

        StartActivity starter = (StartActivity) context;
        String server = s1;
        String certificate = c1;
        String hostname = h2;
        // Refreshes startActivity's prefs and dynamicUrl fields so the comparison below sees the
        // URL saved now rather than savedDynamicUrl from construction.
        startActivity.prefs = starter.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        startActivity.dynamicUrl = startActivity.prefs.getString("dynamic_url", "");
        startActivity.prefs.getString("dynamic_hostname", "");
        // After a failure switch to the second server; otherwise reapply the first one
        // only when it is the saved one and a second server is configured
        if (!failed) {
            if (!startActivity.dynamicUrl.equals("https://" + server) || s2.isEmpty() || c2.isEmpty()) {
                return;
            }
            hostname = h1;
        } else {
            // The failure path makes no emptiness check, so an empty s2 or c2 is passed as it is,
            // with h2 as hostname.
            server = s2;
            certificate = c2;
        }
        // The same server is passed as both of the first two arguments.
        startActivity.changeServer(server, server, hostname, certificate, starter);
    }

    /**
     * Trusts only the one certificate in the app-private file "sslcert". It throws IOException if
     * any listed exception occurs, so the request fails instead of going out without the pin. It
     * also replaces the process-wide HttpsURLConnection defaults, which affects every later
     * connection in the process.
     */
    public final SSLSocketFactory createSocketFactory() throws IOException {
        // This text only goes to the log; the certificate is parsed from a second, separate read
        // of the file at openFileInput below.
        String certificateString = readCertificate(context);
        Log.e("NETWORKTASK CERT:",certificateString);
        SSLSocketFactory result = null;
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

            InputStream caInput;
            Certificate ca;

            // A missing file throws FileNotFoundException, caught below, so result stays null and
            // the method ends in IOException.
            caInput = context.openFileInput("sslcert");
            // The finally closes the stream even when parsing throws CertificateException.
            try {
                ca = certificateFactory.generateCertificate(caInput);
            } finally {
                caInput.close();
            }

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty keystore, which must happen before
            // setCertificateEntry or that call throws KeyStoreException.
            keyStore.load(null, null);
            // The only entry, so the trust manager accepts only chains that lead to this
            // certificate; the system's root certificates are not consulted.
            keyStore.setCertificateEntry("ca", ca);

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);

            // Set the hostname verifier
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    Log.e("CipherUsed hostnameVerify NetworkTask Çalışan getSocketFactory() ALEX",session.getCipherSuite());
                    Log.e("CipherUsed hostnameVerify NetworkTask  HOSTNAME:",prefs.getString("dynamic_hostname", ""));
                    Log.e("CipherUsed hostnameVerify NetworkTask cert :",readCertificate(context));
                    // Compares the handshake hostname with dynamic_hostname exactly and
                    // case-sensitively, reread on each call: a saved "api.x" rejects "API.x".
                    // Chain trust is checked separately by the trust manager.
                    return hostname.compareTo(prefs.getString("dynamic_hostname", "")) == 0; //The Hostname verifier

                }
            });

            // This local SSLContext named context shadows the Context field to the end of the try
            // block; verify above was declared earlier and still reads the field.
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered; a null random source
            // selects the default one.
            context.init(null, tmf.getTrustManagers(), null);

            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

            result = context.getSocketFactory();
            Log.e("Network Sonu", "SONU SF");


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

        // doInBackground's catch then logs this failure and, in modes 1, 2, 4, 5 and 6, finishes
        // the activity.
        if (result == null) {
            throw new IOException("No socket factory for the certificate in sslcert");
        }
        return result;
    }

    /**
     * Returns the file's text with line breaks removed, since readLine drops them and nothing is
     * added back: lines "AB" and "CD" give "ABCD". A missing or unreadable file is logged and
     * gives "".
     */
    public final String readCertificate(Context context) {

        String ret = "";

        try {
            InputStream inputStream = context.openFileInput("sslcert");

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        } catch (FileNotFoundException e) {
            AppUtils.logWithTag(new StringBuilder("File not found: "), e.toString(), "SSL Update");
        } catch (IOException e) {
            AppUtils.logWithTag(new StringBuilder("Can not read file: "), e.toString(), "SSL Update");
        }

        return ret;
    }
}
