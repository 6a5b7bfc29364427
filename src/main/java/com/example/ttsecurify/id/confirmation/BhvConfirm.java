/*
 * Confirmation screen that checks a typed PIN or email and sends the behavioural payload to the
 * server. onCreate needs the tenantid, sessionid and notification_type extras, sets the expected
 * value and copies the tenant id into static keypad fields. biyobankButtonClicked opens a keypad,
 * which writes digits into the static pinButton and, on OK, stores the built request in the static
 * webJsPayload. ConfirmButtonClicked then checks connectivity, that payload and the entered text
 * before posting to webJsUrl. It opens BhvResults with a message chosen from the reply. Because
 * the keypads use pinButton, this activity's onCreate must run before a keypad opens.
 */
package com.example.ttsecurify.id.confirmation;

import com.android.volley.VolleyError;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ttsecurify.id.behavioural.NumericKeyPad;
import com.example.ttsecurify.id.behavioural.nonAlphaKeyPad;
import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import app.events.store.ApiCallback;
import app.events.store.ApiClient;

import app.logging.DismissClickListener;
import app.ui.LocaleUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BhvConfirm extends Activity  {

    public String notificationType;
    /**
     * onCreate replaces this value on every path that gets past the extras check, so it only stays
     * in force if onCreate returns early.
     */
    public String expectedPin = "235496";
    public String userId;

    /**
     * Filled by the keypad when its OK button is pressed; this class only reads it, and
     * ConfirmButtonClicked refuses to send while it is null.
     */
    public static JSONObject webJsPayload;

    /**
     * Built in onCreate from the stored "dynamic_url"; a stored value X gives "X/app/api/webjs".
     */
    public static String webJsUrl;
    public String dynamicUrl;
    public SharedPreferences prefs;


    /**
     * Static so the keypad activities can append digits to its text; it must be assigned in
     * onCreate before any keypad starts.
     */
    public static Button pinButton;
    public TextView statusText;
    /**
     * Read from the "pretrain" extra and compared with exactly "True", so "true" does not enable
     * pre-training.
     */
    public static String preTrain;

    public ImageView trainIcon;
    public TextView trainText;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        // Sets the title from the manifest label if one exists; a lookup failure is only printed
        // and the screen continues.
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(),
                    PackageManager.GET_META_DATA);
            int labelRes = info.labelRes;
            if (labelRes != 0) {
                setTitle(labelRes);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // The window feature must be requested before setContentView, or Android rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main3);

        Intent intent = getIntent();

        prefs = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        dynamicUrl = prefs.getString("dynamic_url","");


        webJsUrl = dynamicUrl + "/app/api/webjs";


        // All three extras must be present; otherwise the user is sent to TenantsPage, and the
        // return keeps the rest of onCreate from running with unset fields.
        if (intent.hasExtra("tenantid") && intent.hasExtra("sessionid") && intent.hasExtra("notification_type")) {
            prefs = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
            String tenantid = intent.getStringExtra("tenantid");
            // This writes to the default shared preferences, not the "PREFS" file read elsewhere
            // here; commit writes synchronously.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString("tenantid", tenantid);
            editor.commit();
            notificationType = intent.getStringExtra("notification_type");
            // Copies the tenant id into static fields of both keypads so the payload they build
            // carries it.
            nonAlphaKeyPad.tenantId = intent.getStringExtra("tenantid");
            NumericKeyPad.formCode = intent.getStringExtra("tenantid");
            BhvResults.sessionId = intent.getLongExtra("sessionid", 0);
            userId = intent.getStringExtra("userid");
            preTrain = getIntent().getStringExtra("pretrain");

        } else {
            Intent intent2 = new Intent(BhvConfirm.this, TenantsPage.class);
            BhvConfirm.this.startActivity(intent2);
            finish();
            return;
        }

        // Reassigned on each creation so the static field points at this instance's view.
        pinButton = findViewById(R.id.Button01);
        statusText = findViewById(R.id.TextView04);

        TextView confirmTitle = findViewById(R.id.confirmation_title);
        confirmTitle.setText(getIntent().getStringExtra("tenant_main3"));

        TextView headerText = findViewById(R.id.confirmation_header);
        headerText.setText(getString(R.string.confirmation_header));

        //init of train text components
        trainText = findViewById(R.id.traint_text);
        trainIcon = findViewById(R.id.train_icon);

        if(preTrain.equals("True")){
            trainText.setVisibility(View.VISIBLE);
            trainIcon.setVisibility(View.VISIBLE);
        }

        // For "userid" notifications the expected text is the "verification" extra if present,
        // else the user id; for any other type it is the stored "Person" email.
        if (notificationType.equals("userid")) {
            prefs = getSharedPreferences("PREFS", Context.MODE_PRIVATE);

            String requestedUser = getIntent().getStringExtra("userid_name");

            if(getIntent().hasExtra("verification")){
                expectedPin = getIntent().getStringExtra("verification");
            }
            else{
                expectedPin = userId;
            }
            statusText.setText(requestedUser);

        } else {
            prefs = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
            String personEmail = prefs.getString("Person", "");

            expectedPin = personEmail;
            statusText.setText(getString(R.string.main3_enter_email));

        }

    }

    public void backButtonClicked(View v) {
        Intent i = new Intent(this, TenantsPage.class);
        startActivity(i);
        finish();
    }

    /**
     * Checks run in order (network, payload, text match), and each failure shows an alert and
     * clears the PIN field before returning.
     */
    public void ConfirmButtonClicked(View v){
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean isConnected = true;
        // A null active network means no network at all; a network that exists but is not
        // connected still passes.
        if(cm.getActiveNetworkInfo() == null) {
            isConnected = false;
        }

        if(!isConnected) {
            showAlert("ERROR",getString(R.string.no_internet));
            pinButton.setText("");
            return;
        }

        if(webJsPayload == null){
            showAlert("ERROR",getString(R.string.not_clicked_pin));
            pinButton.setText("");
            return;

        }

        // trim() removes surrounding spaces, so an entered "1234 " matches an expected "1234"; the
        // comparison is otherwise exact and case-sensitive.
        pinButton = findViewById(R.id.Button01);
        String enteredPin = pinButton.getText().toString().trim();

        if(!enteredPin.equals(expectedPin)){

            showAlert("ERROR",getString(R.string.wrong_password));
            pinButton.setText("");
            return;
        }


        //make the call
        ApiClient api = new ApiClient(this);

        // The request is asynchronous, so the callback runs after this method has returned; a
        // reply without "mode" or "result" throws JSONException from getString.
        api.sendRequest(webJsUrl, webJsPayload, new ApiCallback() {
            @Override
            public void onResponse(JSONObject webJsOutput) throws JSONException {
                Intent intent2 = new Intent(BhvConfirm.this, BhvResults.class);

                String mode = webJsOutput.getString("mode");

                // Server-side error modes show a dialog and keep the user on this screen without
                // opening BhvResults.
                if(mode.equals("error_input") ||mode.equals("db_error")){
                    AlertDialog alertDialog = new AlertDialog.Builder(BhvConfirm.this).create();

                    alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
                    alertDialog.setMessage(getString(R.string.email_error));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                            getString(R.string.email_ok), new DismissClickListener(alertDialog, 0));

                    alertDialog.show();
                    return;
                }

                String result = webJsOutput.getString("result");

                // In pre-training the sample count is only shown as a toast and the field cleared,
                // so the user stays here to enter more samples; otherwise a training reply is
                // reported as success.
                if(result.equals("train")){
                    int numberOfTrainData = (Integer) webJsOutput.get("number_of_data");

                    if(preTrain.equals("True")){
                        Toast toast = Toast.makeText(getApplicationContext(), "Train number: " + numberOfTrainData, Toast.LENGTH_LONG);
                        toast.show();
                        pinButton.setText("");
                        return;
                    }
                    intent2.putExtra("tenantid", getIntent().getStringExtra("tenantid"));
                    intent2.putExtra("message", "success");

                }

                else if(result.equals("success")){
                    intent2.putExtra("tenantid", getIntent().getStringExtra("tenantid"));
                    intent2.putExtra("message", "success");
                }
                else if(result.equals("fail")){
                    intent2.putExtra("tenantid", getIntent().getStringExtra("tenantid"));
                    intent2.putExtra("message", "false");
                }
                else{
                    intent2.putExtra("tenantid", getIntent().getStringExtra("tenantid"));
                    intent2.putExtra("message", "hata");
                }


                BhvConfirm.this.startActivity(intent2);

                finish();
            }

            @Override
            public void onError(VolleyError error) {

                // Errors are only logged, with the error text as the tag; the user gets no message
                // and stays on this screen.
                Log.e(String.valueOf(error), "/app/api/webjs , BhvConfirm.java klasöründe ISTEGI OLUSTURULURKEN HATA OLUSTU");

            }
        });

    }

    /**
     * Wraps the base context with the saved locale so getString returns text in that language.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        Context context = LocaleUtils.getSavedLocaleContext(newBase);
        super.attachBaseContext(context);
    }

    /**
     * A username of digits only, such as "12345", opens nonAlphaKeyPad; "ab12" or an empty string
     * fails matches("[0-9]+") and opens NumericKeyPad. The static caller field is set first so the
     * keypad knows to clear pinButton when its back key is pressed.
     */
    public void biyobankButtonClicked(View v){

        Intent intent;

        if (notificationType.equals("userid")) {
            if(getIntent().hasExtra("verification")){
                String username = getIntent().getStringExtra("verification");
                if (username.matches("[0-9]+")) {
                    nonAlphaKeyPad.currentCaller = "BhvConfirm";
                    intent = new Intent(this, nonAlphaKeyPad.class);
                } else {
                    NumericKeyPad.currentScreen = "BhvConfirm";
                    intent = new Intent(this, NumericKeyPad.class);
                }
            }
            else{
                String username = getIntent().getStringExtra("userid");
                if (username.matches("[0-9]+")) {
                    nonAlphaKeyPad.currentCaller = "BhvConfirm";
                    intent = new Intent(this, nonAlphaKeyPad.class);
                } else {
                    NumericKeyPad.currentScreen = "BhvConfirm";
                    intent = new Intent(this, NumericKeyPad.class);
                }
            }
        } else {
            NumericKeyPad.currentScreen = "BhvConfirm";
            intent = new Intent(this, NumericKeyPad.class);
        }

        startActivity(intent);

    }

    /**
     * Sends a "false" result straight to BhvResults without contacting the server.
     */
    public void onNoClicked(View v){
        Intent intent2 = new Intent(this, BhvResults.class);
        intent2.putExtra("message", "false");
        intent2.putExtra("tenantid", getIntent().getStringExtra("tenantid"));

        startActivity(intent2);
        finish();
    }

    /**
     * super.onBackPressed finishes this activity; TenantsPage is then started as well.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, TenantsPage.class);

        startActivity(intent);
        finish();
    }

    /**
     * Shows a dismissible dialog using the given title and message.
     */
    public void showAlert(String errorCode, String detail) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);

        alertDialog.setTitle(errorCode);
        alertDialog.setMessage(detail);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,"OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
        alertDialog.show();
    }

}
