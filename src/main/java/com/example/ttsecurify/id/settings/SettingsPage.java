/*
 * A settings screen. onCreate tints views from ColorThemeApplier and loads the PREFS
 * SharedPreferences into switches, a seek bar, an expiry field, two spinners and a location list.
 * It then installs listeners that write changes back through the single shared prefsEditor.
 * Turning the password or fingerprint switch on switches the other two login methods off, and each
 * such change clears login_status. Location rows come from the count_locations and location_valueN
 * keys, and a row's delete button leads to deleteLocation, which asks the server to remove it.
 * Most navigation methods start another activity and finish this one.
 */
package com.example.ttsecurify.id.settings;

import app.util.AppUtils;
import app.util.StringBuilders;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.handlers.ActionHandler;

import com.example.ttsecurify.id.behavioural.BhvTrain;
import com.example.ttsecurify.id.login.ForgotPassword;
import com.example.ttsecurify.id.tenant.TenantsPage;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ttsecurify.lock.R;

import app.dialog.DismissDialogListener;
import app.events.store.ApiClient;
import app.logging.DismissClickListener;
import app.logging.ToastHelper;
import app.notification.MiscUtils;
import app.register.callbacks.DialogActionListener;
import app.register.callbacks.DialogChoiceListener;
import app.tenant.ColorThemeApplier;
import app.tenant.PollState;
import app.ui.DismissAndSetTextListener;
import app.ui.LocaleUtils;
import app.ui.LocationRemovalCallback;
import app.ui.NoOpClickListener;
import app.ui.SettingsClickListener;
import app.ui.SettingsPositionListener;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are public. BhvSwitchListener and BhvLicenseCallback reach prefsEditor, retryState and
 * the activity itself through them.
 */
public class SettingsPage extends AppCompatActivity {

    public ColorThemeApplier themeHelper;
    public View rootView;

    public ImageView backButton;
    /**
     * Mirrors the is_minimized preference. It is read in onCreate and flipped by minimizeClicked,
     * which saves each new value.
     */
    public boolean minimized;
    public Switch passwordSwitch, fingerprintSwitch, locationSwitch;
    public TextView mainText, generalText, passwordTitle, changePasswordText, languageLabel, locationOptionText,
            passwordOptionText, fingerprintOptionText, notificationLabel, expireText, sectionTitle, missRateText, missRateValue;

    public EditText revocEmailInput, expireInputField, revocEmailField;

    public SeekBar missRateBar;

    /**
     * Replaced with a new list on every loadLocations call, so it holds only the rows from the
     * latest build.
     */
    public List<View> locationViews;
    /**
     * Read from count_locations once in onCreate. loadLocations uses this value and does not
     * reread the preference.
     */
    public int locationCount;

    public Spinner languageSpinner;

    /**
     * Prefix for the delete_location endpoint in deleteLocation; it stays empty when dynamic_url
     * was never stored.
     */
    public String baseUrl;

    public SwipeRefreshLayout refreshLayout;

    public SharedPreferences prefs;
    /**
     * One editor serves the whole page, its anonymous listeners and BhvSwitchListener. Each group
     * of puts is followed by apply(), which commits in memory at once and writes to disk
     * asynchronously.
     */
    public SharedPreferences.Editor prefsEditor;
    public Context context;
    public EditText expireInput;

    /**
     * Shared with BhvLicenseCallback, which reads and updates attempts and active. A new one is
     * made on each onCreate, so counting starts over each time the page is created.
     */
    public PollState retryState;

    /**
     * Fallback for count_locations, so a missing key means an empty location list.
     */
    public final static int defaultValue = 0;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION = 1;

    /**
     * Overwritten by isOnline() before each server-dependent action, so it holds only the most
     * recent check.
     */
    public boolean internetAvailable = false;

    public View locationLayout, divider1, divider2, divider3, divider4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the ToastHelper calls inside listeners, where this would be the listener
        // instead of the activity.
        context = this;
        retryState = new PollState();

        PackageManager pm = this.getPackageManager();
        try {
            // labelRes is 0 when the manifest gives the activity no label resource; the title is
            // then left as it is.
            int labelRes = pm.getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA).labelRes;
            if (labelRes != 0) {
                this.setTitle(labelRes);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Window features must be requested before setContentView, which is why this call comes
        // first; requesting them afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_accounts);
        // The content view that the theme helpers below use to find and recolor views and
        // drawables.
        rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        // Initialize UI components and set colors
        themeHelper = new ColorThemeApplier(this);
        backButton = findViewById(R.id.back_button_image);
        mainText = findViewById(R.id.mainTV);
        generalText = findViewById(R.id.general_text);
        languageLabel = findViewById(R.id.general_language);
        passwordOptionText = findViewById(R.id.password_option_text);
        fingerprintOptionText = findViewById(R.id.fingerprint_option_text);
        expireText = findViewById(R.id.expire_text);
        missRateText = findViewById(R.id.behavioural_miss_rate_text);
        notificationLabel = findViewById(R.id.textView18);
        divider4 = findViewById(R.id.view4);
        divider2 = findViewById(R.id.view2);
        divider1 = findViewById(R.id.view);
        passwordTitle = findViewById(R.id.textView24);
        divider3 = findViewById(R.id.view3);
        sectionTitle = findViewById(R.id.textView25);
        missRateBar = findViewById(R.id.sb);
        missRateValue = findViewById(R.id.behavioural_miss_rate_number);
        expireInputField = findViewById(R.id.editText3);
        revocEmailField = findViewById(R.id.revoc_email);
        passwordSwitch = findViewById(R.id.password_switch);
        fingerprintSwitch = findViewById(R.id.fingerprint_switch);
        languageSpinner = findViewById(R.id.general_language_spinner);
        Button changeRevocButton = findViewById(R.id.button5);

        // The views are grouped by the color they receive, so each theme branch below can tint
        // them in loops.
        TextView[] textViewsToModify = {
                languageLabel,
                passwordOptionText,
                fingerprintOptionText,
                expireText,
                missRateText,
                notificationLabel,
                missRateValue
        };

        TextView[] titlesToModify = {
                generalText,
                passwordTitle,
                sectionTitle

        };

        ImageView[] imageViewsToModify = {
                backButton
        };

        View[] viewsToModify = {
                divider4,
                divider2,
                divider1,
                divider3
        };

        Switch[] switchesToModify = {
                passwordSwitch,
                fingerprintSwitch
        };

        // A code of "Default", the literal string "null" or an empty string counts as the default
        // design. Only then is resetDefaultDesign called before the tinting; any other code keeps
        // the stored colors and first recolors the accountschangebutton shape.
        String onPremCode = themeHelper.preferences.getString("OnPremCode", "");
        if (onPremCode.equals("Default") || onPremCode.equals("null") || onPremCode.isEmpty())
        {
            themeHelper.resetDefaultDesign(this);
            themeHelper.applyBackground(this, rootView);

            // Apply color tint to text views
            for (int i = 0; i < textViewsToModify.length; ) {
                // The loop has no increment of its own. It moves on only through the index that
                // applyTextColor returns, given the current index and a step of 1.
                i = StringBuilders.applyTextColor(themeHelper.textColor, textViewsToModify[i], i, 1);
            }

            // Apply color tint to title text views
            for (int i = 0; i < titlesToModify.length; ) {
                i = StringBuilders.applyTextColor(themeHelper.titleTextColor, titlesToModify[i], i, 1);
            }

            // mainText takes the secondary color, not the text color that the other text views
            // get.
            mainText.setTextColor(Color.parseColor(themeHelper.secondaryColor));

            for (int i = 0; i < imageViewsToModify.length; ) {
                i = AppUtils.colorImageAndAdvance(themeHelper.secondaryColor, imageViewsToModify[i], i, 1);
            }
            // The dividers take the title color, so they match the section titles.
            for (View view : viewsToModify) {
                view.setBackgroundColor(Color.parseColor(themeHelper.titleTextColor));
            }
            // Thumb and track get the same single-color list, so a switch looks the same whether
            // it is on or off.
            for (Switch view : switchesToModify) {
                view.setThumbTintList(ColorStateList.valueOf(Color.parseColor(themeHelper.textColor)));
                view.setTrackTintList(ColorStateList.valueOf(Color.parseColor(themeHelper.textColor)));
            }
        }
        else
        {
            themeHelper.applyBackground(this, rootView);
            themeHelper.updateShapeColor(themeHelper.primaryColor, "accountschangebutton", rootView, this);
            // Apply color tint to text views
            for (int i = 0; i < textViewsToModify.length; ) {
                i = StringBuilders.applyTextColor(themeHelper.textColor, textViewsToModify[i], i, 1);
            }

            // Apply color tint to title text views
            for (int i = 0; i < titlesToModify.length; ) {
                i = StringBuilders.applyTextColor(themeHelper.titleTextColor, titlesToModify[i], i, 1);
            }

            mainText.setTextColor(Color.parseColor(themeHelper.secondaryColor));

            for (int i = 0; i < imageViewsToModify.length; ) {
                i = AppUtils.colorImageAndAdvance(themeHelper.secondaryColor, imageViewsToModify[i], i, 1);
            }
            for (View view : viewsToModify) {
                view.setBackgroundColor(Color.parseColor(themeHelper.titleTextColor));
            }
            for (Switch view : switchesToModify) {
                view.setThumbTintList(ColorStateList.valueOf(Color.parseColor(themeHelper.textColor)));
                view.setTrackTintList(ColorStateList.valueOf(Color.parseColor(themeHelper.textColor)));
            }
        }
        // These steps run for both theme branches. Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse, so every theme value used here
        // must be a color string such as "#RRGGBB".
        missRateBar.setProgressBackgroundTintList(ColorStateList.valueOf(Color.parseColor(themeHelper.titleTextColor)));
        missRateBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor(themeHelper.textColor)));
        missRateBar.setSecondaryProgressTintList(ColorStateList.valueOf(Color.parseColor(themeHelper.textColor)));
        missRateBar.setThumbTintList(ColorStateList.valueOf(Color.parseColor(themeHelper.textColor)));
        expireInputField.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(themeHelper.textColor)));
        expireInputField.setTextColor(Color.parseColor(themeHelper.textColor));
        revocEmailField.setHintTextColor(Color.parseColor(themeHelper.primaryColor));
        languageSpinner.setBackgroundColor(Color.parseColor(themeHelper.textColor));
        themeHelper.updateShapeColor(themeHelper.primaryColor, "accountschangebutton", rootView, this);
        changeRevocButton.setTextColor(Color.parseColor(themeHelper.textColor));
        // The spinner gradient uses fixed colors, whatever theme is active.
        themeHelper.updateGradientColors("#C94110", Color.parseColor("#FFFFFF"), 1, "gradient_spinner", rootView, this);




        // Initialize UI components
        Switch passwordSwitch = findViewById(R.id.password_switch);
        Switch behaviouralSwitch = findViewById(R.id.behavioural_option_switch);
        Switch fingerprintSwitch = findViewById(R.id.fingerprint_switch);
        locationSwitch = findViewById(R.id.location_option_switch);
        locationOptionText = findViewById(R.id.location_option_text);
        // The location switch and its label are hidden on each start, yet the switch's checked
        // state and listener are still set further down.
        locationSwitch.setVisibility(View.GONE);
        locationOptionText.setVisibility(View.GONE);
        revocEmailInput = findViewById(R.id.revoc_email);
        prefs = this.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // The stored server base URL is read here; baseUrl is later used as the prefix for the
        // delete request.
        baseUrl = prefs.getString("dynamic_url", "");
        prefs.getString("dynamic_hostname", "");
        String person = prefs.getString("Person", "");
        // Falls back to the stored Person value when no revocation email has been saved.
        String revocEmail = prefs.getString("revoc_email", person);
        revocEmailInput.setText(revocEmail);
        changePasswordText = findViewById(R.id.changePassword);
        locationLayout = findViewById(R.id.loc_lin);

        // Retrieve preferences
        boolean pwIsActive = prefs.getBoolean("pw_is_active", false);
        boolean fpIsActive = prefs.getBoolean("fp_is_active", false);
        boolean pwExisted = prefs.getBoolean("user_pw_existed", false);
        boolean bhvIsActive = prefs.getBoolean("behavioural_is_active", false);
        boolean locationIsActive = prefs.getBoolean("location_is_active", false);
        minimized = prefs.getBoolean("is_minimized", false);
        prefs.getString("location_value", getString(R.string.undefined));

        refreshLayout = findViewById(R.id.swiperefresh);
        refreshLayout.setOnRefreshListener(new ActionHandler(this, 1));
        locationCount = prefs.getInt("count_locations", defaultValue);
        int missRate = prefs.getInt("miss_rate", 0);
        TextView missRateValue = findViewById(R.id.behavioural_miss_rate_number);
        SeekBar sb = findViewById(R.id.sb);
        // The progress is set before the change listener is attached below, so this restore
        // neither fires the listener nor writes the preference.
        sb.setProgress(missRate);
        TextView noLocation = findViewById(R.id.no_loc);

        // The "no locations" label depends only on the count read above; the row table itself is
        // filled later, by loadLocations.
        if(locationCount == 0) {
            noLocation.setVisibility(View.VISIBLE);
        }else{
            noLocation.setVisibility(View.GONE);
        }

        expireInput = findViewById(R.id.editText3);
        long value = prefs.getLong("expire_length", 0);
        // The stored expiry is shown as plain digits, and 0 is shown when none was saved.
        expireInput.setText(value + "");
        // Saving rules: an empty field or any text with a non-digit stores 0; a whole number up to
        // 24 is stored as typed; a larger number shows a warning and stores nothing, so the last
        // saved value stays.
        expireInput.addTextChangedListener(new ValueTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                boolean withinLimit = false;
                long maxValue = 24;
                long currentValue;
                // ".*\\D.*" matches any text with at least one non-digit. So "12" stores 12, "30"
                // opens the warning, and "-5" or "1.5" store 0.
                if(!expireInput.getText().toString().equals("") && !expireInput.getText().toString().matches(".*\\D.*")){
                    currentValue = Long.parseLong(expireInput.getText().toString());
                    withinLimit = currentValue <= maxValue;
                    if(!withinLimit){
                        AlertDialog alertDialog = new AlertDialog.Builder(SettingsPage.this).create();
                        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
                        alertDialog.setMessage(getString(R.string.less_24));
                        // this is the ValueTextWatcher, which gives the listener the page through
                        // outer. value is the expire_length read in onCreate, not the last number
                        // saved since then.
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.email_ok), new DismissAndSetTextListener(this, alertDialog, value));
                        alertDialog.show();
                    }else {
                        prefsEditor.putLong("expire_length", currentValue);
                        prefsEditor.apply();
                    }
                }else{
                    prefsEditor.putLong("expire_length", 0);
                    prefsEditor.apply();
                }
            }
        });

        // Setup spinners
        String selectedLanguage = prefs.getString("language", "");
        // The current language is placed first in the list. Position 0 therefore always means "no
        // change", and only position 1 triggers a switch.
        String[] languages = new String[2];
        String otpType = prefs.getString("otp_type", "");
        String[] otpTypes = new String[2];

        if(selectedLanguage.equals("en") || selectedLanguage.equals("")){
            languages = new String[2];
            languages[0] = "  English";
            languages[1] = "  Turkish";
        }else if(selectedLanguage.equals("tr")) {
            languages = new String[2];
            languages[0] = "  Türkçe";
            languages[1] = "  İngilizce";
        }

        // Spinner adapter
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, languages);
        final String[] finalLanguages = languages;
        Spinner spinner = findViewById(R.id.general_language_spinner);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(adapter);
        // Posted so that it runs after layout, when getHeight() is measured. It moves the dropdown
        // down by the spinner's height plus 3 px, so the list opens below the spinner instead of
        // over it.
        spinner.post(new Runnable() {
            public void run() {
                spinner.setDropDownVerticalOffset(spinner.getDropDownVerticalOffset() + spinner.getHeight() + 3);
            }
        });
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // A Spinner reports its first layout as a selection of position 0. Returning here
                // also skips that initial callback, so opening the page does not restart it.
                if(parentView.getSelectedItemPosition() == 0){
                    return;
                }
                // Both the English and the Turkish labels for each language are compared, because
                // the label text depends on which language is currently shown first.
                if(finalLanguages[parentView.getSelectedItemPosition()].equals("  English") || finalLanguages[parentView.getSelectedItemPosition()].equals("  İngilizce")){
                    LocaleUtils.setLanguage(SettingsPage.this, "en");
                    // The page restarts itself after the new language is saved. The fresh instance
                    // goes through attachBaseContext and loads its strings in that language.
                    Intent intent = new Intent(SettingsPage.this, SettingsPage.class);
                    prefsEditor.putString("language", "en");
                    prefsEditor.apply();
                    startActivity(intent);
                    finish();
                }else if(finalLanguages[parentView.getSelectedItemPosition()].equals("  Turkish") || finalLanguages[parentView.getSelectedItemPosition()].equals("  Türkçe")){
                    LocaleUtils.setLanguage(SettingsPage.this, "tr");
                    Intent intent = new Intent(SettingsPage.this, SettingsPage.class);
                    prefsEditor.putString("language", "tr");
                    prefsEditor.apply();
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        // Setup spinners
        if(otpType.equals("") || otpType.equals("totp")){
            otpTypes = new String[2];
            otpTypes[0] = "  TOTP";
            otpTypes[1] = "  HOTP";
        }else if(otpType.equals("hotp")) {
            otpTypes = new String[2];
            otpTypes[0] = "  HOTP";
            otpTypes[1] = "  TOTP";
        }

        Spinner otpSpinner = findViewById(R.id.general_otp_spinner);
        ArrayAdapter<String> otpAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, otpTypes);
        otpAdapter.setDropDownViewResource(R.layout.spinner_item);
        otpSpinner.setAdapter(otpAdapter);
        otpSpinner.post(new Runnable() {
            public void run() {
                otpSpinner.setDropDownVerticalOffset(otpSpinner.getDropDownVerticalOffset() + otpSpinner.getHeight() + 3);
            }
        });
        final String[] finalOtpTypes = otpTypes;
        otpSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Position 0 is the type already stored, and it is also what the Spinner reports
                // on first layout, so nothing is written for it.
                if(parentView.getSelectedItemPosition() == 0){
                    return;
                }
                if(finalOtpTypes[parentView.getSelectedItemPosition()].equals("  TOTP")){
                    prefsEditor.putString("otp_type", "totp");
                    prefsEditor.apply();
                }else if(finalOtpTypes[parentView.getSelectedItemPosition()].equals("  HOTP")){
                    prefsEditor.putString("otp_type", "hotp");
                    prefsEditor.apply();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });



        // Initialize switches and UI components
        if(missRate == 0){
            missRateValue.setText(getString(R.string.closed));
        }else {
            missRateValue.setText(missRate + "");
        }

        // Starts in the collapsed state when it was saved that way. These are the same views and
        // icon that minimizeClicked hides.
        if(minimized){
            ImageView minimizeLogo = findViewById(R.id.minimize_logo);
            TableLayout tl = findViewById(R.id.notificationsTable);
            TextView locationChangeText = findViewById(R.id.loc_change_text);
            ImageView notificationLogo = findViewById(R.id.notification_logo);
            noLocation.setVisibility(View.GONE);
            tl.setVisibility(View.GONE);
            locationChangeText.setVisibility(View.GONE);
            notificationLogo.setVisibility(View.GONE);
            minimizeLogo.setImageResource(R.drawable.ic_minimize_down);
        }
        // The label follows the thumb while it is dragged, but the preference is saved only when
        // dragging stops.
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(seekBar.getProgress() == 0){
                    missRateValue.setText(getString(R.string.closed));
                }else {
                    missRateValue.setText(seekBar.getProgress() + "");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saving on release gives one preference write per drag instead of one per
                // progress step.
                prefsEditor.putInt("miss_rate", seekBar.getProgress());
                prefsEditor.apply();
            }

        });

        // Set initial status of switches
        if(pwIsActive) {
            passwordSwitch.setChecked(true);
            changePasswordText.setVisibility(View.VISIBLE);
        }
        else
            passwordSwitch.setChecked(false);

        // The fingerprint and behavioural states are restored directly from their saved flags.
        fingerprintSwitch.setChecked(fpIsActive);
        behaviouralSwitch.setChecked(bhvIsActive);

        if(locationIsActive) {
            // An active location feature shows its panel and builds the saved rows at once.
            locationSwitch.setChecked(true);
            locationLayout.setVisibility(View.VISIBLE);
            loadLocations();
        }
        else
            locationSwitch.setChecked(false);

        // Set listener for location switch
        locationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Turning on needs both location permissions and at least one enabled provider.
                // Turning off hides the panel and saves false.
                if(isChecked){
                    String[] requests = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                    if(ContextCompat.checkSelfPermission(SettingsPage.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(SettingsPage.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                        // With neither the GPS nor the network provider enabled, the user is sent
                        // to the system location settings.
                        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                                && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                            new ToastHelper().showToast("Turn on location", context);
                            Intent callGPSSettingIntent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(callGPSSettingIntent);
                            // Returning here skips the apply() below. The switch stays checked
                            // while location_is_active keeps its old value.
                            return;
                        }else{
                            final AlertDialog alertDialog = new AlertDialog.Builder(SettingsPage.this).create();
                            alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
                            alertDialog.setMessage(getString(R.string.location_desc));
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.email_ok), NoOpClickListener.INSTANCE);
                            alertDialog.show();
                            locationLayout.setVisibility(View.VISIBLE);

                            TableLayout tl = findViewById(R.id.notificationsTable);
                            // loadLocations appends rows, so the table is emptied first; otherwise
                            // turning the switch on again would duplicate every row.
                            tl.removeAllViews();
                            loadLocations();

                            prefsEditor.putBoolean("location_is_active", true);
                        }
                    }else{
                        // Without both permissions they are requested, and the outcome is handled
                        // in onRequestPermissionsResult under REQUEST_LOCATION. The switch stays
                        // checked until then.
                        ActivityCompat.requestPermissions(SettingsPage.this, requests, REQUEST_LOCATION);
                        return;
                    }

                }
                else{
                    locationLayout.setVisibility(View.GONE);
                    prefsEditor.putBoolean("location_is_active", false);
                }
                // One apply() commits whichever put the branch above made.
                prefsEditor.apply();
            }
        });

        // Set listeners for the switches
        passwordSwitch.setOnCheckedChangeListener(new SettingsPageListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if(isChecked){

                    // pwExisted is the value read in onCreate and is not reread here. With an
                    // existing password, the switch takes effect at once; otherwise the user is
                    // asked first.
                    if(pwExisted) {
                        changePasswordText.setVisibility(View.VISIBLE);
                        prefsEditor.putBoolean("pw_is_active", true);
                        prefsEditor.putBoolean("login_status", false);
                        prefsEditor.apply();

                        // If other switches are checked, turn them off
                        if(behaviouralSwitch != null && behaviouralSwitch.isChecked()){
                            prefsEditor.putBoolean("behavioural_is_active", false);
                            prefsEditor.putBoolean("login_status", false);
                            prefsEditor.apply();
                            // setChecked(false) fires that switch's own listener, whose off branch
                            // writes its flag and login_status false again.
                            behaviouralSwitch.setChecked(false);
                        }
                        if(fingerprintSwitch != null && fingerprintSwitch.isChecked()){
                            prefsEditor.putBoolean("fp_is_active", false);
                            prefsEditor.putBoolean("login_status", false);
                            prefsEditor.apply();
                            fingerprintSwitch.setChecked(false);
                        }
                    }else {

                        final AlertDialog alertDialog = new AlertDialog.Builder(SettingsPage.this).create();
                        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
                        alertDialog.setTitle(getString(R.string.user_password_option_title));
                        alertDialog.setMessage(getString(R.string.user_password_option_text));
                        // Both buttons receive this listener and the affected switches; what each
                        // one does is decided in its listener class.
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes_title), new DialogActionListener(this, behaviouralSwitch, fingerprintSwitch, 1));
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no_title), new DialogChoiceListener(this, alertDialog, passwordSwitch, 1));
                        alertDialog.show();
                    }
                }
                else{
                    // Turning the password off hides the change-password link and clears
                    // login_status.
                    changePasswordText.setVisibility(View.GONE);
                    prefsEditor.putBoolean("pw_is_active", false);
                    prefsEditor.putBoolean("login_status", false);
                    prefsEditor.apply();
                }
            }
        });

        // Mirrors the password switch: turning on saves fp_is_active and turns the other two
        // methods off. Unlike the password switch, it never asks first.
        fingerprintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    prefsEditor.putBoolean("fp_is_active", true);
                    prefsEditor.putBoolean("login_status", false);
                    prefsEditor.apply();
                    if(behaviouralSwitch != null && behaviouralSwitch.isChecked()){
                        prefsEditor.putBoolean("behavioural_is_active", false);
                        prefsEditor.putBoolean("login_status", false);
                        prefsEditor.apply();
                        behaviouralSwitch.setChecked(false);
                    }
                    if(passwordSwitch != null && passwordSwitch.isChecked()){
                        prefsEditor.putBoolean("pw_is_active", false);
                        prefsEditor.putBoolean("login_status", false);
                        prefsEditor.apply();
                        // This also runs the password listener's off branch, which hides the
                        // change-password link.
                        passwordSwitch.setChecked(false);
                    }
                }
                else{
                    prefsEditor.putBoolean("fp_is_active", false);
                    prefsEditor.putBoolean("login_status", false);
                    prefsEditor.apply();
                }
            }
        });

        // The behavioural switch goes through the license-check flow in BhvSwitchListener instead
        // of saving at once.
        behaviouralSwitch.setOnCheckedChangeListener(new BhvSwitchListener(this, behaviouralSwitch));



        FloatingActionButton fab_metrics = findViewById(R.id.fab_metrics);
        // CLEAR_TOP removes any BhvTrain instance above an existing one in the back stack; this
        // page then finishes.
        fab_metrics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingsPage.this, BhvTrain.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Apply the saved locale when the activity is attached
        super.attachBaseContext(LocaleUtils.getSavedLocaleContext(newBase));
    }

    public void backButtonClicked(View view){
        Intent intent = new Intent(this, TenantsPage.class);
        startActivity(intent);
        finish();
    }

    public void changePwdClicked(View view){

        // The static field is set before startActivity, and being static it keeps its value after
        // this page finishes.
        ForgotPassword.source = "changePWD";
        Intent intent = new Intent(this, ForgotPassword.class);
        startActivity(intent);
        finish();

    }

    /**
     * The connection is checked with isOnline, which does not wait on the network.
     */
    public void changeURLClicked(View view){
        internetAvailable = isOnline();


        // The URL screen opens only with a connection; otherwise a toast appears and the page
        // stays open.
        if(internetAvailable){
            Intent intent = new Intent(this, DynamicURL.class);
            startActivity(intent);
            finish();
        }else{
            new ToastHelper().showToast(getString(R.string.no_internet), context);
        }

    }

    /** Whether the device has a connected network, read from the ConnectivityManager at once. */
    public boolean isOnline() {
        // getActiveNetworkInfo returns null when there is no active network, which gives false
        // here.
        NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Resolves a host name off the main thread. A failed lookup throws and gives false.
     */
    public class InternetCheckTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        public Boolean doInBackground(Void... voids) {
            try {
                InetAddress ipAddr = InetAddress.getByName("google.com");
                // An InetAddress never equals a String, so this expression is true whenever the
                // lookup succeeds.
                return !ipAddr.equals("");
            } catch (Exception e) {
                return false;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A touch that starts outside the focused text field clears its focus and hides the
        // keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int)event.getRawX(), (int)event.getRawY()))
                {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        // The event is still passed on, so the tap also reaches the view under it.
        return super.dispatchTouchEvent( event );
    }

    public void locChangeClicked(View view){
        Intent intent = new Intent(this, LocationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Flips between the collapsed and expanded location panel and saves the new state, so onCreate
     * can restore it.
     */
    public void minimizeClicked(View view){
        ImageView minimizeLogo = findViewById(R.id.minimize_logo);
        TableLayout tl = findViewById(R.id.notificationsTable);
        TextView locationChangeText = findViewById(R.id.loc_change_text);
        ImageView notificationLogo = findViewById(R.id.notification_logo);
        TextView noLocation = findViewById(R.id.no_loc);

        if(!minimized){

            noLocation.setVisibility(View.GONE);
            tl.setVisibility(View.GONE);
            locationChangeText.setVisibility(View.GONE);
            notificationLogo.setVisibility(View.GONE);
            minimizeLogo.setImageResource(R.drawable.ic_minimize_down);

            prefsEditor.putBoolean("is_minimized", true);
            prefsEditor.apply();
            minimized = true;
        }else{

            // Expanding shows the "no locations" label together with the table, whatever the
            // location count.
            noLocation.setVisibility(View.VISIBLE);
            tl.setVisibility(View.VISIBLE);
            locationChangeText.setVisibility(View.VISIBLE);
            notificationLogo.setVisibility(View.VISIBLE);
            minimizeLogo.setImageResource(R.drawable.ic_minimize);

            prefsEditor.putBoolean("is_minimized", false);
            prefsEditor.apply();
            minimized = false;
        }

    }

    /**
     * Builds one table row per saved location and appends it to notificationsTable. Callers that
     * rebuild the list clear the table first.
     */
    public final void loadLocations(){
        TableRow tableRow;
        ArrayList<LocationEntry> entries = new ArrayList<>();
        locationViews = new ArrayList<View>();
        TableLayout tl = findViewById(R.id.notificationsTable);

        TextView noLocation = findViewById(R.id.no_loc);


        // Uses the count read in onCreate. For example, 2 reads location_value0 and
        // location_value1.
        int length = locationCount;

        if(length == 0){
            noLocation.setVisibility(View.VISIBLE);
        }else{
            noLocation.setVisibility(View.GONE);
        }

        for(int i = 0; i < length; i++){
            String value = prefs.getString("location_value" + i, "");
            // The index is kept with the text because it is the key suffix that the delete path
            // uses to find the row's coordinates.
            entries.add(new LocationEntry(i, value));
        }

        for(final LocationEntry entry : entries){

            int index = entry.index;
            String value = entry.text;

            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated without a parent, so the layout params set below are the only ones the row
            // has.
            View locationView = inflater.inflate(R.layout.location, null);
            ImageView deleteLocation = locationView.findViewById(R.id.delete_location);

            TextView locationValueHolder = locationView.findViewById(R.id.location_text);
            locationValueHolder.setText(value);
            locationView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {

                }
            });
            deleteLocation.setOnClickListener(new LocationClickListener(){
                @Override
                public void onClick(View view) {

                    // Deleting needs the server, so the connection is checked first. Without
                    // one, only a toast appears.
                    internetAvailable = isOnline();


                    if(internetAvailable){
                        final AlertDialog alertDialog = new AlertDialog.Builder(SettingsPage.this).create();
                        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
                        alertDialog.setTitle(getString(R.string.delete_loc_title));
                        alertDialog.setMessage(getString(R.string.delete_loc_text));
                        // The confirm button receives the entry's index, the same suffix used for
                        // latitudeN and longitudeN in deleteLocation.
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes_title), new SettingsPositionListener(this, index));
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no_title), new DismissDialogListener(alertDialog, 5));
                        alertDialog.show();
                    }else{
                        new ToastHelper().showToast(getString(R.string.no_internet), context);
                    }

                }
            });
            locationViews.add(locationView);

        }

        // Each location view gets its own TableRow, so the table is a single column.
        for(int j = 0; j < locationViews.size(); j++){

            // create a new TableRow
            tableRow = new TableRow(this);

            // set the layoutParams for the TableRow
            tableRow.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
            View view = locationViews.get(j);

            // Width 0 with weight 1 lets the view fill the row; the height is a fixed 250 px with
            // 4 px side margins.
            TableRow.LayoutParams params =
                    new TableRow.LayoutParams(
                            0,
                            250);
            params.weight = 1.0f;
            params.setMargins(4, 0, 4, 0);

            view.setLayoutParams(params);
            tableRow.addView(view);
            tl.addView(tableRow);


        }
    }

    /**
     * Saves the revocation email only when it matches the pattern; otherwise a toast appears and
     * nothing is written.
     */
    public void changeClicked(View view){
        String email = revocEmailInput.getText().toString();
        Pattern p = Pattern.compile("^[a-zA-Z0-9_+&*-]+(?:\\."+
                "[a-zA-Z0-9_+&*-]+)*@" +
                "(?:[a-zA-Z0-9-]+\\.)+[a-z" +
                "A-Z]{2,7}$");
        if(email == null){
            email = "";
        }
        boolean validEmail = p.matcher(email).matches();
        if(validEmail){
            prefsEditor.putString("revoc_email", email);
            prefsEditor.apply();
            new ToastHelper().showToast("Yeni adres kaydedildi.", context);
            // Clearing focus drops the cursor; dispatchTouchEvent does the same for taps outside
            // the field.
            revocEmailInput.clearFocus();
        }else{
            new ToastHelper().showToast(getString(R.string.wrong_email), context);
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Back always leads to TenantsPage, and this page finishes.
        Intent intent = new Intent(this, TenantsPage.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_LOCATION: {
                // Only the first result is checked, which belongs to coarse location, the first
                // permission in the request.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    final AlertDialog alertDialog = new AlertDialog.Builder(SettingsPage.this).create();
                    alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
                    alertDialog.setMessage(getString(R.string.location_desc));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.email_ok), SettingsClickListener.instance);
                    alertDialog.show();
                    // Repeats the location switch's enable steps (notice, visible panel, rebuilt
                    // table, saved flag) but without the provider check.
                    locationLayout.setVisibility(View.VISIBLE);

                    TableLayout tl = findViewById(R.id.notificationsTable);
                    tl.removeAllViews();

                    loadLocations();

                    prefsEditor.putBoolean("location_is_active", true);
                    prefsEditor.apply();

                }else{
                    // Unchecking fires the location switch's off branch, which hides the panel and
                    // saves location_is_active as false.
                    locationSwitch.setChecked(false);
                    new ToastHelper().showToast("Permission denied", context);
                }
                break;
            }
        }
    }

    /** The password switch listener; dialog listeners reach the page through page. */
    public abstract class SettingsPageListener implements CompoundButton.OnCheckedChangeListener { public final SettingsPage page = SettingsPage.this; }

    /** The expiry field watcher; the limit dialog writes the value back through outer.expireInput. */
    public abstract class ValueTextWatcher implements TextWatcher { public final SettingsPage outer = SettingsPage.this; }

    /** A location row's delete button; the confirm dialog deletes through outer. */
    public abstract class LocationClickListener implements View.OnClickListener { public final SettingsPage outer = SettingsPage.this; }

    /**
     * Pairs a saved location's text with its index, the suffix of its location_valueN, latitudeN
     * and longitudeN keys.
     */
    public class LocationEntry{

        public String text;
        public int index;


        public LocationEntry(int index, String text){
            this.text = text;
            this.index = index;
        }

    }

    /**
     * Sends the server a delete request for the location at indexOfLocation. It identifies the
     * user by Person and device_credential_token and the location by its stored coordinates;
     * LocationRemovalCallback handles the reply with the same index.
     */
    public static void deleteLocation(final SettingsPage settingsPage, final int indexOfLocation) {

        ApiClient api = new ApiClient(settingsPage);

        String email = settingsPage.prefs.getString("Person", "");
        String device_credential_token = settingsPage.prefs.getString("device_credential_token", "");
        String latitude = settingsPage.prefs.getString("latitude" + indexOfLocation, "");
        String longitude = settingsPage.prefs.getString("longitude" + indexOfLocation, "");
        // The coordinates are joined with a comma into a single location string; a missing key
        // contributes an empty string.
        String loc =  MiscUtils.concatThree(latitude, ",", longitude);

        JSONObject body = new JSONObject();

        try {
            body.put("email", email);
            body.put("device_credential_token", device_credential_token);
            body.put("location", loc);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The endpoint is the page's baseUrl followed by /register/api/delete_location.
        api.sendRequest(StringBuilders.appendAll(new StringBuilder(), settingsPage.baseUrl, "/register/api/delete_location").toString(), body, new LocationRemovalCallback(settingsPage, indexOfLocation));

    }

    /**
     * A plain message dialog with one OK button. BhvLicenseCallback uses it for invalid and
     * expired licenses.
     */
    public static void showMessage(SettingsPage settingsPage, String message) {

        AlertDialog alertDialog = new AlertDialog.Builder(settingsPage).create();
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, settingsPage.getString(R.string.email_ok), new DismissClickListener(alertDialog, 7));
        alertDialog.show();

    }

}
