/*
 * Runs the user registration form. onCreate loads "PREFS" and sends check_url when no on-prem code
 * is stored. It also applies the on-prem theme and asks whether the phone field is needed.
 * registerClicked validates the fields and starts a chain: checkWhitelist, an optional warning
 * dialog, registerUser and checkEmail to get the FCM token, then TokenListener and
 * submitRegistration, which posts register_to_mobile. The progress bar is shown at the start of
 * the chain and passed along every step, so the later handlers can hide it. Each request reads
 * "dynamic_url" at the moment it is sent.
 */
package com.example.ttsecurify.id.register;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.DialogActionListener;
import app.events.store.ApiCallback;
import app.events.store.ApiClient;
import app.logging.ToastHelper;
import app.register.callbacks.CheckUrlResponseHandler;
import app.register.callbacks.ConfirmClickListener;
import app.register.callbacks.EmailCheckResponseHandler;
import app.register.callbacks.RegistrationClickListener;
import app.tenant.ColorThemeApplier;
import app.tenant.PollState;
import app.ui.LocaleUtils;
import behaviour.ClickHandler;

import com.android.volley.VolleyError;
import com.example.ttsecurify.id.tenant.TenantsPage;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ttsecurify.lock.R;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The registration form: name, surname, e-mail and phone. Registering checks the e-mail against
 * the on-prem white list, then asks the server to mail a code (register_to_mobile) with the FCM
 * token and opens EmailVerification. The QR button opens QRRegistration.
 */
public class RegisterUser extends AppCompatActivity {
    // Read by the listeners only to load this class.
    public static int registerUserCode = 0;
    public static int statusCode = 0;

    /**
     * prefsEditor is taken from prefs once in onCreate. requestCheckUrl makes its own editor.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public PollState pollState;
    public Context toastContext;
    /**
     * These are the texts of the "e-mail already registered" dialog, read from string resources in
     * onCreate and only stored here.
     */
    public String existsDialogMessage, existsDialogPositive, existsDialogNegative;
    /**
     * When true, onBackPressed returns to the tenant list instead of just closing.
     */
    public boolean fromTenantsPage;
    public ColorThemeApplier themeHelper;
    public View rootView;
    public EditText nameInput, surnameInput, emailInput, phoneInput;
    public TextView phoneLabel;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_register_user);
        prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        toastContext = this;
        // Holds the retry state that checkWhitelist consults when its request fails.
        pollState = new PollState();
        // The extra key is spelled "fromTenantspage" by every screen that opens this one.
        fromTenantsPage = getIntent().getBooleanExtra("fromTenantspage", false);

        existsDialogMessage = getString(R.string.register_mail_warning);
        existsDialogPositive = getString(R.string.email_ok);
        existsDialogNegative = getString(R.string.cancel);

        nameInput = findViewById(R.id.register_name);
        surnameInput = findViewById(R.id.register_surname);
        emailInput = findViewById(R.id.register_email);
        phoneInput = findViewById(R.id.register_phone);
        phoneLabel = findViewById(R.id.register_phone_label);
        progressBar = findViewById(R.id.register_progress);
        rootView = getWindow().getDecorView().findViewById(android.R.id.content);

        // The default is the text "null", so an absent value and a value stored as "null" take the
        // same branch below.
        String onPremCode = prefs.getString("OnPremCode", "null");
        // No on-prem code yet: the server is asked whether it is the cloud one ("ttmfa").
        if (onPremCode.equals("null") || onPremCode.isEmpty()) {
            JSONObject params = new JSONObject();
            try {
                params.put("url_code", "ttmfa");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // check_url goes to the stored server together with its display name.
            // CheckUrlResponseHandler gets the editor and the same parameters, so it can store the
            // reply and send them again.
            requestCheckUrl(this, prefs.getString("dynamic_url", ""), prefs.getString("display_name", ""), params);
        }
        themeHelper = new ColorThemeApplier(this);
        // The on-prem theme is applied to the title, the labels, the four inputs, the header, the
        // logo and both buttons.
        themeHelper.applyOnPremTheme(this, rootView,
                new TextView[]{findViewById(R.id.register_title)},
                new TextView[]{findViewById(R.id.register_name_label), findViewById(R.id.register_surname_label), findViewById(R.id.register_email_label), phoneLabel},
                new EditText[]{nameInput, surnameInput, emailInput, phoneInput},
                (ImageView) findViewById(R.id.register_button_icon),
                (ImageView) findViewById(R.id.register_logo),
                (TextView) findViewById(R.id.register_button_text),
                (ImageView) findViewById(R.id.register_header_shape),
                (Button) findViewById(R.id.register_qr_button),
                (LinearLayout) findViewById(R.id.register_button),
                (TextView) findViewById(R.id.register_qr_text));

        // This uses the code read above. The check_url request sent just before has not answered
        // yet, so on a first start the code sent is the "null" default.
        requestPhoneAttribute(onPremCode);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.getSavedLocaleContext(newBase));
    }

    /** Asks whether users of this server are registered without a phone; if so the phone field goes. */
    public void requestPhoneAttribute(String onPremCode) {
        JSONObject body = new JSONObject();
        try {
            body.put("url_code", onPremCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiClient(this).sendRequest(prefs.getString("dynamic_url", "") + "/register/api/userattributenophone", body, new ApiCallback() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                // Only the exact string "True" hides the phone. A reply without "result" makes
                // getString throw a JSONException.
                if (response.getString("result").equals("True")) {
                    phoneLabel.setVisibility(View.GONE);
                    phoneInput.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // An error is only logged, and the phone field stays visible.
                Log.e("RegisterUser", "userattributenophone: " + error);
            }
        });
    }

    /** Sends check_url for the given server; CheckUrlResponseHandler stores the code and retries. */
    public static void requestCheckUrl(RegisterUser registerUser, String url, String displayName, JSONObject requestParams) {
        // A new editor is made from the activity's prefs and handed to the handler, which stores
        // what check_url returns.
        SharedPreferences.Editor editor = registerUser.prefs.edit();
        new ApiClient(registerUser).sendRequest(url + "/register/api/check_url", requestParams,
                new CheckUrlResponseHandler(registerUser, editor, url, displayName, requestParams));
    }

    public void registerClicked(View view) {
        // Trimming makes input that is only whitespace count as empty, and removes stray spaces
        // from the e-mail before the pattern check.
        String name = nameInput.getText().toString().trim();
        String surname = surnameInput.getText().toString().trim();
        String email = emailInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        // Phone is not required, because requestPhoneAttribute may hide that field.
        if (name.isEmpty() || surname.isEmpty() || email.isEmpty()) {
            new ToastHelper().showToast(getString(R.string.empty_field), toastContext);
            return;
        }
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9_+&*-]+(?:\\.[a-zA-Z0-9_+&*-]+)*@(?:[a-zA-Z0-9-]+\\.)+[a-zA-Z]{2,7}$");
        if (!pattern.matcher(email).matches()) {
            new ToastHelper().showToast(getString(R.string.invalid_email), toastContext);
            return;
        }
        // The bar stays visible until a later handler or dialog listener hides it.
        progressBar.setVisibility(View.VISIBLE);
        checkWhitelist(progressBar, email, name, surname, phone);
    }

    /**
     * The first check when the user registers: an e-mail on an on-prem white list gets a warning
     * while the app still points at the cloud server. An error sends the check again.
     */
    public void checkWhitelist(ProgressBar progressBar, String email, String name, String surname, String phone) {
        JSONObject body = new JSONObject();
        try {
            body.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiClient(this).sendRequest(prefs.getString("dynamic_url", "") + "/register/api/check_whitelist_customer", body, new ApiCallback() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                // original_enabled is set once an on-prem server was chosen
                if (response.getString("result").equals("True") && !prefs.getBoolean("original_enabled", false)) {
                    // insist is true only when the key exists and equals "True". A missing key
                    // gives the milder dialog.
                    boolean insist = response.has("insist_on_prem") && response.getString("insist_on_prem").equals("True");
                    showWhitelistDialog(progressBar, email, name, surname, phone, insist);
                    // Registration then waits for the user's choice in the dialog.
                    return;
                }
                // An e-mail that is not on the list, or an on-prem server already chosen, goes
                // straight to registration.
                registerUser(progressBar, email, name, surname, phone);
            }

            @Override
            public void onError(VolleyError error) {
                // While pollState reports active, the error is dropped. Otherwise
                // pollState.retry() decides whether the same check is sent again with the same
                // values.
                if (pollState.active) {
                    return;
                }
                if (pollState.retry()) {
                    checkWhitelist(progressBar, email, name, surname, phone);
                }
            }
        });
    }

    public final void showWhitelistDialog(ProgressBar progressBar, String email, String name, String surname, String phone, boolean insist) {
        AlertDialog whitelistDialog = new AlertDialog.Builder(this).create();
        whitelistDialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
        whitelistDialog.setTitle(getString(R.string.no_internet_connection_title));
        // With insist, the only positive button is a confirmation handled by ClickHandler 5.
        // Otherwise "yes" goes on with registration through RegistrationClickListener, which
        // carries the form values.
        if (insist) {
            whitelistDialog.setMessage(getString(R.string.whitelist_mail_insist_warning));
            whitelistDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.email_confirm), new ClickHandler(this, 5));
        } else {
            whitelistDialog.setMessage(getString(R.string.whitelist_mail_warning));
            whitelistDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes_title),
                    new RegistrationClickListener(this, progressBar, email, name, surname, phone));
        }
        // The cancel listener receives both the dialog and the progress bar, so cancelling can
        // close the one and hide the other.
        whitelistDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogActionListener(whitelistDialog, progressBar));
        whitelistDialog.show();
    }

    public void registerUser(ProgressBar progressBar, String email, String name, String surname, String phone) {
        // checkEmail takes phone first and email last, so the argument order is swapped here on
        // purpose.
        checkEmail(progressBar, phone, name, surname, email);
    }

    /** Gets the FCM token, then TokenListener sends register_to_mobile for this e-mail. */
    public void checkEmail(ProgressBar progressBar, String phone, String name, String surname, String email) {
        // At this point the body holds only the e-mail. submitRegistration later posts this same
        // object.
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Task<String> tokenTask;
        try {
            tokenTask = FirebaseMessaging.getInstance().getToken();
        } catch (IllegalStateException e) {
            // Firebase is not set up: TokenListener takes its failure path
            tokenTask = Tasks.forException(e);
        }
        // The token fetch completes asynchronously. Every value needed afterwards travels inside
        // the listener.
        tokenTask.addOnCompleteListener(new TokenListener(this, new ApiClient(this), requestBody, email, name, surname, phone, progressBar));
    }

    /** Sends register_to_mobile; EmailCheckResponseHandler opens EmailVerification or asks first. */
    public static void submitRegistration(RegisterUser owner, ApiClient client, JSONObject requestBody, String email, String name, String surname, String phone, String token, ProgressBar progressBar) {
        // The URL is built when the request is sent, so it follows whichever server is stored by
        // then.
        String url = owner.prefs.getString("dynamic_url", "") + "/register/api/register_to_mobile";
        client.sendRequest(url, requestBody, new EmailCheckResponseHandler(owner, phone, email, name, surname, token, progressBar));
    }

    /** FCM token result: registers with the token, or after a warning with the placeholder "token". */
    public static final class TokenListener implements OnCompleteListener<String> {
        /**
         * The fields are final copies of the form values and the request body, carried across the
         * asynchronous token fetch.
         */
        public final RegisterUser owner;
        public final ApiClient client;
        public final JSONObject requestBody;
        public final String email, name, surname, phone;
        public final ProgressBar progressBar;

        public TokenListener(RegisterUser owner, ApiClient client, JSONObject requestBody, String email, String name, String surname, String phone, ProgressBar progressBar) {
            this.owner = owner;
            this.client = client;
            this.requestBody = requestBody;
            this.email = email;
            this.name = name;
            this.surname = surname;
            this.phone = phone;
            this.progressBar = progressBar;
        }

        @Override
        public void onComplete(Task<String> task) {
            // On failure nothing is sent until the user taps OK. The listener gets this
            // TokenListener, the client and every value, so it can register without a token.
            if (!task.isSuccessful()) {
                AlertDialog dialog = new AlertDialog.Builder(owner).create();
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
                dialog.setMessage(owner.getString(R.string.fcmFailedToken));
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, owner.getString(R.string.email_ok),
                        new ConfirmClickListener(this, client, requestBody, email, name, surname, phone, progressBar, dialog));
                dialog.show();
                return;
            }
            // getResult() is read only after isSuccessful() has been checked, and the token goes
            // into submitRegistration.
            submitRegistration(owner, client, requestBody, email, name, surname, phone, task.getResult(), progressBar);
        }
    }

    public void qrClicked(View view) {
        // This activity is not finished here, so back from the QR screen returns to the form.
        startActivity(new Intent(this, QRRegistration.class));
    }

    @Override
    public void onBackPressed() {
        // super runs first. TenantsPage is started only when this form was opened from it, and
        // finish() runs in either case.
        super.onBackPressed();
        if (fromTenantsPage) {
            startActivity(new Intent(this, TenantsPage.class));
        }
        finish();
    }
}
