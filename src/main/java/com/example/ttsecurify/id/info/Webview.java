/*
 * Shows a web page whose URL and title come from the starting intent's "url" and "title" extras,
 * in a portrait screen with JavaScript disabled. onCreate starts the load, shows a modal progress
 * dialog and themes the back icon and the title. A WebViewClient then closes that dialog and shows
 * a toast, either when the page finishes or when an error is reported. Both exits open TenantsPage
 * and finish this activity.
 */
package com.example.ttsecurify.id.info;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import app.logging.ToastHelper;
import app.tenant.ColorThemeApplier;
import app.ui.LocaleUtils;

import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import androidx.appcompat.app.AppCompatActivity;

public class Webview extends AppCompatActivity {
    public WebView webView;
    public ImageView backButtonImage;
    public TextView titleText;
    public String pageUrl;
    public View rootView;
    /**
     * Kept so that the anonymous WebViewClient can pass this activity to ToastHelper.
     */
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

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

        // Setup activity layout
        requestWindowFeature(Window.FEATURE_NO_TITLE); // Request no title bar
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Force portrait mode

        getSupportActionBar().hide();

        setContentView(R.layout.activity_webview);

        titleText = findViewById(R.id.webview_title);
        // Both extras are read with getStringExtra, which yields null when the caller did not
        // supply them.
        String title = getIntent().getStringExtra("title");
        titleText.setText(title); // Set the title text dynamically

        webView = findViewById(R.id.webview_id);
        pageUrl = getIntent().getStringExtra("url");

        // Configure and load the WebView
        webView.getSettings().setJavaScriptEnabled(false);
        webView.loadUrl(pageUrl);

        // The last argument makes the dialog indeterminate; ProgressDialog.show already displays
        // it, and it stays up until a WebViewClient callback dismisses it.
        ProgressDialog dialog = ProgressDialog.show(this, title, getString(R.string.page_loading), true);
        dialog.show();

        backButtonImage = findViewById(R.id.back_button_image);
        Window window = getWindow();
        View decorView = window.getDecorView();
        rootView = decorView.findViewById(android.R.id.content);

        ColorThemeApplier themeApplier = new ColorThemeApplier(this);
        ImageView[] imageViews = {backButtonImage};

        String onPremCode = themeApplier.preferences.getString("OnPremCode", "");
        // An empty code, "Default" or the literal "null" means there is no on-premises tenant, so
        // the built-in design is restored before linkColor is read.
        if (onPremCode.equals("Default") || onPremCode.equals("null") || onPremCode.isEmpty()){
            themeApplier.resetDefaultDesign(this);
        }
        for (ImageView imageView : imageViews) {
            imageView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(themeApplier.linkColor)));
        }
        // The title takes the same link color as the back icon.
        titleText.setTextColor(Color.parseColor(themeApplier.linkColor));

        themeApplier.updateShapeColor(themeApplier.shapeColor, "register_shape", rootView, this);

        // Both callbacks dismiss the dialog captured from onCreate; onPageFinished shows the
        // page_loaded toast, and onReceivedError shows the email_error string.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                new ToastHelper().showToast(getString(R.string.page_loaded), context);
                dialog.dismiss(); // Dismiss progress dialog once the page is loaded
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String url) {
                new ToastHelper().showToast(getString(R.string.email_error), context); // Handle error and show message
                dialog.dismiss();
            }
        });
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the loading string and the toasts resolve in the saved locale.
        super.attachBaseContext(LocaleUtils.getSavedLocaleContext(newBase));
    }

    /**
     * Finishing here keeps this page off the back stack behind TenantsPage.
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
