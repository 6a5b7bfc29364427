/*
 * Displays the static activity_how_works layout in portrait, without title bar or action bar,
 * titled from the manifest label when it has one. Its back button and the system back key both
 * open TenantsPage and finish this activity.
 */
package com.example.ttsecurify.id.info;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import app.ui.LocaleUtils;

import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import androidx.appcompat.app.AppCompatActivity;

public class HowWorks extends AppCompatActivity {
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

        // This must run before setContentView, so the layout is inflated only after the window
        // setup.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getSupportActionBar().hide();

        setContentView(R.layout.activity_how_works);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the layout's text resolves in the saved locale.
        super.attachBaseContext(LocaleUtils.getSavedLocaleContext(newBase));
    }

    /**
     * Finishing keeps this screen off the back stack once TenantsPage opens.
     */
    public void backButtonClicked(View view) {
        Intent returnIntent = new Intent(this, TenantsPage.class);
        startActivity(returnIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // TenantsPage opens after the default back handling, matching the back button.
        super.onBackPressed();
        Intent returnIntent = new Intent(this, TenantsPage.class);
        startActivity(returnIntent);
        finish();
    }
}
