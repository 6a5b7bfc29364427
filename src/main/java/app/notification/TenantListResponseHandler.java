/*
 * Renders the server's tenant list on the Tenants screen. onResponse logs the reply and turns each
 * JSON element into a TenantsPage.TenantEntry. Along the way it may start a corporate secret key
 * fetch and queue a check_totp request. It then sorts the list, saves it as JSON in default
 * preferences, and inflates one themed row per entry with its pin, click and long-click listeners.
 * An empty array shows the placeholder views instead. Both branches hide the progress bar and
 * rebind the connect button.
 */
package app.notification;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import app.events.store.ApiClient;
import app.tenant.ColorThemeApplier;

import com.example.ttsecurify.id.tenant.TenantClickListener;
import com.example.ttsecurify.id.tenant.TenantClickListenerAlt;
import com.example.ttsecurify.id.tenant.TenantsPage;
import com.google.gson.Gson;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ttsecurify.lock.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the tenant list response of the Tenants screen.
 */
public final class TenantListResponseHandler implements Response.Listener {
    /**
     * Every field is fixed at construction, so each call to onResponse reads the same captured
     * page, preferences, token, queue and progress bar.
     */
    public final TenantsPage page;
    /**
     * Used only as the request name in the success log line.
     */
    public final String requestName;
    /**
     * Used only in the success log line, where it is converted with toString.
     */
    public final JSONObject requestBody;
    public final SharedPreferences preferences;
    /**
     * Passed to the corporate payload builder and to each row's click listener.
     */
    public final String token;
    /**
     * The body of every check_totp request this handler queues.
     */
    public final JSONObject payload;
    /**
     * Receives the check_totp requests built in the parsing loop.
     */
    public final RequestQueue requestQueue;
    /**
     * Passed only to the connect button listener, in both the non-empty and the empty branch.
     */
    public final String pushTenantId;
    /**
     * Hidden at the end of both branches, so it stays visible only if onResponse throws before
     * either end.
     */
    public final ProgressBar progressBar;

    public TenantListResponseHandler(
            TenantsPage page,
            String requestName,
            JSONObject requestBody,
            SharedPreferences preferences,
            String token,
            JSONObject payload,
            RequestQueue requestQueue,
            String pushTenantId,
            ProgressBar progressBar
    ) {
        this.page = page;
        this.requestName = requestName;
        this.requestBody = requestBody;
        this.preferences = preferences;
        this.token = token;
        this.payload = payload;
        this.requestQueue = requestQueue;
        this.pushTenantId = pushTenantId;
        this.progressBar = progressBar;
    }

    @Override
    public void onResponse(Object response) {
        // Copies the fields into locals. The body below reads only these locals.
        TenantsPage page = this.page;
        String requestName = this.requestName;
        JSONObject requestBody = this.requestBody;
        SharedPreferences preferences = this.preferences;
        String token = this.token;
        JSONObject payload = this.payload;
        RequestQueue queue = this.requestQueue;
        String pushTenantId = this.pushTenantId;
        ProgressBar progressBar = this.progressBar;

        // Volley delivers the reply as Object, so the cast assumes the request was built to return
        // a JSONArray.
        JSONArray tenantArray = (JSONArray) response;
        page.eventLogger.appendLog("SUCCESS", requestName, requestBody.toString(), tenantArray.toString(), "Response Success");

        if (tenantArray.length() > 0) {
            page.placeholderIcon.setVisibility(View.GONE);
            page.placeholderText.setVisibility(View.GONE);
            page.placeholderButton.setVisibility(View.GONE);

            // A fresh list replaces any previous one, so a repeated response never appends to
            // stale entries.
            page.tenantList = new ArrayList<>();

            Log.e("ForTenantFcm", page.tenantList.toString());

            page.tenantViews = new ArrayList<>();
            TableLayout tableLayout = page.findViewById(R.id.notificationsTable);
            // The parsing and rendering below need tableLayout, so it is looked up once before
            // this loop and handed to every pin listener.
            for (int i = 0; i < tenantArray.length(); i++) {
                try {
                    // Every getString below throws JSONException on a missing key. The catch then
                    // skips adding this element, but the server check after the catch still runs
                    // for it.
                    JSONObject jsonobject = tenantArray.getJSONObject(i);
                    String tenant = jsonobject.getString("tenant");
                    String userid = jsonobject.getString("userid");
                    String tenantid = jsonobject.getString("tenantid");
                    String other_tenant = jsonobject.getString("other_tenant");
                    String number_of_notifications = jsonobject.getString("number_of_notifications");
                    String custom_policy = jsonobject.getString("custom_policy");
                    String is_new_corporate_user = jsonobject.getString("is_new_corporate_user");
                    String is_corporate_user = jsonobject.getString("is_corporate_user");
                    String otp_type = jsonobject.getString("otp_type");
                    String is_location_required = jsonobject.getString("is_location_required");
                    String is_ip_required = jsonobject.getString("is_ip_required");
                    String is_deletable = jsonobject.getString("is_deletable");
                    String insist_offline = jsonobject.getString("insist_offline");
                    // A missing key means false. A present key that is not a boolean throws and
                    // drops the element.
                    boolean is_userid_view_enabled = jsonobject.has("is_userid_view_enabled") ? jsonobject.getBoolean("is_userid_view_enabled") : false;
                    // Stays "false" when the key is absent, because the inner catch swallows the
                    // exception and parsing continues.
                    String is_clipboard_enabled = "false";
                    try {
                         is_clipboard_enabled = jsonobject.getString("is_clipboard_enabled");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // 60 only when the service sends 60, otherwise 30
                    int totp_expiration_time = jsonobject.has("totp_expiration_time") && jsonobject.getInt("totp_expiration_time") == 60 ? 60 : 30;

                    // The pin flag key is tenantid, userid and "is_pinned" joined together. Tenant
                    // "12" with user "u7" reads "12u7is_pinned". It defaults to false.
                    Boolean isPinned = preferences.getBoolean(tenantid + userid + "is_pinned", false);

                    // A 25-character name becomes its first 22 characters plus "...", which is 25
                    // characters again. The shortened name is what gets stored, saved and shown.
                    if (tenant.length() > 22) {
                        tenant = tenant.substring(0, 22) + "...";
                    }
                    // The secret key fetch runs only when all three flags are exactly the string
                    // "True". The comparison is case-sensitive, so "true" does not match.
                    if (insist_offline.equals("True") && is_corporate_user.equals("True") && is_new_corporate_user.equals("True")) {
                        ApiClient apiClient = new ApiClient(page);

                        JSONObject payloadFetch = page.buildCorporatePayload(token, tenantid, userid, page.deviceId);
                        // The trailing 0 is passed as-is to CorporateSecretKeyHandler along with
                        // this tenant's ids.
                        apiClient.sendRequest(page.baseUrl + "/register/api/get_corporate_user_secret_key", payloadFetch, new CorporateSecretKeyHandler(page, userid, tenantid, 0));
                    }
                    page.tenantList.add(new TenantsPage.TenantEntry(tenant, userid, tenantid, number_of_notifications, other_tenant, custom_policy, is_corporate_user, is_new_corporate_user, otp_type, is_location_required, is_ip_required, isPinned, is_deletable, insist_offline, is_clipboard_enabled, is_userid_view_enabled, totp_expiration_time, null));
                    Log.e("ForTenantFcm 2 ", page.tenantList.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (page.baseUrl.equals("https://" + preferences.getString("s1", ""))) {
                    TenantsPage.primaryServerActive = true;
                } else if (page.baseUrl.equals("https://" + preferences.getString("s2", ""))) {
                    TenantsPage.secondaryServerActive = true;
                }
                Log.e("stst1", "dynamic_url:" + page.baseUrl + " -- s1:" + preferences.getString("s1", "") + " Version Hafızadaki : " + preferences.getString("versionServers", "").isEmpty() + "vERSİON iSeMPRY" + !preferences.getString("versionServers", "").isEmpty() + "ALINAN S1:" + preferences.getString("s1", ""));
                // Runs when the page is not on server s1 and stored server data exists. It is also
                // inside the loop, so three elements queue three check_totp requests.
                if (!page.baseUrl.equals("https://" + preferences.getString("s1", "")) && !preferences.getString("versionServers", "").isEmpty()) {
                    // commit writes synchronously, so dynamic_url and dynamic_hostname are stored
                    // before the certificate load and before the URL is read back below.
                    page.prefsEditor.putString("dynamic_url", "https://" + preferences.getString("s1", "")).commit();
                    page.prefsEditor.putString("dynamic_hostname", preferences.getString("h1", "")).commit();
                    Log.e("Alex Line 1306", "URL BURADA BOSA DUSUYOR :" + preferences.getString("s1", "") + "Hostname" + preferences.getString("dynamic_url", "") + preferences.getString("dynamic_hostname", ""));

                    // Loads certificate c1 before the request to s1 is built.
                    page.loadCertificate(preferences.getString("c1", ""),page.getApplicationContext());
                    // The URL is read back from preferences, not taken from the value just
                    // written through appPrefs.
                    String url = preferences.getString("dynamic_url", "") + "/register/api/check_totp";
                    Log.e("stst url 2 ", url);

                    // TotpCheckHandler serves as both the success and the error listener.
                    // CallbackDispatcher, built with mode 0, is passed as the third argument.
                    TenantsPage.JsonRequest checkTotpRequest = new TenantsPage.JsonRequest(Request.Method.POST, url, payload, new CallbackDispatcher(page,preferences,0), new TotpCheckHandler(page,preferences));


                    // add a request to request queue
                    queue.add(checkTotpRequest);
                }
            }

            // Every entry may have been dropped above, leaving the list empty.
            if (!page.tenantList.isEmpty()) {
                Log.e("ForTenantFcm 3", page.tenantList.get(0).notificationCount.toString());
            }
            // Sorting happens before saving and rendering, so the saved JSON and the row order on
            // screen match.
            page.tenantList.sort(SortComparator.KIND_0);

            List<TenantsPage.TenantEntry> tenants = page.tenantList;
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(page).edit();
            // The whole sorted list is serialized with Gson and stored under "tenants" in default
            // preferences. apply writes asynchronously.
            String tenantsJson = new Gson().toJson(tenants);
            editor.putString("tenants", tenantsJson);
            editor.apply();

            for (TenantsPage.TenantEntry entry : page.tenantList) {
                // Each entry gets its own row view. The rows are collected in tenantViews and
                // shown together after the loop.
                View tenantView = LayoutInflater.from(page).inflate(R.layout.tenant, null);

                // Read fresh for each row, because a corporate row below replaces page.colorTheme,
                // and later rows then use the new instance.
                ColorThemeApplier colorTheme = page.colorTheme;
                Log.e("DrawableColor", "ÇALIŞTI");
                ImageView themeDescIcon = tenantView.findViewById(R.id.tenant_desc_icon);
                TextView themeDesc = tenantView.findViewById(R.id.tenant_desc);
                TextView themeAvatar = tenantView.findViewById(R.id.tenant_avatar_title);
                ImageView themeArrow = tenantView.findViewById(R.id.tenant_arrow);
                ImageView themeUnchain = tenantView.findViewById(R.id.unchain);
                ImageView themeAttached = tenantView.findViewById(R.id.attached);
                TextView themeTenantName = tenantView.findViewById(R.id.tenantname_text);
                ImageView themeNotif = tenantView.findViewById(R.id.notif_come);
                ImageView themeFingerprint = tenantView.findViewById(R.id.fingerprint);
                TextView themeUserId = tenantView.findViewById(R.id.userIDTV);
                TextView[] themedTexts = {themeTenantName};
                ImageView[] themedIcons = {themeDescIcon, themeUnchain, themeAttached, themeNotif, themeFingerprint};
                // A custom theme applies unless OnPremCode is "Default", the literal string
                // "null", or empty.
                String onPremCode = colorTheme.preferences.getString("OnPremCode", "");
                if (!onPremCode.equals("Default") && !onPremCode.equals("null") && !onPremCode.isEmpty()) {
                    themeDesc.setTextColor(Color.parseColor(colorTheme.primaryColor));
                    themeAvatar.setTextColor(Color.parseColor(colorTheme.primaryColor));
                    themeUserId.setTextColor(Color.parseColor(colorTheme.secondaryColor));
                    themeTenantName.setTextColor(Color.parseColor(colorTheme.primaryColor));
                    themeArrow.setColorFilter(Color.parseColor(colorTheme.primaryColor), PorterDuff.Mode.SRC_IN);
                } else {
                    Log.e("DrawableColor", "Drawable rengi: else");
                    // Called before the colors are read, so the reads below see whatever this
                    // reset sets.
                    colorTheme.resetDefaultDesign(page);
                    themeDesc.setTextColor(Color.parseColor(colorTheme.primaryColor));
                    themeAvatar.setTextColor(Color.parseColor(colorTheme.primaryColor));
                    themeUserId.setTextColor(Color.parseColor(colorTheme.secondaryColor));
                    themeTenantName.setTextColor(Color.parseColor(colorTheme.primaryColor));
                    themeArrow.setColorFilter(Color.parseColor(colorTheme.primaryColor), PorterDuff.Mode.SRC_IN);
                    // Default theme also tints the name text and the status icons
                    for (TextView themedText : themedTexts) {
                        // themedTexts holds only the tenant name view, so this overrides the
                        // primaryColor set on it just above with accentColor.
                        themedText.setTextColor(Color.parseColor(colorTheme.accentColor));
                    }
                    for (ImageView themedIcon : themedIcons) {
                        themedIcon.setColorFilter(Color.parseColor(colorTheme.secondaryColor), PorterDuff.Mode.SRC_IN);
                    }
                }

                String tenantname = entry.tenantName;
                String userid = entry.userId;
                String tenantid = entry.tenantId;
                String number_of_notifications = entry.notificationCount;
                String is_corporate = entry.isCorporate;
                String other_tenant = entry.otherTenant;
                String is_new_corporate_user = entry.isNewCorporateUser;
                String custom_policy = entry.customPolicy;
                String otp_type = entry.otpType;
                // Per-tenant value stored under "isGenerated_" plus tenantid. It defaults to empty
                // and is passed to the row's click listener.
                String appOneTime = preferences.getString("isGenerated_" + tenantid, "");
                String is_location_required = entry.isLocationRequired;
                String is_ip_required = entry.isIpRequired;
                Boolean isPinned = entry.isPinned;
                String is_deletable = entry.isDeletable;
                String insist_offline = entry.insistOffline;
                String is_clipboard_enabled = entry.isClipboardEnabled;
                int totp_expiration_time = entry.totpExpirationTime;
                boolean is_userid_view_enabled = entry.isUserIdViewEnabled;

                FloatingActionButton fab_otp = tenantView.findViewById(R.id.fab_otp);

                TextView tenant = tenantView.findViewById(R.id.tenantname_text);
                TextView userIdText = tenantView.findViewById(R.id.userIDTV);
                TextView tenantDesc = tenantView.findViewById(R.id.tenant_desc);
                ImageView imageCome = tenantView.findViewById(R.id.notif_come);
                // The shake starts on every row. Rows with no notifications hide the icon further
                // down.
                Animation animation = AnimationUtils.loadAnimation(page.getApplicationContext(), R.anim.shake);
                imageCome.startAnimation(animation);

                TextView avatarText = tenantView.findViewById(R.id.tenant_avatar_title);
                String[] words = tenantname.split(" ");
                StringBuilder initials = new StringBuilder();
                ImageView arrow = tenantView.findViewById(R.id.tenant_arrow);
                ImageView unchain = tenantView.findViewById(R.id.unchain);
                // Shared page state that the initials loop below increments once per non-empty
                // word.
                page.letterIndex = 26;
                //region Click Actions
                if (otp_type.equals("HOTP")) {
                    View qr_icon = tenantView.findViewById(R.id.qr_icon);
                    qr_icon.setVisibility(View.VISIBLE);
                }
                // A pinned row shows the unchain icon in place of the arrow. An unpinned row hides
                // the attached marker.
                if (isPinned) {
                    arrow.setVisibility(View.GONE);
                    unchain.setVisibility(View.VISIBLE);
                } else {
                    View attached = tenantView.findViewById(R.id.attached);
                    attached.setVisibility(View.GONE);
                }
                // The unchain icon of a pinned row unpins it; the arrow of an unpinned row pins it.
                unchain.setOnClickListener(new UnpinButtonListener(page, tenantid, userid, tableLayout));

                arrow.setOnClickListener(new PinButtonListener(page, tenantid, userid, tableLayout));
                //endregion
                for (String word : words) {
                    // Two spaces in a row, or a leading one, leave an empty word without a letter.
                    if (word.isEmpty()) {
                        continue;
                    }
                    page.letterIndex = page.letterIndex + 1;
                    initials.append(word.charAt(0));
                    if (page.letterIndex == 2) {
                        break;
                    }
                }
                // A corporate user who is not new gets the QR theme and the corporate avatar
                // background. The new ColorThemeApplier is stored on the page.
                if (is_corporate.equals("True") && is_new_corporate_user.equals("False")) {
                    page.colorTheme = new ColorThemeApplier(page);
                    page.colorTheme.applyQrTheme(
                            page,
                            page.rootView,
                            page.qrTextViews,
                            page.headerLogo,
                            page.menuButton,
                            page.headerShape,
                            page.headerLayout,
                            page.qrButton
                    );
                    avatarText.setBackground(page.getDrawable(R.drawable.tenant_circle_corporate));
                }
                // Removes any "(" taken from a word that begins with a parenthesis.
                if (initials.toString().contains("(")) {
                    initials = new StringBuilder(initials.toString().replace("(", ""));
                }
                avatarText.setText(initials.toString().toUpperCase());


                // Boolean.parseBoolean("") is false, so the flag defaults to false.
                boolean booleanValue = Boolean.parseBoolean("");
                // A true notificationFCM flag is reset to false through the page editor. Otherwise
                // the value is only logged.
                if (preferences.getBoolean("notificationFCM", booleanValue)) {
                    Log.e("NotificationControlSS", String.valueOf(preferences.getBoolean("notificationFCM", Boolean.parseBoolean(""))));
                    page.prefsEditor.putBoolean("notificationFCM", false);
                    page.prefsEditor.apply();
                } else {
                    Log.e("NotificationControlSS_Else", String.valueOf(preferences.getBoolean("notificationFCM", Boolean.parseBoolean(""))));
                }
                Log.e("controlnotif_come", String.valueOf(number_of_notifications));
                // Only the exact string "0" counts as no notifications. Any other value hides the
                // fingerprint, unchain, arrow and user id views and shows the notification icon.
                if (number_of_notifications.equals("0")) {
                    tenantDesc.setVisibility(View.GONE);
                    View tenant_desc_icon = tenantView.findViewById(R.id.tenant_desc_icon);
                    tenant_desc_icon.setVisibility(View.GONE);
                    imageCome.setVisibility(View.GONE);
                } else {
                    View fingerprintView = tenantView.findViewById(R.id.fingerprint);
                    fingerprintView.setVisibility(View.GONE);
                    View unchainView = tenantView.findViewById(R.id.unchain);
                    unchainView.setVisibility(View.GONE);
                    View arrowImage = tenantView.findViewById(R.id.tenant_arrow);
                    arrowImage.setVisibility(View.GONE);
                    userIdText.setVisibility(View.GONE);
                    imageCome.setVisibility(View.VISIBLE);
                }

                /*
                 * Push flow: when the screen was opened from a notification,
                 * jump to the OTP screen of the pushed tenant.
                 */
                if (page.getIntent().hasExtra("pushnotification") && !page.pushHandled) {
                    // Grab the pushed tenant identifier.
                    String pushedTenantId = page.getIntent().getStringExtra("tenantid_push");
                    if (!number_of_notifications.equals("0")) {
                        // An offline-insisting tenant with pending notifications goes to
                        // handlePendingNotification whatever the pushed id is. This branch never
                        // sets pushHandled.
                        if (insist_offline.equals("True")) {
                            try {
                                page.handlePendingNotification(tenantid, userid);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (pushedTenantId.equals(tenantid)) {
                            page.pushHandled = true; // Lock after single trigger.
                            // A tenant that is not another tenant's and is not a new corporate
                            // user handles its pending notification directly. Otherwise the OTP
                            // screen opens.
                            if (other_tenant.equals("False") && !is_new_corporate_user.equals("True")) {
                                try {
                                    page.handlePendingNotification(tenantid, userid);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                page.openOtpScreen(tenantid, tenantname, is_location_required, is_ip_required, userid);
                            }
                        }

                    }
                }
                // The listener captures this row's values, so a later change to the entry does not
                // reach an existing row.
                tenantView.setOnClickListener(new TenantNotifClickListener(page, number_of_notifications, insist_offline, tenantid, userid, tenantname, is_corporate, token, appOneTime, otp_type, is_location_required, is_ip_required, is_clipboard_enabled, totp_expiration_time, is_new_corporate_user, custom_policy, other_tenant, is_deletable));
                // The substring test runs on the possibly shortened name, so a keyword past the
                // 22nd character is not found.
                tenantDesc.setText(tenantname.contains("Device") || tenantname.contains("Cihaz") || tenantname.contains("Tekrar") || tenantname.contains("İşlem") ? page.getString(R.string.awaitingsCar) : page.getString(R.string.awaitings));

                // A long press goes to the delete listener, which receives the deletable and
                // corporate flags.
                tenantView.setOnLongClickListener(new TenantDeleteLongClickListener(page, is_deletable, is_corporate, tenantid, userid));


                tenant.setText(tenantname);

                // A user id of 30 characters or more shows its first 30 characters plus "...". An
                // id of exactly 30 characters therefore becomes 33.
                if (userid.toString().length() >= 30) {
                    userIdText.setText(userid.substring(0, 30) + "...");
                } else {
                    userIdText.setText(userid);
                }
                if (!is_userid_view_enabled) {
                    userIdText.setVisibility(View.GONE);
                }


                // The OTP button gets a shared listener instance, the same one on every row.
                fab_otp.setOnClickListener(NoOpClickListener.instance);
                page.tenantViews.add(tenantView);
            }

            // Runs once after every row is built, passing all row views and the table.
            page.showTenantViews(page.tenantViews, tableLayout);
            page.connectButton.setBackgroundResource(R.drawable.connect);
            // A non-empty list binds TenantClickListener. The empty branch binds
            // TenantClickListenerAlt.
            page.connectButton.setOnClickListener(new TenantClickListener(page,pushTenantId));
            progressBar.setVisibility(View.GONE);
        } else {
            // An empty array shows the placeholder icon, text and button instead of rows.
            progressBar.setVisibility(View.GONE);

            page.placeholderIcon.setVisibility(View.VISIBLE);
            page.placeholderText.setVisibility(View.VISIBLE);
            page.placeholderButton.setVisibility(View.VISIBLE);
            page.connectButton.setBackgroundResource(R.drawable.connect);
            page.connectButton.setOnClickListener(new TenantClickListenerAlt(page,pushTenantId));
        }

    }
}
