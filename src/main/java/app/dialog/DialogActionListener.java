/*
 * Routes an alert dialog's button click to one of several actions chosen by an integer code fixed
 * at construction. The actions are closing the behavioural login screen, requesting a
 * password-reset mail, dismissing a dialog while hiding a progress bar, or resetting tenant
 * settings to the default server. target and argument are untyped and are cast per code in
 * onClick, so each code needs its matching pair of objects. A mismatched pair throws
 * ClassCastException only when the button is clicked.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.example.ttsecurify.id.login.BehaviouralLogin;
import com.example.ttsecurify.id.login.ForgotPasswordCallback;
import com.example.ttsecurify.id.login.LoginScreen;
import com.example.ttsecurify.id.register.RegisterUser;
import com.example.ttsecurify.id.settings.DynamicURL;

import app.events.store.ApiClient;
import app.tenant.ColorThemeApplier;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.OutputStreamWriter;

import org.json.JSONObject;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick: 0, 1 and 2 have their own cases, and every other value,
     * negatives included, falls into the tenant reset branch.
     */
    public final int action;
    public final Object argument;
    /**
     * Its expected type depends on action: BehaviouralLogin for 0, LoginScreen for 1, ProgressBar
     * for 2 and DynamicURL for every other code.
     */
    public final Object target;

    /**
     * The caller must pass an argument of the type the chosen action casts to, for example an
     * AlertDialog for 0, a View for 1 or a SharedPreferences.Editor for the reset branch.
     */
    public DialogActionListener(AppCompatActivity activity, Object argument, int action) {
        this.action = action;
        this.target = activity;
        this.argument = argument;
    }

    /**
     * The DialogInterface and the clicked button index i are ignored, so every button wired to
     * this listener does the same thing.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (action) {
            case 0:
                BehaviouralLogin behaviouralLogin = (BehaviouralLogin) target;
                AlertDialog alertDialog = (AlertDialog) argument;
                alertDialog.dismiss();
                behaviouralLogin.finish();
                break;
            case 1:
                LoginScreen loginScreen = (LoginScreen) target;
                View view = (View) argument;
                // The recipient comes from revoc_email, else from Person, else the empty string.
                // For example, with no revoc_email and Person holding a stored address, that
                // address is sent together with the device credential token.
                JSONObject revocationJson = loginScreen.buildRevocationJson(loginScreen.prefs.getString("revoc_email", loginScreen.prefs.getString("Person", "")), loginScreen.deviceCredentialToken);
                // The request goes to the tenant's dynamic URL, and its result is handed to
                // ForgotPasswordCallback along with the login screen and the clicked view.
                new ApiClient(loginScreen).sendRequest(loginScreen.dynamicUrl + "/register/api/send_forget_password_mail", revocationJson, new ForgotPasswordCallback(loginScreen, view));
                break;
            case 2:
                // This is the same action that the two-argument constructor sets up.
                AlertDialog alertDialog2 = (AlertDialog) argument;
                ProgressBar progressBar = (ProgressBar) target;
                alertDialog2.dismiss();
                progressBar.setVisibility(View.GONE);
                break;
            default:
                // Reset the tenant settings to the default server
                DynamicURL dynamicUrl = (DynamicURL) target;
                SharedPreferences.Editor editor = (SharedPreferences.Editor) argument;
                // Marks the code Default and turns white-label control off; apply updates the
                // in-memory preferences at once and writes to disk in the background.
                editor.putString("OnPremCode", "Default");
                editor.putBoolean("ResponseWhiteLabelControl", false);
                editor.apply();
                String dynamicUrlOnPremCode = dynamicUrl.prefs.getString("OnPremCode", "null");
                // "null" is the fallback when the key is absent. A missing, default or empty code
                // therefore restores the built-in design and reapplies the register theme to
                // DynamicURL's views.
                if (dynamicUrlOnPremCode.equals("Default") || dynamicUrlOnPremCode.equals("null") || dynamicUrlOnPremCode.isEmpty()) {
                    dynamicUrl.whiteLabelManager.resetDefaultDesign(dynamicUrl);
                    dynamicUrl.whiteLabelLoader = new ColorThemeApplier(dynamicUrl);
                    dynamicUrl.whiteLabelLoader.applyRegisterTheme(dynamicUrl, dynamicUrl.rootView, dynamicUrl.dynamicTexts, dynamicUrl.resetButton, dynamicUrl.changeButton, dynamicUrl.backButtonImage, dynamicUrl.urlField, dynamicUrl.startLogo, dynamicUrl.headerImage);
                } else {
                    // For any other code, the white-label settings endpoint is built from baseUrl
                    // and passed to saveOnPremCode with the entered URL and the default host.
                    String configUrl = dynamicUrl.baseUrl + "//register/api/get_white_label_setting";
                    dynamicUrl.saveOnPremCode(dynamicUrl.enteredUrl, configUrl, "srv.service.example");
                    Log.e("RESETBTN", dynamicUrl.baseUrl);
                }
                dynamicUrl.finish();
                // Each key is committed synchronously, one at a time. Together they restore the
                // default server URL and hostname and clear the display names, the tenant flag,
                // the startup and load flags, the numbered s, c and h entries and the stored
                // Person.
                editor.putString("dynamic_url", "https://srv.service.example").commit();
                editor.putString("dynamic_hostname", "srv.service.example").commit();
                editor.putString("display_name", "").commit();
                editor.putString("original_url", "https://srv.service.example").commit();
                editor.putString("original_display_name", "").commit();
                editor.putString("original_hostname", "srv.service.example").commit();
                editor.putString("isTenantAdded", "").commit();
                editor.putBoolean("original_enabled", false).commit();
                editor.putBoolean("startupControl", false).commit();
                editor.putBoolean("is_loaded", false).commit();
                editor.putString("s1", "").commit();
                editor.putString("c1", "").commit();
                editor.putString("h1", "").commit();
                editor.putString("s2", "").commit();
                editor.putString("c2", "").commit();
                editor.putString("h2", "").commit();
                editor.putString("s3", "").commit();
                editor.putString("h3", "").commit();
                editor.putString("c3", "").commit();
                editor.putString("Person", "").commit();
                // Restore the bundled CA certificate
                try {
                    // MODE_PRIVATE replaces the "sslcert" file, it does not append to it.
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(dynamicUrl.openFileOutput("sslcert", Context.MODE_PRIVATE));
                    // Writes a fixed PEM certificate block. If opening or writing fails, the error
                    // is only logged and the reset carries on.
                    outputStreamWriter.write("-----BEGIN CERTIFICATE-----\nMIIGEzCCA/ugAwIBAgIQfVtRJrR2uhHbdBYLvFMNpzANBgkqhkiG9w0BAQwFADCB\niDELMAkGA1UEBhMCVVMxEzARBgNVBAgTCk5ldyBKZXJzZXkxFDASBgNVBAcTC0pl\ncnNleSBDaXR5MR4wHAYDVQQKExVUaGUgVVNFUlRSVVNUIE5ldHdvcmsxLjAsBgNV\nBAMTJVVTRVJUcnVzdCBSU0EgQ2VydGlmaWNhdGlvbiBBdXRob3JpdHkwHhcNMTgx\nMTAyMDAwMDAwWhcNMzAxMjMxMjM1OTU5WjCBjzELMAkGA1UEBhMCR0IxGzAZBgNV\nBAgTEkdyZWF0ZXIgTWFuY2hlc3RlcjEQMA4GA1UEBxMHU2FsZm9yZDEYMBYGA1UE\nChMPU2VjdGlnbyBMaW1pdGVkMTcwNQYDVQQDEy5TZWN0aWdvIFJTQSBEb21haW4g\nVmFsaWRhdGlvbiBTZWN1cmUgU2VydmVyIENBMIIBIjANBgkqhkiG9w0BAQEFAAOC\nAQ8AMIIBCgKCAQEA1nMz1tc8INAA0hdFuNY+B6I/x0HuMjDJsGz99J/LEpgPLT+N\nTQEMgg8Xf2Iu6bhIefsWg06t1zIlk7cHv7lQP6lMw0Aq6Tn/2YHKHxYyQdqAJrkj\neocgHuP/IJo8lURvh3UGkEC0MpMWCRAIIz7S3YcPb11RFGoKacVPAXJpz9OTTG0E\noKMbgn6xmrntxZ7FN3ifmgg0+1YuWMQJDgZkW7w33PGfKGioVrCSo1yfu4iYCBsk\nHaswha6vsC6eep3BwEIc4gLw6uBK0u+QDrTBQBbwb4VCSmT3pDCg/r8uoydajotY\nuK3DGReEY+1vVv2Dy2A0xHS+5p3b4eTlygxfFQIDAQABo4IBbjCCAWowHwYDVR0j\nBBgwFoAUU3m/WqorSs9UgOHYm8Cd8rIDZsswHQYDVR0OBBYEFI2MXsRUrYrhd+mb\n+ZsF4bgBjWHhMA4GA1UdDwEB/wQEAwIBhjASBgNVHRMBAf8ECDAGAQH/AgEAMB0G\nA1UdJQQWMBQGCCsGAQUFBwMBBggrBgEFBQcDAjAbBgNVHSAEFDASMAYGBFUdIAAw\nCAYGZ4EMAQIBMFAGA1UdHwRJMEcwRaBDoEGGP2h0dHA6Ly9jcmwudXNlcnRydXN0\nLmNvbS9VU0VSVHJ1c3RSU0FDZXJ0aWZpY2F0aW9uQXV0aG9yaXR5LmNybDB2Bggr\nBgEFBQcBAQRqMGgwPwYIKwYBBQUHMAKGM2h0dHA6Ly9jcnQudXNlcnRydXN0LmNv\nbS9VU0VSVHJ1c3RSU0FBZGRUcnVzdENBLmNydDAlBggrBgEFBQcwAYYZaHR0cDov\nL29jc3AudXNlcnRydXN0LmNvbTANBgkqhkiG9w0BAQwFAAOCAgEAMr9hvQ5Iw0/H\nukdN+Jx4GQHcEx2Ab/zDcLRSmjEzmldS+zGea6TvVKqJjUAXaPgREHzSyrHxVYbH\n7rM2kYb2OVG/Rr8PoLq0935JxCo2F57kaDl6r5ROVm+yezu/Coa9zcV3HAO4OLGi\nH19+24rcRki2aArPsrW04jTkZ6k4Zgle0rj8nSg6F0AnwnJOKf0hPHzPE/uWLMUx\nRP0T7dWbqWlod3zu4f+k+TY4CFM5ooQ0nBnzvg6s1SQ36yOoeNDT5++SR2RiOSLv\nxvcRviKFxmZEJCaOEDKNyJOuB56DPi/Z+fVGjmO+wea03KbNIaiGCpXZLoUmGv38\nsbZXQm2V0TP2ORQGgkE49Y9Y3IBbpNV9lXj9p5v//cWoaasm56ekBYdbqbe4oyAL\nl6lFhd2zi+WJN44pDfwGF/Y4QA5C5BIG+3vzxhFoYt/jmPQT2BVPi7Fp2RBgvGQq\n6jG35LWjOhSbJuMLe/0CjraZwTiXWTb2qHSihrZe68Zk6s+go/lunrotEbaGmAhY\nLcmsJWTyXnW0OMGuf1pGg+pRyrbxmRE1a6Vqe8YAsOf4vmSyrcjC8azjUeqkk+B5\nyOGBQMkKW+ESPMFgKuOXwIlCypTPRpgSabuY0MLTDXJLR27lk8QyKGOHQ+SwMj4K\n00u/I5sUKUErmgQfky3xxzlIPK1aEn8=\n-----END CERTIFICATE-----");
                    // close flushes the written text to the file; it is not reached when write
                    // throws.
                    outputStreamWriter.close();
                } catch (IOException e) {
                    Log.e("Exception", "File write failed: " + e.toString());
                }
                editor.apply();
                // Starts the registration screen with fromTenantspage set to false.
                Intent intent = new Intent(dynamicUrl, RegisterUser.class);
                Log.e("DynamicURL Line 190: fromTenantsPage", String.valueOf(dynamicUrl.fromTenantsPage));
                intent.putExtra("fromTenantspage", false);
                dynamicUrl.startActivity(intent);
                dynamicUrl.finish();
                break;
        }
    }

    /**
     * Builds the action-2 listener: a click dismisses alertDialog and sets progressBar to GONE, so
     * it no longer takes layout space.
     */
    public DialogActionListener(AlertDialog alertDialog, ProgressBar progressBar) {
        super();
        action = 2;
        target = progressBar;
        argument = alertDialog;
    }
}
