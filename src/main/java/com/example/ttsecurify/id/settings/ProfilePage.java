/*
 * Shows the stored profile (name, surname, email and phone from the "PREFS" preferences) in a
 * portrait screen without a title bar. Only name and surname can be edited. Before the color theme
 * is applied to the labels, fields and buttons, the stored tenant code decides whether the default
 * design is reset first. Confirming saves name and surname and reopens the page, so the title
 * shows the new values. Back navigation goes to the tenants page.
 */
package com.example.ttsecurify.id.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.tenant.ColorThemeApplier;
import app.tenant.WhiteLabelManager;
import app.ui.LocaleUtils;

import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import androidx.appcompat.app.AppCompatActivity;

public class ProfilePage extends AppCompatActivity {
    public EditText  nameField;
    public EditText surnameField;
    public EditText emailField;
    public EditText phoneField;
    public TextView titleText;
    public TextView confirmText;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    public ImageView backButtonImage;
    /**
     * Created with the activity; used only to reset the default design when no tenant code is set.
     */
    public WhiteLabelManager whiteLabelManager = new WhiteLabelManager();
    public TextView registerNameText , registerSurnameText, registerEmailText;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       // Get activity info
       try {
           // Uses the manifest label of this activity as its title when one is set; a lookup
           // failure is only logged.
           PackageManager packageManager = getPackageManager();
           ActivityInfo activityInfo = packageManager.getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
           int labelResId = activityInfo.labelRes;
           if (labelResId != 0) {
               setTitle(labelResId);
           }
       } catch (PackageManager.NameNotFoundException e) {
           e.printStackTrace();
       }
        // Must run before setContentView; together with hiding the action bar, the profile title
        // view stands in for a title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_profile_page);
        nameField = findViewById(R.id.name_field);
        surnameField = findViewById(R.id.surname_field);
        emailField = findViewById(R.id.email_field);
        phoneField = findViewById(R.id.phone_field);

        titleText = findViewById(R.id.profile_title);
        backButtonImage = findViewById(R.id.back_button_image);
        registerEmailText = findViewById(R.id.register_email);
        registerSurnameText = findViewById(R.id.register_surname);
        registerNameText = findViewById(R.id.register_name);
        confirmText = findViewById(R.id.txtConfirm);
        relativeLayout = findViewById(R.id.relativeLayout);
        preferences = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        editor = preferences.edit();
        String name = preferences.getString("name", "");
        String surname = preferences.getString("surname", "");
        String email = preferences.getString("Person", "");
        String phone = preferences.getString("phoneNumber","");
        // Name and surname are joined with a space, so with neither stored the title shows a
        // single space.
        titleText.setText(name+" "+surname);
        nameField.setText(name);
        surnameField.setText(surname);
        emailField.setText(email);
        phoneField.setText(phone);
        // Email and phone are shown but cannot be edited, and onProfileConfirmButtonClicked saves
        // neither of them.
        emailField.setEnabled(false);
        phoneField.setEnabled(false);
        // The root content view is handed to the theme applier with the individual views below.
        contentView = getWindow().getDecorView().findViewById(android.R.id.content);
       SharedPreferences sharedPref = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
       String onPremCode = sharedPref.getString("OnPremCode", "");
       String primaryColor = sharedPref.getString("AcceptOkButton", "");
       String secondaryColor = sharedPref.getString("AcceptOkButton", "");
       String cancelColor = sharedPref.getString("RejectCancelButton", "");
       String modalMessageColor = sharedPref.getString("ModalMessageColor", "");
       String modalTitleColor = sharedPref.getString("ModalTitleColor", "");
       String formTitleColor = sharedPref.getString("FormTitleColor", "");
       String formTextColor = sharedPref.getString("FormTextColor", "");
       String linkColor = sharedPref.getString("LinkColor", "");
       String cloudButtonColor = sharedPref.getString("CloudButtonColor", "");
       String cloudButtonTitleColor = sharedPref.getString("CloudButtonTitleColor", "");
       String cloudButtonTextColor = sharedPref.getString("CloudButtonTextColor", "");
       String cloudButtonPrimaryIconColor = sharedPref.getString("CloudButtonPrimaryIconColor", "");
       String cloudButtonSecondaryIconColor = sharedPref.getString("CloudButtonSecondaryIconColor", "");
       String androidNavigationBarColor = sharedPref.getString("AndroidNavbarColor", "#203874");
       Log.e("Hafızadaki Renkler", formTitleColor);

       // The three labels and four input fields are passed as groups so the theme applier can
       // color each group alike.
       TextView[] textViewArray = {registerNameText,registerSurnameText,registerEmailText};
       EditText[] editTextArray = {nameField, surnameField, emailField,phoneField};
       // A tenant code that is "Default", empty or the text "null" counts as no tenant, and only
       // then is the default design reset before the theme is applied; both branches apply the
       // same theme call.
       if((onPremCode.equals("Default"))||(onPremCode.isEmpty())||(onPremCode.equals("null"))) {
           whiteLabelManager.resetDefaultDesign(ProfilePage.this);
           ColorThemeApplier colorThemeApplier = new ColorThemeApplier(ProfilePage.this);

           colorThemeApplier.applyRegisterButtonTheme(this,contentView,textViewArray,editTextArray,backButtonImage,titleText,relativeLayout,confirmText);
       }else{
           ColorThemeApplier colorThemeApplier = new ColorThemeApplier(ProfilePage.this);

           colorThemeApplier.applyRegisterButtonTheme(this,contentView,textViewArray,editTextArray,backButtonImage,titleText,relativeLayout,confirmText);
       }

    }
    public View contentView;
    public RelativeLayout relativeLayout;
    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the saved locale so this screen's strings use the chosen
        // language.
        super.attachBaseContext(LocaleUtils.getSavedLocaleContext(newBase));
    }
    /**
     * Returns to the tenants page and finishes this activity so it is not left on the back stack.
     */
    public void backButtonClicked(View v) {
        Intent intent = new Intent(this, TenantsPage.class);
        startActivity(intent);
        finish();
    }
    @Override
    public void onBackPressed() {
        // Runs the default back handling first, then opens the tenants page.
        super.onBackPressed();
        Intent intent = new Intent(this, TenantsPage.class);
        startActivity(intent);
        finish();
    }
    public void onProfileConfirmButtonClicked(View v) {
        String nameString = nameField.getText().toString();
        String surnameString = surnameField.getText().toString();
        // Values are saved as typed, with no trimming or empty check, so clearing a field stores
        // an empty name or surname.
        editor.putString("name",nameString);
        editor.putString("surname",surnameString);
        editor.apply();
        // Starts this activity again with its own intent and finishes the current one; the new
        // instance reads the just-applied preferences, which apply makes visible in memory at
        // once, so the title and fields show the new name.
        startActivity(getIntent());
        finish();
    }
}
