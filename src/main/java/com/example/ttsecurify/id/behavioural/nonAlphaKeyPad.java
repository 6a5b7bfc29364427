package com.example.ttsecurify.id.behavioural;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.example.ttsecurify.id.confirmation.BhvConfirm;
import com.ttsecurify.lock.R;

import app.handlers.PrefsHelper;

import app.events.store.ApiClient;

import behaviour.ArffWriter;
import behaviour.FeatureVector;
import behaviour.KeystrokeTracker;
import behaviour.SensorCollector;

import java.util.ArrayList;

import org.json.JSONException;

public class nonAlphaKeyPad extends Activity implements View.OnTouchListener, View.OnClickListener{

    public static String tenantId;

    public static String currentCaller = "MainActivity"; //default caller is the main activity
    public final ArrayList<Long> pressTimestamps = new ArrayList<>(); //keeps the timestamps of the key presses
    public FeatureVector touchTimings; //contains the times of press and release events of the pin entry
    public SensorCollector sensorCollector; //Handler for sensor collector
    public KeystrokeTracker keystrokeTracker; //Handler for keystroke controller
    public ArffWriter arffWriter; //Handler for file processing

    public final void appendDigit(String digit)       //appends the numbers that come from different listeners
    {
        BhvConfirm.pinButton.setText( BhvConfirm.pinButton.getText().toString() + digit );
        keystrokeTracker.onTextChanged(BhvConfirm.pinButton.getText().toString());
    }

    public final void recordTouch(MotionEvent event, String digit) {//called when a number is clicked
        int action = event.getAction() & MotionEvent.ACTION_MASK;  //gets the action it receives
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                keystrokeTracker.timestamps[0] = event.getEventTime();  //timing is recorded here
                break;
            case MotionEvent.ACTION_UP:
                keystrokeTracker.timestamps[1] = event.getEventTime();  //timing is recorded here
                appendDigit(digit);
                break;
            default:
                return;  //do nothing comes here
        }
        pressTimestamps.add(event.getEventTime());
    }

    public boolean onTouch (View v, MotionEvent event) //when the NUMBERS listener calls this method
    {
        int action = event.getAction();   //takes the action is received

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:        //if the action is down

                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(VibrationEffect.createOneShot(50,
                        VibrationEffect.DEFAULT_AMPLITUDE)); //the screen is being vibrated for the pressing time of 50ms
                v.getBackground().setColorFilter(0xe0f47521, PorterDuff.Mode.SRC_ATOP); //tints the background while pressed
                v.invalidate();
                break;

            case MotionEvent.ACTION_UP:

                v.getBackground().clearColorFilter(); //if the background color is changed clear the color filter and refresh it to its original hali
                v.invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                break;
        }

        String buttonId = "";
        switch (v.getId())
        {
            case R.id.Button01:
                buttonId = "1";
                break;
            case R.id.Button02:
                buttonId = "2";
                break;
            case R.id.Button03:
                buttonId = "3";
                break;
            case R.id.Button04:
                buttonId = "4";
                break;
            case R.id.Button05:
                buttonId = "5";
                break;
            case R.id.Button06:
                buttonId = "6";
                break;
            case R.id.Button07:
                buttonId = "7";
                break;
            case R.id.Button08:
                buttonId = "8";
                break;
            case R.id.Button09:
                buttonId = "9";
                break;
            case R.id.button00:
                buttonId = "0";
                break;
            default:
                return true;  //do nothing
        }
        recordTouch(event, buttonId);
        return true;
    }

    public void ButtonClicked(View v) //called when a keypad button is clicked
    {
        Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);  //vibrates the screen
        vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));

        String digit = "";
        switch (v.getId())
        {
            case R.id.Button01:
                digit = "1";
                break;
            case R.id.Button02:
                digit = "2";
                break;
            case R.id.Button03:
                digit = "3";
                break;
            case R.id.Button04:
                digit = "4";
                break;
            case R.id.Button05:
                digit = "5";
                break;
            case R.id.Button06:
                digit = "6";
                break;
            case R.id.Button07:
                digit = "7";
                break;
            case R.id.Button08:
                digit = "8";
                break;
            case R.id.Button09:
                digit = "9";
                break;
            case R.id.button00:
                digit = "0";
                break;
            case R.id.buttonok:
                if(!BhvConfirm.pinButton.getText().toString().equals("")) //if the boxes are not empty
                {
                    touchTimings = new FeatureVector(BhvConfirm.pinButton.getText().toString().length()*2);
                    for(int i=0;i<pressTimestamps.size();i++)  // sets the pressed timeS
                    {
                        touchTimings.setValue(i,pressTimestamps.get(i));
                    }
                    ApiClient apiClient = new ApiClient(this);
                    try {
                        SharedPreferences prefs;
                        prefs = this.getSharedPreferences("PREFS", Context.MODE_PRIVATE);

                        PrefsHelper.readPreference(this, "tenantid", "");
                        String phone = prefs.getString("phoneNumber", "");
                        String email = prefs.getString("Person", "");
                        String credentialToken = prefs.getString("device_credential_token", "");
                        String secretKey = "YOUR_SECRET_KEY";
                        BhvConfirm.webJsPayload = apiClient.buildPasswordPayload("0", "form1", tenantId, email, phone, BhvConfirm.pinButton.getText().toString(), touchTimings, credentialToken, secretKey); //Constructs a JsonObject from required paramteres for sending the results to the server
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else
                {
                   sensorCollector.stop(); //stops collecting information from sensors
                }
                finish();
                return;    //do nothing
            case R.id.buttonback:
                if (currentCaller == "BhvConfirm"){  // if called from BhvConfirm, clear the pin

                    BhvConfirm.pinButton.setText("");
                }
                this.sensorCollector.stop(); //sensor collectors stop
                arffWriter.createFile("sensor");  // file creation is ensured
                arffWriter.createFile("key");   // file creation is ensured
                this.keystrokeTracker.reset(); //this function resets everything

                this.sensorCollector.samples.clear();
                this.sensorCollector.accelX = 0;
                this.sensorCollector.gyroX = 0;
                this.sensorCollector.start();   //starting to collect sensor data from scratch

                this.pressTimestamps.clear(); //empties the array
                return;  //do nothing
            default:
                return;
        }

        appendDigit(digit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        setTheme(R.style.DialogTheme);
        params.gravity = Gravity.BOTTOM;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        setContentView(R.layout.activity_non_alpha_key_pad); // the xml file will be called

        setFinishOnTouchOutside(false);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        //OnTouch listeners (Interrupts) are being called by each button
        ((Button) findViewById(R.id.button00)).setOnTouchListener(this);
        ((Button) findViewById(R.id.Button01)).setOnTouchListener(this);
        ((Button) findViewById(R.id.Button02)).setOnTouchListener(this);
        ((Button) findViewById(R.id.Button03)).setOnTouchListener(this);
        ((Button) findViewById(R.id.Button04)).setOnTouchListener(this);
        ((Button) findViewById(R.id.Button05)).setOnTouchListener(this);
        ((Button) findViewById(R.id.Button06)).setOnTouchListener(this);
        ((Button) findViewById(R.id.Button07)).setOnTouchListener(this);
        ((Button) findViewById(R.id.Button08)).setOnTouchListener(this);
        ((Button) findViewById(R.id.Button09)).setOnTouchListener(this);

        BhvConfirm.pinButton.setText(""); //empties the pin field

        arffWriter = new ArffWriter();
        sensorCollector = new SensorCollector(this, arffWriter);
        keystrokeTracker = new KeystrokeTracker(arffWriter);
        sensorCollector.start();  //the session starts
        arffWriter.checkHeaders(); // the header is checked
    }

    @Override
    public void onDestroy() {
        sensorCollector.stop(); //however the keypad closes (OK, system back), its sensor listener goes with it
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.numeric_key_pad, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {

    }
}
