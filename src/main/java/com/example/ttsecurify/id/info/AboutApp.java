package com.example.ttsecurify.id.info;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import app.tenant.ColorThemeApplier;
import app.ui.LocaleUtils;

import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import androidx.appcompat.app.AppCompatActivity;

public class AboutApp extends AppCompatActivity {

    /**
     * Content root of the window, handed to the theme applier for the background and shape
     * updates.
     */
    public View rootView;

    public ImageView backButtonImage, logoImage;
    public TextView aboutText, versionText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the title to the activity label from the manifest
        ActivityInfo activityInfo;
        try {
            // labelRes is 0 when the manifest gives this activity no label of its own, so the
            // title is only replaced when one exists; a failed lookup is only logged and the
            // default title stays.
            activityInfo = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            int labelRes = activityInfo.labelRes;

            if (labelRes != 0) { // Ensure labelRes is valid before setting the title
                setTitle(labelRes);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_about_app);

        PackageInfo pInfo = null;
        try {
            pInfo = AboutApp.this.getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = pInfo.versionName;
        TextView tvVersion = findViewById(R.id.version_txt);
        // tvVersion and versionText resolve the same view, so the version text set here is later
        // recolored through versionText.
        tvVersion.setText("Version: " + versionName);

        backButtonImage = findViewById(R.id.back_button_image);
        logoImage = findViewById(R.id.start_logo);
        aboutText = findViewById(R.id.aboutTV);
        versionText = findViewById(R.id.version_txt);
        TextView copyrightText = findViewById(R.id.copyrightTV);

        TextView[] textViews = {versionText, copyrightText};
        ImageView[] imageViews = {backButtonImage};

        Window window = getWindow();
        View decorView = window.getDecorView();
        rootView = decorView.findViewById(android.R.id.content);

        ColorThemeApplier themeApplier = new ColorThemeApplier(this);
        String onPremCode = themeApplier.preferences.getString("OnPremCode", "");
        // The stored code counts as absent when it is empty, "Default" or the literal string
        // "null"; in that case the built-in design is restored before any color field is read.
        if (onPremCode.equals("Default") || onPremCode.equals("null") || onPremCode.isEmpty()){
            themeApplier.resetDefaultDesign(this);
            themeApplier.applyBackground(this, rootView);

            int color = Color.parseColor(themeApplier.buttonTextColor);

            for (ImageView imageView : imageViews) {
                imageView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(themeApplier.linkColor)));
            }

            for (TextView textView : textViews) {
                textView.setTextColor(color);
            }
        }
        else {
            themeApplier.applyBackground(this, rootView);

            // A stored base64 header logo replaces the layout's logo; with none stored, the layout
            // image stays.
            if (!themeApplier.preferences.getString("InAppHeaderLogo", "").isEmpty()){
                logoImage.setImageBitmap(themeApplier.decodeBase64Image(themeApplier.preferences.getString("InAppHeaderLogo", ""), this));
            }
            int color = Color.parseColor(themeApplier.buttonTextColor);

            for (ImageView imageView : imageViews) {
                imageView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(themeApplier.linkColor)));
            }

            for (TextView textView : textViews) {
                textView.setTextColor(color);
            }

        }
        // Runs after both branches, so the about text takes the link color in either case.
        aboutText.setTextColor(Color.parseColor(themeApplier.linkColor));
        themeApplier.updateShapeColor(themeApplier.shapeColor, "register_shape", rootView, this);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so every string resolved in onCreate uses the
        // context from the saved locale.
        super.attachBaseContext(LocaleUtils.getSavedLocaleContext(newBase));
    }

    /**
     * Public with a View parameter, the form a layout onClick handler needs; finish removes this
     * screen so going back from TenantsPage does not return here.
     */
    public void backButtonClicked(View view) {
        Intent returnIntent = new Intent(this, TenantsPage.class);
        startActivity(returnIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // TenantsPage is still opened after the default back handling, so both exits land there.
        super.onBackPressed();
        Intent returnIntent = new Intent(this, TenantsPage.class);
        startActivity(returnIntent);
        finish();
    }
}
