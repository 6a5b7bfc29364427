/*
 * Shows a time-based one-time code for one tenant and refreshes the screen once per second until
 * the user leaves. onCreate reads the intent extras, picks the key file, applies theme colours
 * and, only when that file exists, starts OtpRefreshTask. The task reads the key through
 * readDecodedFile, readWhiteBoxFile or readPlainFile (the first two decrypt through
 * decryptWhiteBox) and computes a new code when remainingTime shows a new window. Process
 * lifecycle callbacks set or check inBackground, which ends the task's loop, and cancelling the
 * task sends the user back to TenantsPage.
 */
package com.example.ttsecurify.id.otp;

import app.util.AppUtils;
import app.util.StringBuilders;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.logging.ToastHelper;
import app.otp.OtpGenerator;
import app.tenant.ColorThemeApplier;
import app.ui.LocaleUtils;
import app.crypto.WhiteBoxCrypto;
import app.whitebox.WhiteBoxSpace;
import org.apache.commons.codec.binary.Base32;
import totp.TotpAlgorithm;

import behaviour.ClickHandler;

import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

 /**
  * Ticks of 100 ns from year 1 to the Unix epoch: 719162 days, so 719162 * 86400 * 10^7 =
  * 621355968000000000. It is a whole number of days, so windows line up with Unix time for any timeStep
  * that divides 86400.
  */
 public class TOTPPage extends AppCompatActivity implements LifecycleObserver{
     /**
      * The day count uses Gregorian leap rules: 1969*365 = 718685, plus 1969/4 - 1969/100 +
      * 1969/400 = 492 - 19 + 4 = 477, gives 719162. The zero hour, minute and tick terms add
      * nothing.
      */
     public long epochTicks = (((1969L * 365 + 1969 / 4 - 1969 / 100 + 1969 / 400) * 24 + 0) * 60 + 0) * 60 * 10000000 + 0 * 10000000;
     /**
      * 10^7 ticks of 100 ns make one second; remainingTime multiplies currentTimeMillis by 10000
      * to reach the same unit.
      */
     public long ticksPerSecond = 10000000;
     /**
      * Defaults to 30 and is replaced in onCreate by the "totp_expiration_time" extra when
      * present, so it must be set before the task starts.
      */
     public int timeStep = 30;
     public Context context;
     public ImageView copyButton, backButtonImage;
     public TextView titleView, secondaryLabel, totpLabel, otpValue, remainingView;
     public View contentRoot;
     public ProgressBar progressBar;
     public ColorThemeApplier themeHelper;
     public OtpRefreshTask refreshTask;

     public SharedPreferences prefs;
     public String userId;
     public String keyfilepath;
     /**
      * Set by the process ON_STOP handler and read by the background loop, which stops within
      * about a second once it is true.
      */
     public boolean inBackground;
     public String tenantId;
     public String otherTenant;
     public WhiteBoxCrypto whiteBox;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.getSavedLocaleContext(newBase));
    }

    /**
     * Runs a one-second tick loop on a worker thread while each tick updates the code, progress
     * bar and countdown text on the UI thread; how the loop ends decides whether onPostExecute or
     * onCancelled runs.
     */
    public class OtpRefreshTask extends AsyncTask<Void, Long, Void> {
        public final TOTPPage activity = TOTPPage.this;
        public AlertDialog dialog;

        public long remainingTime;
        public String authCode;
        public ProgressBar progressBar;
        public OtpGenerator totpCalculator;
        public TextView remainingText;

        protected void onPreExecute() {
            super.onPreExecute();

            // remainingTime returns a value from timeStep to 2*timeStep-1, so timeStep is subtracted to get 0..timeStep-1.
            this.remainingTime = remainingTime(TOTPPage.this) - timeStep;
            this.totpCalculator = new OtpGenerator();
            this.dialog = new AlertDialog.Builder(TOTPPage.this).create();
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
            progressBar = findViewById(R.id.progressBar4);

            remainingText = findViewById(R.id.remaining);

            // "False" selects the key in tkp_key.txt, decrypted and passed with tenantId to
            // OtpGenerator; any other value reads a Base32 secret from keyfilepath, decrypted
            // first only when the user's "is_whitebox" preference is true.
            if(otherTenant.equals("False")){
                authCode = totpCalculator.generateCode(readDecodedFile(TOTPPage.this ,TOTPPage.this,  "tkp_key.txt"), tenantId, timeStep);

            }else {
                String key_str;
                if (prefs.getBoolean(userId+"is_whitebox", false)){
                     key_str = readWhiteBoxFile(TOTPPage.this ,TOTPPage.this,  keyfilepath);

                }else{
                    key_str = readPlainFile(TOTPPage.this ,TOTPPage.this,  keyfilepath);
                }

                byte[] bytes = new Base32().decode(key_str);
                authCode = TotpAlgorithm.generate(bytes, timeStep, 6, 1);
            }

        }

        /**
         * Each pass asks for a UI update and sleeps one second. cancel(true) interrupts the sleep;
         * the exception is caught and the next check of isCancelled ends the loop.
         */
        protected Void doInBackground(Void... params) {
            while (true) {
                if (isCancelled()||inBackground) {
                    break;
                }
                try {
                    publishProgress();
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
            // The old value is kept so that a jump upward, which means the window rolled over, can
            // be detected. Example with timeStep 30: reads of 2, 1, 0 then 29 trigger a new code
            // on 29.
            long lastRemainingTime = remainingTime;
            remainingTime=remainingTime(TOTPPage.this)-timeStep;
            // The code is regenerated on the tick that reads timeStep-1, or on any tick that reads more
            // than the one before: a slow tick can skip timeStep-1, but the countdown still starts over.
            if(remainingTime==timeStep-1 || remainingTime>lastRemainingTime) {

                if(otherTenant.equals("False")){
                    authCode = totpCalculator.generateCode(readDecodedFile(TOTPPage.this ,TOTPPage.this,  "tkp_key.txt"), tenantId, timeStep);

                }else {
                    String key_str;
                    if (prefs.getBoolean(userId+"is_whitebox", false)){
                         key_str = readWhiteBoxFile(TOTPPage.this ,TOTPPage.this,  keyfilepath);

                    }else{
                         key_str = readPlainFile(TOTPPage.this ,TOTPPage.this,  keyfilepath);
                    }

                    byte[] bytes = new Base32().decode(key_str);
                    authCode = TotpAlgorithm.generate(bytes, timeStep, 6, 1);
                }

            }
            // The text is rewritten on every tick, even when the code has not changed.
            otpValue.setText("" + this.authCode);

            // Progress runs from timeStep-1 down to 0 as the window ends.
            progressBar.setMax(timeStep-1);
            progressBar.setProgress((int) remainingTime);
            // Builds "<prefix> N <suffix>" from two string resources, with N the seconds value
            // just computed.
            remainingText.setText(getString(R.string.remaing_text) + " " + remainingTime + " " + getString(R.string.remeaning_sec));

        }

         /**
          * AsyncTask calls this only when the loop ended without cancel, that is, because
          * inBackground was set; the dialog cannot be dismissed by tapping outside or pressing
          * back.
          */
         protected void onPostExecute(Void result) {
             super.onPostExecute(result);
             this.dialog.setMessage(TOTPPage.this.getString(R.string.refresh_message));
             this.dialog.setCancelable(false);
             this.dialog.setButton(AlertDialog.BUTTON_POSITIVE, TOTPPage.this.getString(R.string.email_ok), new ClickHandler(this, 3));
             this.dialog.show();
         }

        /**
         * Reached after cancel(true) from the back button, the back key or the
         * return-to-foreground handler; it leaves this page for the tenant list.
         */
        protected void onCancelled(Void result) {
            super.onCancelled(result);
            Intent tenantsPage = new Intent(TOTPPage.this, TenantsPage.class);
            startActivity(tenantsPage);
            finish();
        }
    }

    /**
     * Now in ticks minus the year-1 offset is negative for any real clock, so Java's % gives a
     * remainder in (-timeStep, 0]. Example with timeStep = 30, 25 s before the next boundary: the remainder is
     * -25 and this returns 55.
     */
    public static int remainingTime(TOTPPage page) {
        // The tick difference is divided by ticksPerSecond before the remainder, so the result is
        // in whole seconds and partial seconds are dropped.
        return page.timeStep - ((int) ((System.currentTimeMillis() * 10000 - page.epochTicks) / page.ticksPerSecond % page.timeStep));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context=this;

        ActivityInfo info;
        try {
            // Uses the label declared for this activity as the title when it has one; a lookup
            // failure is only printed and the default title stays.
            info = getPackageManager().getActivityInfo(getComponentName(),
                    PackageManager.GET_META_DATA);
            int labelRes = info.labelRes;
           if(labelRes!=0)
               setTitle(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Must come before setContentView, which follows, because window features cannot be
        // requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_totppage);

        // Removed again in onDestroy.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        whiteBox = new WhiteBoxCrypto(2);

        // tenantId feeds both the OtpGenerator call and the per-tenant key file name built below.
        tenantId = getIntent().getStringExtra("tenantid");
        inBackground = false;

        copyButton = findViewById(R.id.copy_otp);
        titleView = findViewById(R.id.confirmation_title);
        backButtonImage = findViewById(R.id.back_button_image);
        secondaryLabel = findViewById(R.id.textView10);
        totpLabel = findViewById(R.id.txt_totp2);
        otpValue = findViewById(R.id.hashfile);
        progressBar = findViewById(R.id.progressBar4);
        remainingView = findViewById(R.id.remaining);


        contentRoot = getWindow().getDecorView().findViewById(android.R.id.content);
        themeHelper = new ColorThemeApplier(this);
        TextView[] labels = {secondaryLabel, totpLabel, otpValue, remainingView};


        copyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setText(otpValue.getText());
                ToastHelper toastHelper = new ToastHelper();
                toastHelper .showToast(getString(R.string.clipboard), context);
            }
        });

        if (getIntent().hasExtra("totp_expiration_time")) {
            timeStep = getIntent().getIntExtra("totp_expiration_time", 30);
        }

        String isClipboardEnabled = getIntent().getStringExtra("is_clipboard_enabled");
        // The copy button is made visible only when this extra equals "True"; otherwise it keeps
        // the visibility set by the layout.
        if (isClipboardEnabled.equals("True")) {
            copyButton.setVisibility(View.VISIBLE);
        }

        prefs = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        userId=getIntent().getStringExtra("userid");

        titleView.setText(getIntent().getStringExtra("_tenant_name"));
        getIntent().getStringExtra("_tenant_name");
        String userName = getIntent().getStringExtra("userid");

        otherTenant = getIntent().getStringExtra("_other_tenant");
        if(otherTenant.equals("False")){
           // Built-in tenant keys always live in one fixed file, whoever the user is.
           keyfilepath="tkp_key.txt";
        }
        else{
            // For other tenants a file named user + tenant + "Otp.txt" is preferred, with user +
            // "Otp.txt" as the fallback. Example: user "u1", tenant "t9" uses "u1t9Otp.txt" if it
            // is among the app's files, else "u1Otp.txt".
            keyfilepath=userName+"Otp.txt";
            String filestring=keyfilepath;
            Context context = this.getApplicationContext();
            String[] filelist = context.fileList();
            for (String file : filelist) {
                if (file.equals(userName+tenantId+"Otp.txt")) {
                    filestring= userName+tenantId+"Otp.txt";
                    break;
                    }
            }
            keyfilepath=filestring;
        }

        String onPremCode = themeHelper.preferences.getString("OnPremCode", "");
        themeHelper.applyBackground(this, contentRoot);
        // A custom design is assumed only when the stored code is not "Default", not the text
        // "null" and not empty; otherwise the default design is restored first. In both cases the
        // four labels get textColor.
        if (!onPremCode.equals("Default") && !onPremCode.equals("null") && !onPremCode.isEmpty()) {
            Log.e("DetailPage", themeHelper.accentColor);
            // tint each label text and move to the next one
            for (int i = 0; i < 4; ) {
                TextView label = labels[i];
                i = StringBuilders.applyTextColor(themeHelper.textColor, label, i, 1);
            }
        } else {
            themeHelper.resetDefaultDesign(this);
            Log.e("DetailPage", themeHelper.accentColor);
            for (int i = 0; i < 4; ) {
                TextView label = labels[i];
                i = StringBuilders.applyTextColor(themeHelper.textColor, label, i, 1);
            }
        }
        // Color.parseColor throws IllegalArgumentException if a theme colour string is not a valid
        // colour, so these five calls depend on ColorThemeApplier supplying valid values.
        titleView.setTextColor(Color.parseColor(themeHelper.primaryColor));
        backButtonImage.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(themeHelper.primaryColor)));
        copyButton.setColorFilter(Color.parseColor(themeHelper.accentColor));
        progressBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor(themeHelper.accentColor)));
        otpValue.setTextColor(Color.parseColor(themeHelper.primaryColor));

        // Without its key file there is no code to draw (an empty key makes the code generators
        // throw), so the page returns to the tenant list as back does.
        if (!getFileStreamPath(keyfilepath).exists()) {
            startActivity(new Intent(this, TenantsPage.class));
            finish();
            return;
        }

        // Started last because onPreExecute reads timeStep, otherTenant, prefs, userId and keyfilepath
        // set above.
        refreshTask = (OtpRefreshTask) new OtpRefreshTask().execute();

    }

    public void backButtonClicked(View view) {
        // Cancelling leads to onCancelled, which opens the tenant list and finishes this page.
        refreshTask.cancel(true);
    }

    public void onBackPressed() {
        // Back does not call the superclass here, so the page closes only through the task's
        // onCancelled.
        refreshTask.cancel(true);
    }

     @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
     public void onMoveToBackground() {
     inBackground=true;
     }

     @OnLifecycleEvent(Lifecycle.Event.ON_START)
     public void onMoveToForeground() {
     if(inBackground){
         // A stop has been seen since the task started; cancelling a task that is still running
         // ends it through onCancelled, which returns to the tenant list.
         refreshTask.cancel(true);
     } }

     @Override
     public void onDestroy() {
         super.onDestroy();
         // Balances the addObserver in onCreate so the process lifecycle stops calling into a
         // destroyed page.
         ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
     }

     static public String readDecodedFile(TOTPPage page, Context context, String filePath) {
        String ret = "";

        try {
            InputStream inputStream = context.openFileInput(filePath);

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString;
                StringBuilder stringBuilder = new StringBuilder();

                // readLine strips line breaks, so a Base64 text written over several lines is
                // joined into one string the basic decoder accepts.
                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
         AppUtils.logWithTag(StringBuilders.create("File not found: "),e.toString(), "login activity");
        } catch (IOException e) {
         AppUtils.logWithTag(StringBuilders.create("Can not read file: "),e.toString(), "login activity");
        }
        // If the file was missing or unreadable, ret is still "" and decodes to an empty array,
        // which is passed on to decryptWhiteBox.
        byte[] encrypted= Base64.getDecoder().decode(ret);
        return page.decryptWhiteBox(encrypted);
    }
    static public String readWhiteBoxFile(TOTPPage page, Context context, String filePath) {
        String ret = "";

        try {
            InputStream inputStream = context.openFileInput(filePath);

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString ="";
                StringBuilder stringBuilder = new StringBuilder();

                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
            AppUtils.logWithTag(StringBuilders.create("File not found: "),e.toString(), "login activity");
        } catch (IOException e) {
            AppUtils.logWithTag(StringBuilders.create("Can not read file: "),e.toString(), "login activity");
        }

        byte[] encrypted= Base64.getDecoder().decode(ret);
        // An empty or missing file returns "" at once, without calling the decryptor.
        if (encrypted.length == 0) {
            return "";
        } else {
            String hex = page.decryptWhiteBox(encrypted);
            // The decrypted text is read as hex pairs and must have even length. Byte.parseByte
            // only accepts pairs 00 to 7F: "41" gives 65, while "80" throws NumberFormatException.
            byte[] secretBytes = new byte[hex.length() / 2];
            int j = 0;
            for (int i = 0; i < hex.length(); i += 2) {
                String hexPair = hex.substring(i, i + 2);
                secretBytes[j] = Byte.parseByte(hexPair, 16);
                j++;

            }
            // Builds the string with the platform default charset.
            return new String(secretBytes);
        }
    }

    public String decryptWhiteBox(byte[] binData) {

        WhiteBoxSpace space = WhiteBoxSpace.Space8;
        String tablespath = getApplicationContext().getFilesDir() + "whitebox_table";
        // space is fixed to Space8 above, so this is always 8.
        int keySize = (space.equals(WhiteBoxSpace.Space8)) ? 8
                : (space.equals(WhiteBoxSpace.Space16)) ? 16
                : 24;

        // The decryptor takes the ciphertext as upper-case hex plus its length in characters, so
        // 16 bytes are sent as 32 characters.
        String enc = whiteBox.toHex(binData);
        String enc_upper = enc.toUpperCase();

        String decStr = whiteBox.whiteBox.decrypt_message(tablespath, keySize, enc_upper, enc_upper.length(), 0);
        // The plaintext must hold a number, then "---", then a hex secret. Without "---",
        // decArr[1] throws ArrayIndexOutOfBoundsException, and a first part that is not a number
        // makes parseDouble throw.
        String[] decArr = decStr.split("---");
        Double recvTime = Double.parseDouble(decArr[0]);

        String recvSecret = decArr[1];
        // The hex part is turned back into bytes and read as UTF-8 to give the key text for the
        // caller.
        return new String(whiteBox.fromHex(recvSecret), StandardCharsets.UTF_8);
    }
    /**
     * Returns the file's lines joined without separators, or "" when the file cannot be opened or
     * read; the task then Base32-decodes this text.
     */
    static public String readPlainFile(TOTPPage page, Context context, String filePath) {
        String ret = "";

        try {
            InputStream inputStream = context.openFileInput(filePath);

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString ="";
                StringBuilder stringBuilder = new StringBuilder();

                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
            AppUtils.logWithTag(StringBuilders.create("File not found: "),e.toString(), "login activity");
        } catch (IOException e) {
            AppUtils.logWithTag(StringBuilders.create("Can not read file: "),e.toString(), "login activity");
        }

        return ret;
    }
}
