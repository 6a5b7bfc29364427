/*
 * Runs the home screen: it lists the user's tenants and sends taps on to OTP and confirmation
 * screens. onCreate reads the server URL, host, device token and e-mail from "PREFS", sets up the
 * header, side menu and placeholder buttons, and installs or requests a server certificate. It
 * shows the privacy agreement once and then calls loadTenants. loadTenants posts check_totp and
 * expects a JSON array back; TenantListResponseHandler builds the rows and
 * TenantRetryFailureCallback handles failures, while restoreSession switches baseUrl between the
 * stored servers. Tapping a tenant goes through public_ip and the tenant policy check before an
 * OTP page or a pending notification opens. The static flags are shared with the handler classes.
 * A broadcast receiver registered only while the page is resumed reloads the list on each push.
 */
package com.example.ttsecurify.id.tenant;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.ttsecurify.id.info.AboutApp;
import com.example.ttsecurify.id.info.AboutUs;
import com.example.ttsecurify.id.info.ContactUs;
import com.example.ttsecurify.id.info.HowWorks;
import com.example.ttsecurify.id.info.ThirdPartyNotices;
import com.example.ttsecurify.id.otp.QRReader;
import com.example.ttsecurify.id.settings.ProfilePage;
import com.example.ttsecurify.id.settings.SettingsPage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ttsecurify.lock.R;

import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.events.store.ApiClient;
import app.logging.LocalLogger;
import app.notification.CertUpdateHandler;
import app.notification.CheckTenantPolicyCallback;
import app.notification.ConfirmedDialogHandler;
import app.notification.CorporateSecretKeyHandler;
import app.notification.NoInternetLongClickListener;
import app.notification.PinnedHostnameVerifier;
import app.notification.RequestRetryHandler;
import app.notification.RetryLoginCallback;
import app.notification.TenantCheckSuccessCallback;
import app.notification.TenantListResponseHandler;
import app.notification.TenantOtpClickListener;
import app.notification.TenantRetryFailureCallback;
import app.notification.TenantViewClickListener;
import app.notification.TenantsResponseHandler;
import app.notification.TypefaceArrayAdapter;
import app.tenant.ColorThemeApplier;
import app.tenant.PollState;
import app.ui.LocaleUtils;
import behaviour.ClickHandler;

/**
 * Home screen: the user's tenants as rows of R.id.notificationsTable, pinned rows first. The list
 * comes from check_totp on the active server (s1, then s2, then the original server); without a
 * connection the copy saved under "tenants" is shown. A tap opens the tenant's OTP screen after the
 * public_ip and check_tenant_policy round, or its pending notification.
 */
public class TenantsPage extends AppCompatActivity implements LifecycleObserver {
    // Read at class init by several listeners; nothing sets them.
    public static boolean DEBUG_MODE;
    public static boolean tenantsFlag;
    public static boolean pageFlag;
    public static boolean enabled;
    /** True while the app is in the foreground (see onMoveToForeground/onMoveToBackground). */
    public static boolean isActive;
    /** Server fail-over state: cleared when s1/s2 fail, both set back once the original is used. */
    public static boolean primaryServerActive = true;
    public static boolean secondaryServerActive = true;

    /**
     * Field initialisers run at construction, before onCreate. They hand the activity itself to
     * the logger and keep a reference for the handlers.
     */
    public Context context = this;
    public View rootView;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public LocalLogger eventLogger = new LocalLogger(this);
    /**
     * One PollState is shared by all retries started from this page.
     */
    public PollState pollState = new PollState();
    public ColorThemeApplier colorTheme;

    /** "dynamic_url" and "dynamic_hostname" of the active server. */
    public String baseUrl;
    public String serverHost;
    /** "device_credential_token", the user's "Person" e-mail and this device's id. */
    public String sessionToken;
    public String userId;
    public String deviceId;
    /** Last location fix as "lat,lon", sent with the policy check. */
    public String location = "";
    /**
     * This is null when the page was not opened from a push. It is passed to the list handler and
     * the placeholder button.
     */
    public String pushTenantId;
    public boolean pushHandled;
    public boolean usingFallback;
    public int letterIndex;

    /**
     * showSavedTenants replaces both lists with new ones rather than clearing them.
     */
    public List<TenantEntry> tenantList = new ArrayList<>();
    public List<View> tenantViews = new ArrayList<>();
    /** The gdpr_update refusal removes currentTenant ("Person") through tenantStore. */
    public SharedPreferences.Editor tenantStore;
    public String currentTenant = "Person";

    public ProgressBar progressBar;
    public ImageView placeholderIcon;
    public TextView placeholderText;
    public Button placeholderButton;
    public ImageView connectButton;
    public TextView[] qrTextViews;
    public ImageView headerLogo, menuButton, headerShape;
    public RelativeLayout headerLayout;
    public Button qrButton;
    public DrawerLayout mDrawerLayout;
    public ListView navList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tenants_page);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        rootView = getWindow().getDecorView().findViewById(android.R.id.content);

        prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // tenantStore is the same editor object as prefsEditor, so writes made through either one
        // are applied together.
        tenantStore = prefsEditor;
        baseUrl = prefs.getString("dynamic_url", "");
        serverHost = prefs.getString("dynamic_hostname", "");
        sessionToken = prefs.getString("device_credential_token", "");
        userId = prefs.getString("Person", "");
        // ANDROID_ID is sent as "device_id" by buildCorporatePayload.
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        pushTenantId = getIntent().getStringExtra("tenantid_push");

        progressBar = findViewById(R.id.tenants_progress);
        placeholderIcon = findViewById(R.id.tenants_placeholder_icon);
        placeholderText = findViewById(R.id.tenants_placeholder_text);
        placeholderButton = findViewById(R.id.tenants_placeholder_button);
        connectButton = findViewById(R.id.tenants_connect_button);
        qrTextViews = new TextView[]{findViewById(R.id.tenants_title), placeholderText};
        headerLogo = findViewById(R.id.tenants_header_logo);
        menuButton = findViewById(R.id.tenants_menu_button);
        headerShape = findViewById(R.id.tenants_header_shape);
        headerLayout = findViewById(R.id.tenants_header);
        qrButton = findViewById(R.id.tenants_qr_button);
        mDrawerLayout = findViewById(R.id.tenants_drawer);
        navList = findViewById(R.id.tenants_nav_list);

        colorTheme = new ColorThemeApplier(this);
        colorTheme.applyQrTheme(this, rootView, qrTextViews, headerLogo, menuButton, headerShape, headerLayout, qrButton);

        // The QR button and the placeholder button share this page's state through their
        // listeners. The placeholder listener also gets the pushed tenant id.
        qrButton.setOnClickListener(new TenantViewClickListener(this, 0));
        placeholderButton.setOnClickListener(new TenantClickListenerAlt(this, pushTenantId));
        menuButton.setOnClickListener(v -> mDrawerLayout.openDrawer(Gravity.LEFT));

        // Side menu: the info screens, settings and profile.
        final String[] menuItems = {getString(R.string.how_work), getString(R.string.about_us),
                getString(R.string.label_settings), getString(R.string.label_profile),
                getString(R.string.contact), getString(R.string.label_third_party), getString(R.string.help)};
        final Class<?>[] menuTargets = {HowWorks.class, AboutUs.class, SettingsPage.class, ProfilePage.class,
                ContactUs.class, ThirdPartyNotices.class, AboutApp.class};
        navList.setAdapter(new TypefaceArrayAdapter(this, this, android.R.layout.simple_list_item_1, menuItems, Typeface.DEFAULT));
        navList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                // finish() removes this page, so the tenant list is built again from onCreate when
                // it is opened later.
                startActivity(new Intent(TenantsPage.this, menuTargets[position]));
                finish();
            }
        });

        // The page observes the whole process lifecycle, not just its own. The observer is removed
        // in onDestroy, so a finished page stops getting foreground events.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // A certificate fetched earlier is installed once its time has come; otherwise ask again.
        long newCertTime = prefs.getLong("new_cert_time", 0);
        // new_cert_time is stored in seconds and multiplied by 1000 to compare with milliseconds;
        // for example, 1500 becomes 1 500 000 ms. A stored time of 0 installs the pending
        // certificate at once.
        if (!prefs.getString("new_cert", "").isEmpty() && newCertTime * 1000 < System.currentTimeMillis()) {
            loadCertificate(prefs.getString("new_cert", ""), getApplicationContext());
            // Both keys are removed after the write, so a pending certificate is installed only
            // once.
            prefsEditor.remove("new_cert").remove("new_cert_time").apply();
        } else if (isOnline()) {
            try {
                requestNewCertificate(this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The agreement appears only when "privacy" is empty, a user e-mail is stored and the
        // device is online.
        if (prefs.getString("privacy", "").isEmpty() && !userId.isEmpty() && isOnline()) {
            new TenantsCallback().showAgreement();
        }
        // The list is loaded whatever happens with the agreement dialog.
        loadTenants();
    }

    @Override
    public void onDestroy() {
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
        super.onDestroy();
    }

    /** While the list is shown, a push (MyFireBaseMessagingService's "FCM" broadcast) loads it again. */
    public final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadTenants();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered in onResume and unregistered in onPause, so pushes reload the
        // list only while the page is visible. RECEIVER_NOT_EXPORTED keeps other apps from sending
        // it "FCM".
        ContextCompat.registerReceiver(this, pushReceiver, new IntentFilter("FCM"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        // This must pair with the registration in onResume. Unregistering a receiver that is not
        // registered throws.
        unregisterReceiver(pushReceiver);
        super.onPause();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.getSavedLocaleContext(newBase));
    }

    /** Called by TenantsPage_LifecycleAdapter when the app comes to the foreground. */
    public void onMoveToForeground() {
        isActive = true;
        // This runs on every return to the foreground, so a pushed session is checked again each
        // time.
        checkPushedSession(this);
    }

    /** Called by TenantsPage_LifecycleAdapter when the app goes to the background. */
    public void onMoveToBackground() {
        isActive = false;
    }

    // region Tenant list

    /**
     * Asks check_totp on the active server for the tenant list; TenantListResponseHandler builds the
     * rows and TenantRetryFailureCallback moves on to the next server. Offline, the saved list is
     * shown instead.
     */
    public void loadTenants() {
        // The bar is hidden later by showSavedTenants or by the list handlers.
        progressBar.setVisibility(View.VISIBLE);
        if (!isOnline()) {
            showSavedTenants();
            return;
        }
        // The body carries the device token and the user's e-mail. The URL uses the in-memory
        // baseUrl, which restoreSession updates.
        String url = baseUrl + "/register/api/check_totp";
        JSONObject payload = new JSONObject();
        try {
            payload.put("device_credential_token", sessionToken);
            payload.put("email", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestQueue queue = new ApiClient(this).requestQueue;
        // This sets the process-wide default HostnameVerifier for HttpsURLConnection, so it
        // applies to every later HTTPS connection of that kind, not only this request.
        javax.net.ssl.HttpsURLConnection.setDefaultHostnameVerifier(new PinnedHostnameVerifier(this));
        // JsonRequest is used because check_totp answers with an array, not an object.
        queue.add(new JsonRequest(Request.Method.POST, url, payload,
                new TenantListResponseHandler(this, url, payload, prefs, sessionToken, payload, queue, pushTenantId, progressBar),
                new TenantRetryFailureCallback(this, url, payload, prefs, payload, queue, progressBar)));
    }

    /**
     * The tenant list last saved under "tenants" in the default preferences (empty when none). Reads
     * only ctx, so QRReader calls it on a TenantsPage that was never started.
     */
    public List<TenantEntry> loadSavedTenants(Context ctx) {
        // This reads the default shared preferences, not "PREFS".
        String saved = PreferenceManager.getDefaultSharedPreferences(ctx).getString("tenants", "");
        // An empty string or the text "null" gives no list. Gson can also return null, and both
        // cases end as an empty list, never null.
        List<TenantEntry> entries = saved.isEmpty() || saved.equals("null") ? null
                : new Gson().fromJson(saved, new TypeToken<List<TenantEntry>>() {}.getType());
        return entries == null ? new ArrayList<>() : entries;
    }

    /** Puts the built rows into the table, replacing what it held. */
    public void showTenantViews(List<View> views, TableLayout table) {
        // Removing all rows first keeps a reload from duplicating them.
        table.removeAllViews();
        for (View view : views) {
            table.addView(view);
        }
    }

    /**
     * Offline list: the copy TenantListResponseHandler saved under "tenants" in the default
     * preferences. Rows open the OTP screens directly and cannot be deleted.
     */
    public void showSavedTenants() {
        progressBar.setVisibility(View.GONE);
        List<TenantEntry> entries = loadSavedTenants(this);
        // With no saved list, ResponseCallback shows the dialog that closes the app.
        if (entries.isEmpty()) {
            new ResponseCallback().show();
            return;
        }
        tenantList = entries;
        tenantViews = new ArrayList<>();
        TableLayout table = findViewById(R.id.notificationsTable);
        for (TenantEntry entry : entries) {
            // Each row is inflated without a parent.
            View row = LayoutInflater.from(this).inflate(R.layout.tenant, null);
            ((TextView) row.findViewById(R.id.tenantname_text)).setText(entry.tenantName);
            TextView userIdView = row.findViewById(R.id.userIDTV);
            userIdView.setText(entry.userId);
            // A false isUserIdViewEnabled hides the user id line.
            if (!entry.isUserIdViewEnabled) {
                userIdView.setVisibility(View.GONE);
            }
            ((TextView) row.findViewById(R.id.tenant_avatar_title)).setText(initials(entry.tenantName));
            // In the offline list the description, its icon and the notification marker are always
            // hidden.
            row.findViewById(R.id.tenant_desc).setVisibility(View.GONE);
            row.findViewById(R.id.tenant_desc_icon).setVisibility(View.GONE);
            row.findViewById(R.id.notif_come).setVisibility(View.GONE);
            // A pinned row swaps its arrow for the "unchain" icon. An unpinned row hides the
            // "attached" icon.
            if (entry.isPinned) {
                row.findViewById(R.id.tenant_arrow).setVisibility(View.GONE);
                row.findViewById(R.id.unchain).setVisibility(View.VISIBLE);
            } else {
                row.findViewById(R.id.attached).setVisibility(View.GONE);
            }
            // The tenth argument is the offline flag. It is always "True" here, which matches
            // openOtpPage, where it is "True" only when isOnline() is false.
            row.setOnClickListener(new TenantOtpClickListener(this, entry.insistOffline, entry.otpType, entry.tenantId,
                    entry.isClipboardEnabled, entry.totpExpirationTime, entry.userId, entry.tenantName, entry.otherTenant,
                    "True", entry.isLocationRequired, entry.isIpRequired, entry.otpType, entry.isCorporate,
                    entry.customPolicy));
            // Long-pressing gets NoInternetLongClickListener, so saved rows cannot be deleted.
            row.setOnLongClickListener(new NoInternetLongClickListener(this));
            tenantViews.add(row);
        }
        showTenantViews(tenantViews, table);
    }

    /** First letters of the first two words, without "(". */
    public static String initials(String name) {
        // The name is split on single spaces. Empty words from double spaces and words starting
        // with "(" are skipped, and the loop stops at two letters; for example, "acme (test) labs"
        // gives "AL" and "acme" gives "A".
        StringBuilder letters = new StringBuilder();
        for (String word : name.split(" ")) {
            if (!word.isEmpty() && word.charAt(0) != '(') {
                letters.append(word.charAt(0));
            }
            if (letters.length() == 2) {
                break;
            }
        }
        return letters.toString().toUpperCase();
    }

    /** The connect button: opens AddTenant, passing on the pushed tenant id. */
    public void openAddTenant(Context from, String pushedTenantId, Boolean fromTenantsPage) {
        Intent intent = new Intent(from, AddTenant.class);
        // The key is spelled "fromTenantspage", matching what RegisterUser reads.
        intent.putExtra("fromTenantspage", fromTenantsPage);
        if (pushedTenantId != null) {
            intent.putExtra("tenantid_push", pushedTenantId);
        }
        startActivity(intent);
        finish();
    }

    // endregion

    // region Servers

    /**
     * Stores the s1/c1/h1, s2/c2/h2 servers and points dynamic_url, dynamic_hostname and the
     * certificate at the first one still active; with reload the list is asked for again there.
     */
    public void restoreSession(String s1, String c1, String s2, String c2, String h1, String h2, boolean reload) {
        // All six values are queued even when neither server is active, so they are saved by the
        // commit on either path.
        prefsEditor.putString("s1", s1).putString("c1", c1).putString("h1", h1)
                .putString("s2", s2).putString("c2", c2).putString("h2", h2);
        String url, host, cert;
        // The primary server is preferred, then the secondary. With both inactive, the URL, host
        // and certificate stay as they are and nothing reloads.
        if (primaryServerActive) {
            url = "https://" + s1;
            host = h1;
            cert = c1;
        } else if (secondaryServerActive) {
            url = "https://" + s2;
            host = h2;
            cert = c2;
        } else {
            prefsEditor.commit();
            return;
        }
        // commit() writes synchronously before the certificate and the list are used. baseUrl and
        // serverHost are also set in memory because loadTenants reads the fields, not the
        // preferences.
        prefsEditor.putString("dynamic_url", url).putString("dynamic_hostname", host).commit();
        loadCertificate(cert, getApplicationContext());
        baseUrl = url;
        serverHost = host;
        if (reload) {
            loadTenants();
        }
    }

    /** Writes a server certificate (PEM text) to the "sslcert" file ApiClient trusts. */
    public void loadCertificate(String certificate, Context ctx) {
        try {
            // MODE_PRIVATE replaces the file on every call, so "sslcert" always holds just the
            // last certificate written.
            OutputStreamWriter writer = new OutputStreamWriter(ctx.openFileOutput("sslcert", Context.MODE_PRIVATE));
            writer.write(certificate);
            writer.close();
        } catch (java.io.IOException e) {
            Log.e("Exception", "File write failed: " + e);
        }
    }

    /** Asks get_new_cert for a replacement certificate; CertUpdateHandler installs or keeps it. */
    public static void requestNewCertificate(TenantsPage page) throws JSONException {
        JSONObject body = new JSONObject();
        // put with a string value; the method passes any JSONException on to its caller.
        body.put("device_credential_token", page.sessionToken);
        new ApiClient(page).sendRequest(page.baseUrl + "/register/api/get_new_cert", body,
                new CertUpdateHandler(page, page.getApplicationContext()));
    }

    /**
     * When the page was opened for a pushed session, asks whether it was already confirmed;
     * ConfirmedDialogHandler then offers to reload.
     */
    public static void checkPushedSession(TenantsPage page) {
        // This runs only when the page was started with a "sessionid" extra.
        if (!page.getIntent().hasExtra("sessionid")) {
            return;
        }
        long sessionId = page.getIntent().getLongExtra("sessionid", 0);
        JSONObject body = new JSONObject();
        try {
            body.put("device_credential_token", page.sessionToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The session id goes in the URL path, and the body carries only the device token.
        new ApiClient(page).sendRequest(page.baseUrl + "/register/api/notificationGetBySessionid/" + sessionId, body,
                new ConfirmedDialogHandler(page));
    }

    // endregion

    // region Tenant taps

    /**
     * Pending notifications of one tenant user: TenantsResponseHandler opens the matching
     * confirmation screen, RequestRetryHandler retries.
     */
    public void handlePendingNotification(String tenantId, String tenantUserId) throws JSONException {
        String url = baseUrl + "/register/api/notifications";
        JSONObject body = new JSONObject();
        body.put("device_credential_token", sessionToken);
        body.put("tenantid", tenantId);
        body.put("userid", tenantUserId);
        // The notifications endpoint also answers with an array, so JsonRequest is used again.
        new ApiClient(this).requestQueue.add(new JsonRequest(Request.Method.POST, url, body,
                new TenantsResponseHandler(this, url, body, tenantId, tenantUserId),
                new RequestRetryHandler(this, url, body, tenantId, tenantUserId)));
    }

    /**
     * A row with notifications whose tenant needs the policy check first: public_ip, then
     * check_tenant_policy, then handlePendingNotification.
     */
    public void openOtpScreen(String tenantId, String tenantName, String locationRequired, String ipRequired, String tenantUserId) {
        // The same dialog is passed to the callback, so it can be dismissed whether or not
        // showProgress displayed it.
        ProgressDialog dialog = showProgress();
        String url = baseUrl + "/register/api/public_ip";
        new ApiClient(this).requestQueue.add(new JsonObjectRequest(Request.Method.GET, url, null,
                new CheckTenantPolicyCallback(this, url, dialog, locationRequired, tenantId, tenantUserId, ipRequired, tenantName),
                error -> {
                    eventLogger.appendLog("FAILURE", url, "nil", error.toString(), "Request Failure");
                    // The dialog is dismissed only when showProgress actually showed it, that is,
                    // when no "pushnotification" extra is present.
                    if (!getIntent().hasExtra("pushnotification")) {
                        dialog.dismiss();
                    }
                }));
    }

    /**
     * A row without notifications: public_ip, then check_tenant_policy through
     * TenantCheckSuccessCallback and LoginResponseListener, then continueLogin. RetryLoginCallback
     * calls this again on failure.
     */
    public void openTenantOtp(String tenantId, String tenantUserId, String tenantName, String isCorporate, String token,
                              String appOneTime, String otpType, String locationRequired, String ipRequired,
                              String clipboardEnabled, int totpExpirationTime) {
        ProgressDialog dialog = showProgress();
        String url = baseUrl + "/register/api/public_ip";
        // The success path goes on to the policy check with every tenant value. The failure
        // callback gets the same values, so it can call this method again.
        new ApiClient(this).requestQueue.add(new JsonObjectRequest(Request.Method.GET, url, null,
                new TenantCheckSuccessCallback(this, url, locationRequired, tenantId, tenantUserId, tenantName, otpType,
                        userId, ipRequired, clipboardEnabled, appOneTime, isCorporate, totpExpirationTime, dialog),
                new RetryLoginCallback(this, url, tenantId, tenantUserId, tenantName, isCorporate, token, appOneTime,
                        otpType, locationRequired, ipRequired, clipboardEnabled, totpExpirationTime, dialog)));
    }

    /** The policy allowed the tenant: opens its OTP screen with the account's own key. */
    public void continueLogin(String tenantId, String tenantUserId, String tenantName, String otpType, String email,
                              String ipRequired, String clipboardEnabled, String locationRequired, String appOneTime,
                              String isCorporate, int totpExpirationTime) {
        openOtpPage(tenantId, tenantUserId, tenantName, otpType, "False", locationRequired, ipRequired, clipboardEnabled,
                isCorporate, totpExpirationTime);
    }

    /**
     * New corporate users and other tenants open their OTP screen without the policy round: a
     * corporate tenant's code comes from the account's own key, another tenant's from its stored secret.
     */
    public void openCorporateOtp(String tenantId, String tenantUserId, String tenantName, String isCorporate, String token,
                                 String appOneTime, String otpType, String locationRequired, String ipRequired,
                                 String clipboardEnabled, int totpExpirationTime) {
        // "True" for isCorporate becomes otherTenant "False" and any other value becomes "True";
        // for example, "False" gives "True".
        openOtpPage(tenantId, tenantUserId, tenantName, otpType, isCorporate.equals("True") ? "False" : "True",
                locationRequired, ipRequired, clipboardEnabled, isCorporate, totpExpirationTime);
    }

    public void openOtpPage(String tenantId, String tenantUserId, String tenantName, String otpType, String otherTenant,
                            String locationRequired, String ipRequired, String clipboardEnabled, String isCorporate,
                            int totpExpirationTime) {
        // The tap path is reused by building a TenantOtpClickListener and calling onClick directly
        // with the root view. The offline flag follows isOnline(), and the last argument is
        // "False".
        new TenantOtpClickListener(this, "True", otpType, tenantId, clipboardEnabled, totpExpirationTime, tenantUserId,
                tenantName, otherTenant, isOnline() ? "False" : "True", locationRequired, ipRequired, otpType,
                isCorporate, "False").onClick(rootView);
    }

    /** Reports the opened TOTP page: public_ip, then log_opened_totp_page (TenantsResponseHandler). */
    public void submitRequest(String email, String tenantId, String tenantUserId) {
        String url = baseUrl + "/register/api/public_ip";
        new ApiClient(this).requestQueue.add(new JsonObjectRequest(Request.Method.GET, url, null,
                new TenantsResponseHandler(this, url, email, tenantId, tenantUserId),
                new RequestRetryHandler(this, url, email, tenantId, tenantUserId)));
    }

    /** Fetches the tenant user's secret key (get_corporate_user_secret_key) and stores it. */
    public void syncTenant(String token, String tenantId, String tenantUserId) {
        // This uses the token argument rather than sessionToken, together with this device's
        // ANDROID_ID. CorporateSecretKeyHandler stores the key it receives.
        new ApiClient(this).sendRequest(baseUrl + "/register/api/get_corporate_user_secret_key",
                buildCorporatePayload(token, tenantId, tenantUserId, deviceId),
                new CorporateSecretKeyHandler(this, tenantUserId, tenantId, 1));
    }

    /**
     * The payload builders only fill in the keys the endpoints expect. This one and
     * buildDeletePayload catch JSONException themselves.
     */
    public JSONObject buildCorporatePayload(String token, String tenantId, String tenantUserId, String deviceId) {
        JSONObject json = new JSONObject();
        try {
            json.put("device_credential_token", token);
            json.put("tenantid", tenantId);
            json.put("userid", tenantUserId);
            json.put("device_id", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Unlike the other two builders, this one lets JSONException reach the caller.
     */
    public JSONObject buildCheckPayload(String email, String tenantId, String location, String ip, String token, String tenantUserId) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("email", email);
        json.put("tenantid", tenantId);
        json.put("location", location);
        json.put("ipaddress", ip);
        json.put("device_credential_token", token);
        json.put("userid", tenantUserId);
        return json;
    }

    public JSONObject buildDeletePayload(String token, String tenantId, String tenantUserId, String email) {
        JSONObject json = new JSONObject();
        try {
            json.put("device_credential_token", token);
            json.put("tenantid", tenantId);
            json.put("userid", tenantUserId);
            json.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** The progress dialog is left out when the page was opened from a push notification. */
    public ProgressDialog showProgress() {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.loading));
        // The dialog cannot be cancelled, so it stays until a callback dismisses it.
        dialog.setCancelable(false);
        // When opened from a push the dialog is never shown, but it is still returned so callers
        // can dismiss it on every path.
        if (!getIntent().hasExtra("pushnotification")) {
            dialog.show();
        }
        return dialog;
    }

    // endregion

    // region Device state

    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing ConnectivityManager or no active network counts as offline.
        return info != null && info.isConnected();
    }

    public boolean hasLocationPermission() {
        // Only fine location is checked, although the request below asks for both fine and coarse.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestLocationPermission(int requestCode) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
    }

    public boolean isLocationEnabled() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS provider or the network provider being enabled is enough.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** Request code 2 is the camera for the QR reader (TenantViewClickListener). */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result of request code 2 is checked. A denial or any other request code
        // does nothing here.
        if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, QRReader.class));
        }
    }

    // endregion

    /** One tenant of the list; stored with Gson under "tenants". */
    public static class TenantEntry {
        /**
         * Field names are Gson keys in the saved "tenants" JSON. Renaming one would stop that
         * field being read from lists already saved.
         */
        public String tenantName, userId, tenantId, notificationCount, otherTenant, customPolicy, isCorporate,
                isNewCorporateUser, otpType, isLocationRequired, isIpRequired;
        public Boolean isPinned;
        public String isDeletable, insistOffline, isClipboardEnabled;
        public boolean isUserIdViewEnabled;
        public int totpExpirationTime;
        public String isGenerated;

        public TenantEntry(String tenantName, String userId, String tenantId, String notificationCount, String otherTenant,
                           String customPolicy, String isCorporate, String isNewCorporateUser, String otpType,
                           String isLocationRequired, String isIpRequired, Boolean isPinned, String isDeletable,
                           String insistOffline, String isClipboardEnabled, boolean isUserIdViewEnabled,
                           int totpExpirationTime, String isGenerated) {
            this.tenantName = tenantName;
            this.userId = userId;
            this.tenantId = tenantId;
            this.notificationCount = notificationCount;
            this.otherTenant = otherTenant;
            this.customPolicy = customPolicy;
            this.isCorporate = isCorporate;
            this.isNewCorporateUser = isNewCorporateUser;
            this.otpType = otpType;
            this.isLocationRequired = isLocationRequired;
            this.isIpRequired = isIpRequired;
            this.isPinned = isPinned;
            this.isDeletable = isDeletable;
            this.insistOffline = insistOffline;
            this.isClipboardEnabled = isClipboardEnabled;
            this.isUserIdViewEnabled = isUserIdViewEnabled;
            this.totpExpirationTime = totpExpirationTime;
            this.isGenerated = isGenerated;
        }

        @Override
        public String toString() {
            // Joins the name, tenant id, user id and notification count with "/" for logging.
            return tenantName + "/" + tenantId + "/" + userId + "/" + notificationCount;
        }
    }

    /** One pending notification of the notifications reply. */
    public static class NotificationItem {
        public String otp, tenantId, tenantName;
        public long sessionId;
        public String notificationType, userId, userIdName, pretrain, title, desc, longDesc, url;
        public boolean otpEnabled;
        public String date, verification, ip, agent, browser, platform, tag;

        public NotificationItem(String otp, String tenantId, String tenantName, long sessionId, String notificationType,
                                String userId, String userIdName, String pretrain, String title, String desc,
                                String longDesc, String url, boolean otpEnabled, String date, String verification,
                                String ip, String agent, String browser, String platform, String tag) {
            this.otp = otp;
            this.tenantId = tenantId;
            this.tenantName = tenantName;
            this.sessionId = sessionId;
            this.notificationType = notificationType;
            this.userId = userId;
            this.userIdName = userIdName;
            this.pretrain = pretrain;
            this.title = title;
            this.desc = desc;
            this.longDesc = longDesc;
            this.url = url;
            this.otpEnabled = otpEnabled;
            this.date = date;
            this.verification = verification;
            this.ip = ip;
            this.agent = agent;
            this.browser = browser;
            this.platform = platform;
            this.tag = tag;
        }

        @Override
        public String toString() {
            // Joins the tenant id, user id, type and session id with "/".
            return tenantId + "/" + userId + "/" + notificationType + "/" + sessionId;
        }
    }

    /** A Volley request that posts a JSONObject and delivers the reply as a JSONArray. */
    public static class JsonRequest extends com.android.volley.toolbox.JsonRequest<JSONArray> {
        @SuppressWarnings({"unchecked", "rawtypes"})
        public JsonRequest(int method, String url, JSONObject body, Response.Listener listener, Response.ErrorListener errorListener) {
            // The body is sent as its JSON text. A null body sends none.
            super(method, url, body == null ? null : body.toString(), listener, errorListener);
        }

        @Override
        public Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
            try {
                // The charset comes from the response headers, with PROTOCOL_CHARSET as the
                // fallback. Invalid encoding or text that is not a JSON array becomes a ParseError
                // for the error listener.
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
                return Response.success(new JSONArray(json), HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException | JSONException e) {
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * The data-protection agreement, asked once: approve sends gdpr_update for the user's e-mail
     * (app.ui.ActionClickListener 3, reply in app.callbacks.ActionHandler), deny closes the app.
     */
    public class TenantsCallback {
        /**
         * The outer page is kept so the listeners, which receive this object, can reach its
         * context and fields.
         */
        public final TenantsPage outer = TenantsPage.this;

        public void showAgreement() {
            AlertDialog dialog = new AlertDialog.Builder(outer).create();
            dialog.setMessage(outer.getString(R.string.gdpr_text));
            // The dialog cannot be cancelled, so the user must approve or deny.
            dialog.setCancelable(false);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, outer.getString(R.string.approve),
                    new app.ui.ActionClickListener(this, outer.userId, 3));
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, outer.getString(R.string.deny), new ClickHandler(this, 7));
            dialog.show();
        }

        /** A refused update: the user's registration is dropped and RegisterUser opens. */
        public class RedirectRunnable implements Runnable {
            public final TenantsCallback outer = TenantsCallback.this;

            @Override
            public void run() {
                AlertDialog dialog = new AlertDialog.Builder(outer.outer).create();
                dialog.setMessage(outer.outer.getString(R.string.gdpr_refused));
                // This dialog cannot be dismissed either. OK goes to ActionClickListener 4 with
                // the dialog.
                dialog.setCancelable(false);
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, outer.outer.getString(R.string.email_ok),
                        new app.ui.ActionClickListener(this, dialog, 4));
                dialog.show();
            }
        }
    }

    /** No connection and no saved list: nothing can be shown, so the app closes. */
    public class ResponseCallback {
        public final TenantsPage tenantsPage = TenantsPage.this;

        public void show() {
            // runOnUiThread runs the dialog on the main thread, immediately when the caller is
            // already on it.
            tenantsPage.runOnUiThread(new UiTask());
        }

        public class UiTask implements Runnable {
            public final ResponseCallback listener = ResponseCallback.this;

            @Override
            public void run() {
                AlertDialog dialog = new AlertDialog.Builder(listener.tenantsPage).create();
                dialog.setMessage(listener.tenantsPage.getString(R.string.start_no_internet));
                // A dialog that cannot be cancelled leaves OK as the only way out, and OK passes
                // this task to ActionClickListener 6.
                dialog.setCancelable(false);
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, listener.tenantsPage.getString(R.string.email_ok),
                        new app.handlers.ActionClickListener(this, 6));
                dialog.show();
            }
        }
    }
}
