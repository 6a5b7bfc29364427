/*
 * Shows contact details, with buttons that start an email or a phone call, themed from the
 * tenant's stored colors. onCreate sets the manifest title, hides the window title and action bar,
 * and locks portrait. It then binds the labels, texts and icons and colors them through
 * ColorThemeApplier, restoring the built-in design first when no on-premises code is stored. The
 * mail and phone handlers hand off to other apps through intents, and both exits return to
 * TenantsPage.
 */
package com.example.ttsecurify.id.info;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import app.tenant.ColorThemeApplier;
import app.ui.LocaleUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import androidx.appcompat.app.AppCompatActivity;

public class ContactUs extends AppCompatActivity {
    /**
     * All three icons, including the back button, are tinted with the link color.
     */
    public ImageView mailImage, phoneImage, backButtonImage;

    /**
     * The header and the contact values take the button text color, and the three labels take the
     * form title color.
     */
    public TextView headerText, contactText1, contactText2, contactText3, contactLabel1, contactLabel2, contactLabel3;

    public View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the title to the activity label from the manifest
        ActivityInfo activityInfo;
        try {
            activityInfo = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            int labelRes = activityInfo.labelRes;
            if (labelRes != 0) {
                setTitle(labelRes);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Window feature requests must precede setContentView, so they come before the layout is
        // inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_contact_us);

        backButtonImage = findViewById(R.id.back_button_image);
        headerText = findViewById(R.id.contact_header_TV);
        // Layout IDs are paired by field number, not by ID order: for example label 2 is
        // textView17 and its value is textView16.
        contactLabel1 = findViewById(R.id.textView14);
        contactText1 = findViewById(R.id.textView15);
        contactLabel2 = findViewById(R.id.textView17);
        contactText2 = findViewById(R.id.textView16);
        contactLabel3 = findViewById(R.id.textView21);
        contactText3 = findViewById(R.id.textView20);
        mailImage = findViewById(R.id.img_mail);
        phoneImage = findViewById(R.id.img_phone);

        Window window = getWindow();
        View decorView = window.getDecorView();
        rootView = decorView.findViewById(android.R.id.content);

        ColorThemeApplier themeApplier = new ColorThemeApplier(this);

        TextView[] textViews = {headerText, contactText1, contactText2, contactText3};
        TextView[] labelViews = {contactLabel1, contactLabel2, contactLabel3};
        ImageView[] imageViews = {backButtonImage, mailImage, phoneImage};

        themeApplier.applyBackground(this, rootView);

        String onPremCode = themeApplier.preferences.getString("OnPremCode", "");
        // An empty code, "Default" or the literal "null" means there is no on-premises tenant, so
        // the built-in design is restored before the color loops read the applier's fields.
        if (onPremCode.equals("Default") || onPremCode.equals("null") || onPremCode.isEmpty()){
            themeApplier.resetDefaultDesign(this);
        }
        for (TextView textView : textViews) {
            textView.setTextColor(Color.parseColor(themeApplier.buttonTextColor));
        }
        for (TextView textView : labelViews) {
            textView.setTextColor(Color.parseColor(themeApplier.formTitleColor));
        }

        for (ImageView imageView : imageViews) {
            imageView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(themeApplier.linkColor)));
        }
        themeApplier.updateShapeColor(themeApplier.shapeColor, "register_shape", rootView, this);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.getSavedLocaleContext(newBase));
    }

    public void onMailButtonClicked(View view) {
        // ACTION_SEND with the contact address in EXTRA_EMAIL; the chooser, which has an empty
        // title, lets the user pick the app that sends it.
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("plain/text");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
        startActivity(Intent.createChooser(i,""));
    }

    public void onPhoneButtonClicked(View view) {
        // ACTION_CALL dials directly, without the dialer's confirmation, which is why the
        // CALL_PHONE permission is checked first.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:+900000000000"));
        // Without the permission this only requests it, with request code 0, and returns; the call
        // starts only when a later tap finds the permission granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CALL_PHONE},0);
        } else {
            startActivity(callIntent);
        }
    }

    /**
     * Starts TenantsPage and finishes, so this screen is not left on the back stack.
     */
    public void backButtonClicked(View view) {
        Intent returnIntent = new Intent(this, TenantsPage.class);
        startActivity(returnIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then TenantsPage is opened just as with the back
        // button.
        super.onBackPressed();
        Intent returnIntent = new Intent(this, TenantsPage.class);
        startActivity(returnIntent);
        finish();
    }
}
