/*
 * Renames a tenant by posting the typed name to the server, together with the stored device token
 * and the "userid" extra from the launching intent. On success it opens TenantsPage; otherwise it
 * shows an error toast. onCreate shapes the window as a full-width panel whose height fits its
 * content, reads the server base address, and applies the colour theme to the label, field, layout
 * and button text. retryState carries retry bookkeeping across the repeated calls that a failed
 * request starts.
 */
package com.example.ttsecurify.id.tenant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.events.store.ApiCallback;
import app.events.store.ApiClient;
import app.tenant.ColorThemeApplier;
import app.tenant.PollState;
import app.tenant.WhiteLabelManager;
import com.android.volley.VolleyError;
import app.ui.LocaleUtils;

import com.ttsecurify.lock.R;

import org.json.JSONException;
import org.json.JSONObject;

public class EditTenantName extends Activity {
    public EditText tenantNameField;
    public SharedPreferences prefs;
    public RelativeLayout layout;
    public PollState retryState;
    public WhiteLabelManager whiteLabelManager = new WhiteLabelManager();
    public View contentView;
    public String dynamicUrl;

    public void editTenantClicked(View view) {
        SharedPreferences sharedPreferences = getSharedPreferences("PREFS", MODE_PRIVATE);
        String token = sharedPreferences.getString("device_credential_token", "");
        String userid = getIntent().getStringExtra("userid");
        String newTenantName = tenantNameField.getText().toString();

        JSONObject requestData = new JSONObject();
        // Each value is escaped with JSONObject.quote before the text is parsed; on a parse
        // failure the empty requestData made above is posted.
        String requestJson = "{\n" +"\"device_credential_token\": "+ JSONObject.quote(token)+",\n"+"\"userid\": "+JSONObject.quote(userid)+",\n"+  "\"tenantname\": "+JSONObject.quote(newTenantName)+"\n"+"}";
        try{
            requestData = new JSONObject(requestJson);
        }catch(JSONException e){
            e.printStackTrace();
        }
        ApiClient api = new ApiClient(EditTenantName.this);
        api.sendRequest(dynamicUrl + "/register/api/update_real_tenantname",requestData, new ApiCallback() {
            @Override
            public void onError(VolleyError error) {
                // A failure re-runs editTenantClicked with the same view, which builds the request
                // again from the field's current text.
                if (retryState.active) return;
                if (retryState.retry()) {
                    editTenantClicked(view);
                }
            }
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                String result = response.getString("result");
                // Only the exact string "True" counts as success; any other value, including
                // "true", shows the email_error toast and keeps this screen open.
                if (result.equals("True")) {
                    Intent intent = new Intent(EditTenantName.this, TenantsPage.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(),getString(R.string.email_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before setContentView; this one removes the title
        // bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA);
            int labelRes;
            labelRes = info.labelRes;
            if(labelRes != 0){
                setTitle(labelRes);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_edit_tenant_name);
        // Centres the window and sizes it to the full screen width with its height fitted to the
        // content, so the screen appears as a panel.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        prefs = getSharedPreferences("PREFS",MODE_PRIVATE);
        prefs.edit();

        // Base address that the request path is appended to in editTenantClicked.
        dynamicUrl = prefs.getString("dynamic_url", "");
        prefs.getString("dynamic_hostname", "");

        tenantNameField = findViewById(R.id.tenant_name_field);

        // Created once per screen, so retries started by separate taps share it.
        retryState = new PollState();

        contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        TextView tenantLabel = findViewById(R.id.textView12);
        TextView buttonText = findViewById(R.id.btnTxtEdit);
        layout = findViewById(R.id.relativeLayout);

        String onPremCode = prefs.getString("OnPremCode", "");
        // "Default", an empty value and "null" all mean no custom theme: the default design is
        // restored before the theme is applied, while other values apply the theme directly.
        if(onPremCode.equals("Default") || onPremCode.isEmpty() || onPremCode.equals("null")){
            Log.e("Renk kontrol2", "else");
            whiteLabelManager.resetDefaultDesign(EditTenantName.this);
            new ColorThemeApplier(EditTenantName.this).applyTextTheme(this, contentView, tenantLabel, tenantNameField, layout, buttonText);
        }else {

            Log.e("Renk kontrol1", "if");

            new ColorThemeApplier(EditTenantName.this).applyTextTheme(this, contentView, tenantLabel, tenantNameField, layout, buttonText);

        }

    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Applies the saved locale to the base context so this screen's strings load in the chosen
        // language.
        super.attachBaseContext(LocaleUtils.getSavedLocaleContext(newBase));
    }
}
