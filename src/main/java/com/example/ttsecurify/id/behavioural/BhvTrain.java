package com.example.ttsecurify.id.behavioural;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Layout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.events.store.ApiClient;
import app.handlers.ActionClickListener;
import app.logging.ToastHelper;
import app.tenant.PollState;
import app.ui.LocaleUtils;

import behaviour.ClickHandler;
import behaviour.DismissListener;
import behaviour.TrainResponseHandler;

import com.example.ttsecurify.id.settings.SettingsPage;
import com.ttsecurify.lock.R;

import androidx.appcompat.app.AppCompatActivity;

import java.net.InetAddress;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/**
 * Screen for behavioural training. The sample count and the completion marker both come from
 * "number_of_data".
 */
public class BhvTrain extends AppCompatActivity {
    public SharedPreferences prefs;
    public Context context;
    public SharedPreferences.Editor editor;

    public String apiUrl;

    public TextView trainNumText, bhvDescription;
    public View constraintLayout3;
    public Button trainButton;
    public static JSONObject trainPayload;

    public ImageView imageView1;
    public TextView text;

    public PollState pollState;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.getSavedLocaleContext(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        try {
            // A labelRes of 0 means the manifest gives no label resource, so the title is left as
            // is.
            int labelRes = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).labelRes;
            if (labelRes != 0)
                setTitle(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_behavioural_metrics);
        prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
        editor = prefs.edit();

        SharedPreferences dynamicUrlPref = getSharedPreferences("PREFS", MODE_PRIVATE);

        apiUrl = dynamicUrlPref.getString("dynamic_url", "");
        String hostname = dynamicUrlPref.getString("dynamic_hostname", "");


        trainNumText = findViewById(R.id.train_num);
        bhvDescription = findViewById(R.id.bhv_description);
        bhvDescription.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);

        int trainNum = prefs.getInt("number_of_data", 0);
        constraintLayout3 = findViewById(R.id.constraintLayout3);
        dataButton = findViewById(R.id.Button01);
        trainButton = findViewById(R.id.train_button);
        imageView1 = findViewById(R.id.imageView1);
        text = findViewById(R.id.sonucView);


        // 0 means no samples yet, and -1 is the completion marker. Any other value is shown as a
        // count.
        if (trainNum == 0) {
            trainNumText.setText(getString(R.string.undefined));
        } else if (trainNum == -1) {
            trainNumText.setText(getString(R.string.completed));
            trainButton.setVisibility(View.GONE);
            bhvDescription.setVisibility(View.GONE);
            constraintLayout3.setVisibility(View.GONE);
            imageView1.setVisibility(View.VISIBLE);
            text.setVisibility(View.VISIBLE);
            // Written every time a completed screen opens. StartupTask checks pw_is_active before
            // behavioural_is_active, so clearing it is what lets behavioural login be chosen.
            editor.putBoolean("behavioural_is_active", true);
            editor.putBoolean("pw_is_active", false);
            editor.apply();
        } else {
            trainNumText.setText(trainNum + "");
        }

        pollState = new PollState();

    }


    public void onTrainButtonClicked(View view) {
        boolean internetON;
        JSONObject json;
        try {
            // get() blocks the calling thread until the lookup finishes, for at most 3 seconds so
            // a stalled network cannot freeze the screen into an app-not-responding dialog. A
            // lookup that takes longer, an interrupt or a failure counts as offline and only
            // shows a toast.
            internetON = (Boolean) new InternetCheckTask().execute().get(3, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            e.printStackTrace();
            internetON = false;
        } catch (InterruptedException e) {
            e.printStackTrace();
            internetON = false;
        } catch (TimeoutException e) {
            e.printStackTrace();
            internetON = false;
        }
        if (internetON == true) {
            ProgressDialog progressDialog = new ProgressDialog(this);
            final AlertDialog alertDialog;
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();

            SharedPreferences personPrefs = getSharedPreferences("PREFS", MODE_PRIVATE);
            personPrefs.edit();
            String  person = personPrefs.getString("Person", "");



            String apiUrlJs =  apiUrl + "/app/api/webjs";

            ConnectivityManager cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // Also requires an active network. A null from getActiveNetworkInfo means none.
            boolean isConnected = activeNetwork != null;

            if(!isConnected){
                progressDialog.dismiss();
                alertDialog = new AlertDialog.Builder(BhvTrain.this).create();
                alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
                alertDialog.setMessage(getString(R.string.no_internet));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.email_ok),
                        new DismissListener(alertDialog, 0));
                alertDialog.show();
            }
            else if(trainPayload==null) {

                progressDialog.dismiss();
                alertDialog = new AlertDialog.Builder(BhvTrain.this).create();
                alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
                alertDialog.setMessage(getString(R.string.not_clicked_pin));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.email_ok),
                        new ActionClickListener(alertDialog, 1));
                alertDialog.show();
            }
            else {
                dataButton = findViewById(R.id.Button01);
                CharSequence uid =  dataButton.getText();
                // The trimmed button text must exactly match the stored Person. For example, "
                // 1234 " matches "1234". On a mismatch the text is cleared.
                String txt = uid.toString().trim();

                    if (!txt.equals(person)) {
                        progressDialog.dismiss();
                        alertDialog = new AlertDialog.Builder(BhvTrain.this).create();
                        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
                        alertDialog.setMessage(getString(R.string.wrong_email));
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.email_ok),
                                new ClickHandler(alertDialog, 0));
                        alertDialog.show();
                        dataButton.setText("");
                    }else {
                        ApiClient apiClient = new ApiClient(this);

                        json = trainPayload;
                        // The progress dialog is still showing here. It is passed to the response
                        // handler together with the client, URL and payload.
                        apiClient.sendRequest(apiUrlJs, json, new TrainResponseHandler(this, progressDialog, apiClient, apiUrlJs, json));
                    }
            }


        } else {
            ToastHelper toastHelper = new ToastHelper();
            toastHelper.showToast(getString(R.string.no_internet), context);
        }


    }


    public void backButtonClicked(View view) {
        Intent intent = new Intent(BhvTrain.this, SettingsPage.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(BhvTrain.this, SettingsPage.class);
        startActivity(intent);
        finish();
    }

    public void onTrainTextClicked(View view) {
        // This is a static field, so it stays set after this screen until something overwrites it.
        NumericKeyPad.currentScreen = "BhvTrain";
        Intent i = new Intent(BhvTrain.this, NumericKeyPad.class);
        startActivity(i);

    }


    public class InternetCheckTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] objects) {
            try {
                InetAddress ipAddress = InetAddress.getByName("google.com");
                // An InetAddress never equals a String, so this is true whenever the name
                // resolves. A failed lookup throws and returns false.
                boolean isConnected = !ipAddress.equals("");
                return isConnected;
            }
            catch (Exception e){
                return false;
            }
        }

    }

    /**
     * Static, so it outlives this activity. It is rebound in onCreate and again before each send.
     */
    public static Button dataButton;

}
