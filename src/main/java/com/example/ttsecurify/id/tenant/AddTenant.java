/*
 * Lets the user join a tenant by entering a six-character registration code. Each typed character
 * is mirrored into one of six circle buttons, and the code is posted to the server with the stored
 * email and device token. onCreate fills the header from the "PREFS" preferences and sets up the
 * drawer menu, a two-entry language spinner, and the TextWatcher that keeps the circles and
 * digitCount in step. onTenantClicked reads the code back from the circles. TenantCallback then
 * either stores the tenant flag and opens TenantsPage, or shows an error dialog, and failed
 * requests re-enter onTenantClicked through retryState.
 */
package com.example.ttsecurify.id.tenant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import app.events.store.ApiCallback;
import app.events.store.ApiClient;
import androidx.appcompat.app.AppCompatActivity;
import app.tenant.PollState;
import app.notification.TenantMenuItemClickListener;
import com.android.volley.VolleyError;
import app.ui.ActionClickListener;
import app.ui.LocaleUtils;

import com.ttsecurify.lock.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTenant extends AppCompatActivity {

    /**
     * Handle on the "PREFS" file, read in onCreate for the server address, language and profile;
     * prefsEditor writes the language choice back to it.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Number of characters the TextWatcher believes tenantInput holds; each new length is compared
     * with it to tell typing from deleting, so it has to track the input one step at a time.
     */
    public int digitCount;
    public ListView navList;
    /**
     * Base server address from "dynamic_url", read once in onCreate; the request path is appended
     * to it.
     */
    public String dynamicUrl;
    /**
     * Held by the activity and read by every TenantCallback, so retry bookkeeping carries across
     * successive requests instead of starting afresh for each one.
     */
    public PollState retryState;

    public EditText tenantInput;
    /**
     * Six circles that show the code one character each; their text, not tenantInput, is what
     * onTenantClicked sends.
     */
    public Button tenantButton1, tenantButton2, tenantButton3, tenantButton4, tenantButton5, tenantButton6;
    public DrawerLayout mDrawerLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Reads the label declared for this activity and sets it as the title only when one
            // exists (labelRes 0 means none); a failed lookup is only logged.
            ActivityInfo info = getPackageManager().getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA);
            int labelRes;
            labelRes = info.labelRes;
            if(labelRes != 0){
                setTitle(labelRes);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_add_tenant);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        navList = findViewById(R.id.navList);

        final String[] menuItems = { getString(R.string.how_work),getString(R.string.about_us),getString(R.string.help),getString(R.string.contact)};
        final ArrayAdapter<String> menuAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, menuItems);
        navList.setAdapter(menuAdapter);

        navList.setOnItemClickListener(new TenantMenuItemClickListener(this));

        final Spinner navbarSpinner = findViewById(R.id.navbar_spinner);
        // The same "PREFS" file that is read again further down.
        prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        dynamicUrl = prefs.getString("dynamic_url", "");
        prefs.getString("dynamic_hostname", "");

        String language = prefs.getString("language", "");
        String[] navbarItems = new String[2];

        // The active language goes first: empty or "en" gives EN then TR, and "tr" gives TR then
        // EN, so position 0 stands for keeping the current language.
        if(language.equals("")||language.equals("en")){
            navbarItems = new String[]{"  EN", "  TR"};
        }else if(language.equals("tr")) {
            navbarItems = new String[]{"  TR", "  EN"};
        }
        tenantButton1 = findViewById(R.id.circle_tenant_button1);
        tenantButton2 = findViewById(R.id.circle_tenant_button2);
        tenantButton3 = findViewById(R.id.circle_tenant_button3);
        tenantButton4 = findViewById(R.id.circle_tenant_button4);
        tenantButton5 = findViewById(R.id.circle_tenant_button5);
        tenantButton6 = findViewById(R.id.circle_tenant_button6);

        SharedPreferences prefs = getSharedPreferences("PREFS",MODE_PRIVATE);
        final String firstName = prefs.getString("name", "");
        String userSurname = prefs.getString("surname", "");
        String personEmail = prefs.getString("Person", "");
        TextView userName = findViewById(R.id.userName);
        TextView avatarText = findViewById(R.id.avatar);
        // The avatar shows the first letter of the name; the empty check keeps charAt(0) from
        // running on an empty name.
        avatarText.setText(firstName.isEmpty() ? "" : String.valueOf(firstName.charAt(0)));
        TextView desc = findViewById(R.id.desc);
        String fullName = firstName +" "+userSurname;
        userName.setText(fullName);
        desc.setText(personEmail);
        TextView addTenantTitle = findViewById(R.id.addTenantTitle);
        addTenantTitle.setText(getString(R.string.notif_welcome)+" "+firstName);

        ArrayAdapter<String> languageAdapter = new ArrayAdapter<String>(this,R.layout.spinner_item, navbarItems);
        languageAdapter.setDropDownViewResource(R.layout.spinner_item);
        navbarSpinner.setAdapter(languageAdapter);
        final String[] languages = navbarItems;
        navbarSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the language already in use, so selecting it does nothing,
                // including the selection the spinner reports when first shown; without this
                // return the activity would restart itself again and again.
                int spinnerPosition = parent.getSelectedItemPosition();
                if (spinnerPosition == 0) {
                    return;
                }if (languages[spinnerPosition].equals("  EN")){
                    // Switching stores the choice under "language" and restarts this activity, so
                    // the new instance builds its screen again through attachBaseContext and this
                    // onCreate.
                    LocaleUtils.setLanguage(AddTenant.this, "en");
                    prefsEditor.putString("language", "en");
                    prefsEditor.apply();
                    Intent intent = new Intent(AddTenant.this, AddTenant.class);
                    startActivity(intent);
                    finish();
                }else if(languages[spinnerPosition].equals("  TR")) {
                    LocaleUtils.setLanguage(AddTenant.this, "tr");
                    prefsEditor.putString("language", "tr");
                    prefsEditor.apply();
                    Intent intent = new Intent(AddTenant.this, AddTenant.class);
                    startActivity(intent);
                    finish();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        tenantInput = findViewById(R.id.edtTxt);
        // Starts at zero to match the empty input; the watcher below relies on this to tell
        // additions from deletions.
        digitCount = 0;

        tenantInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence c, int start, int before, int count) {
                // A length beyond digitCount is treated as one typed character, whose last
                // character fills the first empty circle; otherwise one character was removed and
                // the circle just past the new length is cleared. For example, typing 4 then 7
                // puts 4 in circle 1 and 7 in circle 2 with digitCount 2, and one backspace gives
                // length 1, so circle 2 is cleared and digitCount becomes 1.
                if (c.length() != 0) {
                    String lastCharacter = String.valueOf(c.charAt(c.length() - 1));
                    // Only the last character is placed and digitCount moves by one per callback,
                    // so the circles follow the input one character change at a time.
                    if(c.length() > digitCount){
                        // If the tenantButton1 is empty, we will set lastCharacter to tenantButton1
                        // and rotate the digitCount up
                        if(tenantButton1.getText().toString().equals("")){
                            tenantButton1.setBackgroundResource(R.drawable.email_button_dark);
                            tenantButton1.setText(lastCharacter);
                        }
                        // If the tenantButton2 is empty, we will set lastCharacter to tenantButton2
                        // and rotate the digitCount up
                        else if(tenantButton2.getText().toString().equals("")){
                            tenantButton2.setBackgroundResource(R.drawable.email_button_dark);
                            tenantButton2.setText(lastCharacter);
                        }
                        // If the tenantButton3 is empty, we will set lastCharacter to tenantButton3
                        // and rotate the digitCount up
                        else if(tenantButton3.getText().toString().equals("")){
                            tenantButton3.setBackgroundResource(R.drawable.email_button_dark);
                            tenantButton3.setText(lastCharacter);
                        }
                        // If the tenantButton4 is empty, we will set lastCharacter to tenantButton4
                        // and rotate the digitCount up
                        else if(tenantButton4.getText().toString().equals("")){
                            tenantButton4.setBackgroundResource(R.drawable.email_button_dark);
                            tenantButton4.setText(lastCharacter);
                        }
                        // If the tenantButton5 is empty, we will set lastCharacter to tenantButton5
                        // and rotate the digitCount up
                        else if(tenantButton5.getText().toString().equals("")){
                            tenantButton5.setBackgroundResource(R.drawable.email_button_dark);
                            tenantButton5.setText(lastCharacter);
                        }
                        // If the tenantButton6 is empty, we will set lastCharacter to tenantButton6
                        // and rotate the digitCount up
                        else if(tenantButton6.getText().toString().equals("")){
                            tenantButton6.setBackgroundResource(R.drawable.email_button_dark);
                            tenantButton6.setText(lastCharacter);
                        }
                        // Counted even when all six circles are full, so a seventh character
                        // raises digitCount to 7 without showing anything, and deleting back to
                        // length 6 matches no branch below and only lowers the count.
                        digitCount = digitCount+1;
                    // If the current charSequence length is not zero, we will clear out the unnecessary circle buttons.
                    }else{
                        // The circle cleared is the one at position length + 1; for example,
                        // length 3 clears circle 4.
                        if(c.length() == 1){
                            tenantButton2.setBackgroundResource(R.drawable.circle_button);
                            tenantButton2.setText("");
                        }else if(c.length() == 2){
                            tenantButton3.setBackgroundResource(R.drawable.circle_button);
                            tenantButton3.setText("");
                        }else if(c.length() == 3){
                            tenantButton4.setBackgroundResource(R.drawable.circle_button);
                            tenantButton4.setText("");
                        }else if(c.length() == 4){
                            tenantButton5.setBackgroundResource(R.drawable.circle_button);
                            tenantButton5.setText("");
                        }else if(c.length() == 5){
                            tenantButton6.setBackgroundResource(R.drawable.circle_button);
                            tenantButton6.setText("");
                        }
                        digitCount = digitCount-1;
                    }
                }else if(c.length() == 0){
                    tenantButton1.setBackgroundResource(R.drawable.circle_button);
                    tenantButton1.setText("");
                    digitCount = digitCount-1;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // TenantCallback reads this field on every failure, so it is in place before any code can
        // be sent.
        retryState = new PollState();
    }

    public void onTenantClicked(View view) {
        // The code is the six circles' text joined in order; empty circles add nothing, so a
        // partly filled code is sent shorter than six characters.
        final String enteredCode = tenantButton1.getText().toString()+tenantButton2.getText().toString()+tenantButton3.getText().toString()+tenantButton4.getText().toString()+tenantButton5.getText().toString()+tenantButton6.getText().toString();
        SharedPreferences sharedPreferences = getSharedPreferences("PREFS",MODE_PRIVATE);
        final String person = sharedPreferences.getString("Person", "");
        String token = sharedPreferences.getString("device_credential_token", "");
        // Without a stored "Person" email no request is sent.
        if(person.equals("")) {
            Toast.makeText(getApplicationContext(), null, Toast.LENGTH_SHORT).show();
        }else {
            JSONObject requestData = new JSONObject();
            // Each value is escaped with JSONObject.quote before the text is parsed into
            // requestData; if parsing failed, the empty object created above would be posted
            // instead.
            String requestJson = "{\n" +"\"device_credential_token\": "+ JSONObject.quote(token)+",\n"+ "\"email\": "+JSONObject.quote(person)+",\n"+ "\"registiration_code\": "+JSONObject.quote(enteredCode)+"\n"+"}";
            try{
                requestData = new JSONObject(requestJson);
            }catch(JSONException e){
                e.printStackTrace();
            }
            ApiClient api = new ApiClient(AddTenant.this);
            // The clicked view goes into the callback so a retry can call onTenantClicked again,
            // which reads the circles and preferences afresh rather than reusing this body.
            api.sendRequest(dynamicUrl + "/register/api/register_user_to_tenant_from_mobile", requestData, new TenantCallback(view));
        }

    }

    /**
     * Reply to the code sent by onTenantClicked; view is handed back to it on each retry.
     */
    public class TenantCallback implements ApiCallback {
        public final AddTenant outer = AddTenant.this;
        /**
         * Kept only to hand back to onTenantClicked when a retry is made.
         */
        public final View view;

        TenantCallback(View view) {
            this.view = view;
        }

        @Override
        public void onError(VolleyError error) {
            // Re-posts once by calling onTenantClicked again, for each of three failures in a
            // row (PollState.retry).
            if (retryState.active) return;
            // Each retry builds a new TenantCallback with the same view but the same retryState.
            if (retryState.retry()) {
                onTenantClicked(view);
            }
        }
        @Override
        public void onResponse(JSONObject response) throws JSONException {
            // getString throws JSONException when "result" is missing; only the exact string
            // "true" counts as success, so "True" or any other value leads to the error dialog.
            String result = response.getString("result");
            if (result.equals("true")) {
                SharedPreferences.Editor editor = getSharedPreferences("PREFS", MODE_PRIVATE).edit();
                editor.putString("isTenantAdded", "Added");
                editor.apply();
                Intent intent = new Intent(AddTenant.this, TenantsPage.class);
                // Clearing the task leaves TenantsPage as the only activity, so Back cannot return
                // to this screen; the keyboard is hidden first, while this activity still has a
                // focused window.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                hideKeyboard(AddTenant.this);
                startActivity(intent);
                finish();
            } else{
                final AlertDialog alertDialog = new AlertDialog.Builder(AddTenant.this).create();
                alertDialog.getWindow().setBackgroundDrawableResource(
                        R.drawable.alerdialog_bg);
                alertDialog.setMessage(getString(R.string.email_code_error));
                // OK clears the six circles and the typed code (ActionClickListener action 1).
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.email_ok),
                        new ActionClickListener(alertDialog, this, 1));
                alertDialog.show();
            }
        }
    }

    /**
     * After the input is emptied, digitCount is taken again from the input's length.
     */
    public static void refreshCodeState(AddTenant addTenant) {
        addTenant.digitCount = addTenant.tenantInput.getText().length();
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    public void OpenKeyboard(View view)
    {
        // Focus moves to tenantInput first because the soft keyboard is shown for the focused
        // field; SHOW_FORCED keeps it open until it is closed explicitly.
        tenantInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(tenantInput, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the saved locale before the activity loads any resources, so
        // getString and the layout in onCreate come out in the chosen language.
        super.attachBaseContext(LocaleUtils.getSavedLocaleContext(newBase));
    }

    public void closeButtonClicked(View view) {
        // Both drawer methods take a View so they can serve as click handlers, and both act on the
        // drawer at the left edge.
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }
    public void navBarButtonClicked(View view) {
        mDrawerLayout.openDrawer(Gravity.LEFT);
    }
}
