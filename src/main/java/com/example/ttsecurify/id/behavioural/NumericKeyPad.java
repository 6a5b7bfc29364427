/*
 * Shows a bottom-docked keyboard dialog of digits and Latin letters, including Turkish ones, that
 * types into a text button owned by another screen, picked by the static currentScreen, while
 * recording when each key is pressed and released and collecting sensor samples. Touches go
 * through onTouch, which shows a label popup and passes the event to recordTouch; a release
 * appends the key's current label through appendKey and feeds the new text to keystrokeTracker. OK
 * turns the press and release times into a FeatureVector, builds a request payload with ApiClient
 * and stores it in a static field of the calling screen before finishing. On the login screen OK
 * also runs exportFeatures, which pairs each key with the sensor samples around it and writes the
 * results to files. Back empties the field and restarts collection so the recorded times stay in
 * step with the text.
 */
package com.example.ttsecurify.id.behavioural;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.ttsecurify.id.confirmation.BhvConfirm;
import com.example.ttsecurify.id.login.BehaviouralLogin;
import com.ttsecurify.lock.R;

import app.handlers.PrefsHelper;

import behaviour.ArffWriter;
import behaviour.FeatureSet;
import behaviour.FeatureVector;
import behaviour.KeystrokeTracker;
import behaviour.SensorCollector;

import app.events.store.ApiClient;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Acts as the touch listener of every key it sets up in onCreate, and its onClick does nothing, so
 * touch events drive the typing and the timing.
 */
public class NumericKeyPad extends Activity implements View.OnTouchListener, View.OnClickListener {
	
	/**
	 * One entry per key from keystrokeTracker.keyFeatures, filled only by exportFeatures. Index i
	 * must match the i-th key, so the list has to be empty when export starts.
	 */
	public final ArrayList<FeatureSet> summarySets = new ArrayList<FeatureSet>();

	
	/**
	 * Event times of every recorded press and release, in the order they happened, so a key typed
	 * by touch adds two entries; OK copies them into the FeatureVector and back clears them
	 * together with the field. For example typing 12 gives press 1, release 1, press 2, release 2:
	 * four entries for a vector of size 4.
	 */
	public final ArrayList<Long> timeStampList = new ArrayList<Long>();
	
	/**
	 * Compared against BhvConfirm, BehaviouralLogin and BhvTrain to pick which screen's field is
	 * typed into and which payload is built; with any other value, including this default, keys
	 * change nothing and OK returns without closing the dialog. Being static, it keeps its value
	 * between openings and has to be set before the keypad opens.
	 */
	public static String currentScreen = "MainActivity";
	/**
	 * Used as the form code only in the BhvConfirm payload; the login and training payloads pass
	 * 18.
	 */
	public static String formCode;


	/**
	 * Letter and symbol keys are kept as fields because their current label is what gets typed and
	 * recorded, so the shift toggle changes the typed text without changing any handler.
	 * keyDotlessI sits on ButtonI and keyI on Buttoni, as bound in onCreate.
	 */
	public Button keyQ,keyW,keyE,keyR,keyT,keyY,keyUUmlaut,keyDotlessI,keyO,keyP,keyGBreve,keyU,keyA, keyS, keyD, keyF,keyH,keyJ,keyK,keyL,keyZ,keyX,keyC,keyV,keyB,keyN,keyM;
	public Button keyAt,keySpace,keyDot,keyI,keySCedilla,keyCCedilla,keyG,keyOUmlaut;
	
	/**
	 * Application context, set in onCreate, which onTouch uses to get the layout inflater for the
	 * key popup.
	 */
	public Context appCtx; 
	/**
	 * Created in onCreate with the writer first, since the sensor collector and the keystroke
	 * tracker both receive it.
	 */
	public ArffWriter arff;
	public SensorCollector sensor;
	public KeystrokeTracker keystrokeTracker;

	/**
	 * Press and release times of the last OK, rebuilt on each OK before the payload is built from
	 * it.
	 */
	public FeatureVector key;
	public int upperON_OFF_State = 0;		// 0 for off,  1 for on state

    /**
     * Types the key whose id is v's id and vibrates for 50 ms; it records no press or release
     * time. Digits append fixed strings, while letters and symbols append the button's current
     * label, so their case follows the shift state.
     */
    public void ButtonClicked(View v)
    {
    	Vibrator vibe = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        vibe.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
        
        switch(v.getId()) {
        case R.id.button00:
        	appendKey("0");
            break;
        case R.id.Button01:
        	appendKey("1");
            break;
        case R.id.Button02:
        	appendKey("2");
            break;
        case R.id.Button03:
        	appendKey("3");
            break;    
        case R.id.Button04:
        	appendKey("4");
            break;
        case R.id.Button05:
        	appendKey("5");
            break;
        case R.id.Button06:
        	appendKey("6");
            break;
        case R.id.Button07:
        	appendKey("7");
            break;
        case R.id.Button08:
        	appendKey("8");
            break;
        case R.id.Button09:
        	appendKey("9");
            break;
        
        //*****************************************************************//
        case R.id.ButtonA:
        	appendKey(keyA.getText().toString());
        	break;
        case R.id.ButtonB:
        	appendKey(keyB.getText().toString());
            break;
        case R.id.ButtonC:
        	appendKey(keyC.getText().toString());
            break;
        case R.id.ButtonD:
        	appendKey(keyD.getText().toString());
            break;
        case R.id.ButtonE:
        	appendKey(keyE.getText().toString());
            break;
        case R.id.ButtonF:
        	appendKey(keyF.getText().toString());
            break;
        case R.id.ButtonG:
        	appendKey(keyGBreve.getText().toString());
            break;
        case R.id.ButtonH:
        	appendKey(keyH.getText().toString());
            break;
        case R.id.ButtonI:
        	appendKey(keyDotlessI.getText().toString());
            break;
        case R.id.ButtonJ:
        	appendKey(keyJ.getText().toString());
            break;
        case R.id.ButtonK:
        	appendKey(keyK.getText().toString());
            break;
        case R.id.ButtonL:
        	appendKey(keyL.getText().toString());
            break;
        case R.id.ButtonM:
        	appendKey(keyM.getText().toString());
            break;
        case R.id.ButtonN:
        	appendKey(keyN.getText().toString());
            break;
        case R.id.ButtonO:
        	appendKey(keyO.getText().toString());
            break;
        case R.id.ButtonP:
        	appendKey(keyP.getText().toString());
            break;
        case R.id.ButtonQ:
        	appendKey(keyQ.getText().toString());
            break;
        case R.id.ButtonR:
        	appendKey(keyR.getText().toString());
            break;
        case R.id.ButtonS:
        	appendKey(keyS.getText().toString());
            break;    
        case R.id.ButtonT:
        	appendKey(keyT.getText().toString());
            break;
        case R.id.ButtonU:
        	// ButtonU is the plain u key and Buttonu the ü key (keyUUmlaut), bound so in onCreate.
        	// Likewise ButtonG is ğ (keyGBreve) and Buttong is g (keyG).
        	appendKey(keyU.getText().toString());
            break;
        case R.id.ButtonV:
        	appendKey(keyV.getText().toString());
            break;
        case R.id.ButtonW:
        	appendKey(keyW.getText().toString()); 
            break;
        case R.id.ButtonX:
        	appendKey(keyX.getText().toString());
            break;
        case R.id.ButtonY:
        	appendKey(keyY.getText().toString());
            break;
        case R.id.ButtonZ:
        	appendKey(keyZ.getText().toString());
            break;
        case R.id.buttonspace:
        	appendKey(keySpace.getText().toString());
        	break;
        case R.id.Buttondot:
        	appendKey(keyDot.getText().toString());
        	break;
        case R.id.Buttonat:
        	appendKey(keyAt.getText().toString());
            break;
        case R.id.Buttonc:
        	appendKey(keyCCedilla.getText().toString());
            break;
        case R.id.Buttoni:
        	appendKey(keyI.getText().toString());
            break;
        case R.id.Buttono:
        	appendKey(keyOUmlaut.getText().toString());
            break;
        case R.id.Buttons:
        	appendKey(keySCedilla.getText().toString());
            break;
        case R.id.Buttonu:
        	appendKey(keyUUmlaut.getText().toString());
        	break;
        case R.id.Buttong:
        	appendKey(keyG.getText().toString());
            break;
		case R.id.buttonUpper:

			// Both branches must set every letter key, or labels would mix cases after a toggle.
			// Each key's upper and lower pair is fixed here, for example keyDotlessI shows "ı" and
			// "I".
			if ( upperON_OFF_State==0){
				upperON_OFF_State = 1;
				keyQ.setText("Q");		keyW.setText("W");	keyE.setText("E");	keyR.setText("R");
				keyT.setText("T");		keyY.setText("Y");	keyU.setText("U");	keyDotlessI.setText("I");
				keyO.setText("O");		keyP.setText("P");
				keyGBreve.setText("Ğ");		keyUUmlaut.setText("Ü");

				keyA.setText("A");		keyS.setText("S");	keyD.setText("D");
				keyF.setText("F");
				keyG.setText("G");		keyH.setText("H");	keyJ.setText("J");
				keyK.setText("K");		keyL.setText("L");
				keySCedilla.setText("Ş");	keyI.setText("I");	

				keyZ.setText("Z");		keyX.setText("X");	keyC.setText("C");	keyV.setText("V");
				keyB.setText("B");	
				keyN.setText("N");		keyM.setText("M");
				keyOUmlaut.setText("Ö");	keyCCedilla.setText("Ç");

			}
			else{
				upperON_OFF_State = 0;
				keyQ.setText("q");		keyW.setText("w");	keyE.setText("e");	keyR.setText("r");
				keyT.setText("t");		keyY.setText("y");	keyU.setText("u");	keyDotlessI.setText("ı");
				keyO.setText("o");		keyP.setText("p");
				keyGBreve.setText("ğ");		keyUUmlaut.setText("ü");

				keyA.setText("a");		keyS.setText("s");	keyD.setText("d");
				keyF.setText("f");
				keyG.setText("g");		keyH.setText("h");	keyJ.setText("j");
				keyK.setText("k");		keyL.setText("l");
				keySCedilla.setText("ş");	keyI.setText("i");	

				keyZ.setText("z");		keyX.setText("x");	keyC.setText("c");	keyV.setText("v");
				keyB.setText("b");	
				keyN.setText("n");		keyM.setText("m");
				keyOUmlaut.setText("ö");	keyCCedilla.setText("ç");
			}
			break;

        // Back empties the field and starts a fresh recording: collection is stopped, the key and
        // sensor files are created again through arff, the tracker, the sample list and the accelX
        // and gyroX values are reset, and only then is collection started again, so times and
        // samples from the discarded text are dropped from memory.
        case R.id.buttonback:
        	if(currentScreen.equals("BhvConfirm")) {
        		BhvConfirm.pinButton.setText("");       			
        	}
        	else if(currentScreen.equals("BehaviouralLogin")) {
        		BehaviouralLogin.pinButton.setText("");       			
        	}
        	else if(currentScreen.equals("BhvTrain")) {
        		BhvTrain.dataButton.setText("");       			
        	}
        	
			sensor.stop();
			arff.createFile("sensor");
			arff.createFile("key");
			
			keystrokeTracker.reset();
			sensor.samples.clear();
			sensor.accelX = 0;
			sensor.gyroX = 0;
			
			sensor.start();
			
			// Cleared last so the next key's press is entry 0 again, matching the now empty field.
			timeStampList.clear();
        	break;
        // OK with an empty field only stops sensing; with text it builds the timing vector and the
        // payload for the current screen. For the three known screens finish() then closes the
        // dialog; an unknown screen returns first and the dialog stays open. A JSONException is
        // printed and leaves that screen's payload field as it was.
        case R.id.buttonok:   

        	if(currentScreen.equals("BhvConfirm")) {
        		if(BhvConfirm.pinButton.getText().toString().equals(""))
        			sensor.stop();
        		else{
                    // Two slots per character, one for its press time and one for its release
                    // time: a four-digit PIN 1234 gives a vector of 8 values.
                    key = new FeatureVector(BhvConfirm.pinButton.getText().toString().length() * 2);




                    // Copies the times in recorded order, so slot 0 is the first press, slot 1 its
                    // release, slot 2 the second press, and so on.
                    int index = 0;
                    for (int i = 0; i < timeStampList.size(); i++) {

                        key.setValue(index++, timeStampList.get(i));
                    }

                    ApiClient ac = new ApiClient(NumericKeyPad.this);

                    try {
                        // Phone number, person name and device credential token come from the
                        // private PREFS file; a missing entry is passed on as an empty string.
                        SharedPreferences sharedpreferences = getSharedPreferences("PREFS", MODE_PRIVATE);
                        String tenantId = PrefsHelper.readPreference(NumericKeyPad.this, "tenantid", "");

                        String phoneNum = sharedpreferences.getString("phoneNumber", "");
                        String username = sharedpreferences.getString("Person", "");
                        String device_credential_token = sharedpreferences.getString("device_credential_token", "");

                        // Stored in a static field of BhvConfirm rather than returned, since this
                        // activity only finishes and hands no result back; this is the one payload
                        // that uses formCode.
                        BhvConfirm.webJsPayload = ac.buildPasswordPayload("0", "form1", formCode, username, phoneNum, BhvConfirm.pinButton.getText().toString(), key,
                                device_credential_token, "YOUR_CONFIRM_API_KEY");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
        	}
        	else if(currentScreen.equals("BehaviouralLogin")) {
        		if(BehaviouralLogin.pinButton.getText().toString().equals("")) {
        			sensor.stop();

				}
        		else {

                    key = new FeatureVector(BehaviouralLogin.pinButton.getText().toString().length() * 2);




                    int index=0;
                    for (int i=0; i<timeStampList.size(); i++) {

                        key.setValue(index++, timeStampList.get(i));
                    }

                    ApiClient ac = new ApiClient(NumericKeyPad.this);

                    try {
                        SharedPreferences sharedpreferences = getSharedPreferences("PREFS", MODE_PRIVATE);
                        String tenantId = PrefsHelper.readPreference(NumericKeyPad.this, "tenantid", "");
                        String phoneNum = sharedpreferences.getString("phoneNumber", "");
                        String username = sharedpreferences.getString("Person", "");
                        String device_credential_token = sharedpreferences.getString("device_credential_token", "");

                        // Login payloads use form code 18 and the login key string, and go into
                        // BehaviouralLogin.postparam.
                        BehaviouralLogin.postparam = ac.buildPasswordPayload("0", "form1", "18", username, phoneNum, BehaviouralLogin.pinButton.getText().toString(), key,
                                device_credential_token, "YOUR_LOGIN_API_KEY");
                        // Runs only for the login screen and only when the payload was built,
                        // since a JSONException jumps past it; it stops the sensor and writes the
                        // feature files before finish() below.
                        exportFeatures();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

        	}
        	else if(currentScreen.equals("BhvTrain")) {
        		if(BhvTrain.dataButton.getText().toString().equals(""))
        			sensor.stop();
        		else {

                    key = new FeatureVector(BhvTrain.dataButton.getText().toString().length() * 2);




                    int index=0;
                    for (int i=0; i<timeStampList.size(); i++) {

                        key.setValue(index++, timeStampList.get(i));
                    }

                    ApiClient ac = new ApiClient(NumericKeyPad.this);

                    try {
                        SharedPreferences sharedpreferences = getSharedPreferences("PREFS", MODE_PRIVATE);
                        String tenantId = PrefsHelper.readPreference(NumericKeyPad.this, "tenantid", "");
                        String phoneNum = sharedpreferences.getString("phoneNumber", "");
                        String username = sharedpreferences.getString("Person", "");
                        String device_credential_token = sharedpreferences.getString("device_credential_token", "");

                        // Training uses the same form code and key string as login but stores the
                        // payload in BhvTrain.trainPayload and writes no feature files.
                        BhvTrain.trainPayload = ac.buildPasswordPayload("0", "form1", "18", username, phoneNum, BhvTrain.dataButton.getText().toString(), key,
                                device_credential_token, "YOUR_LOGIN_API_KEY");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
        	}
        	else return;

			// Reached for all three known screens, whether the field was empty or not; onDestroy
			// then stops the sensor on the paths that did not stop it here.
			finish();
			
        	break;
        default:
        	break;
}
    }


	/**
	 * Pairs each recorded key with the sensor samples taken near it, appends that raw pairing to
	 * the file mixedValues, reduces each pairing to one instance of summary values plus five
	 * statistics per sensor channel, and appends key features, raw samples and instances through
	 * arff. Collection is stopped before the collected samples are read.
	 */
	public final void exportFeatures() {

		sensor.stop();
		
		// Both names refer to the collector's and the tracker's own lists, which the appendData
		// calls at the end read again.
		List<FeatureVector> samples = sensor.samples;
		List<FeatureVector> finalKeys = keystrokeTracker.keyFeatures;

		
		for (int i=0; i<finalKeys.size(); i++) {
			FeatureSet set = new FeatureSet(finalKeys.get(i));
			summarySets.add(set);

			
			// Value 0 of a key's features is taken as its start time and value 3 as its stop time,
			// compared directly with value 0 of each sensor sample.
			double sStart = finalKeys.get(i).getValue(0);
			double sStop = finalKeys.get(i).getValue(3);
			
			for(int j=0; j < samples.size(); j++) {
				double sTime = samples.get(j).getValue(0);
				// A sample belongs to the key when it lies less than 100 before the start or less
				// than 100 after the stop: for start 1000 and stop 1080 that keeps times strictly
				// between 900 and 1180. Windows of close keys can overlap, so one sample may be
				// listed under several keys.
				if(sStart - sTime < 100 && sTime - sStop < 100) {
					summarySets.get(i).rows.add(samples.get(j));
				}			

			}
		}
		
		try {
			File file = new File(getFilesDir(), "mixedValues");
			BufferedWriter writer = new BufferedWriter(new FileWriter(file, true));
			// each key's summary, followed by the sensor samples recorded around it
			for (FeatureSet set : summarySets) {
				writer.write(ArffWriter.toCsvLine(set.summary) + "\n/***\n");
				for (int j = 0; j < set.rows.size(); j++) {
					writer.write(ArffWriter.toCsvLine(set.rows.get(j)) + "\n");
				}
				writer.write("***/\n");
			}
			writer.close();
		} catch (IOException e) {
			// A write failure is only printed; the statistics and the ARFF output below still run.
			e.printStackTrace();
		}

		// All samples must have the same length, because the channel count comes from the first
		// row. A key with no sample in its window gives no instance.
		ArrayList<FeatureVector> instances = new ArrayList<FeatureVector>();
		for (FeatureSet set : summarySets) {
			FeatureVector summary = set.summary;
			List<FeatureVector> rows = set.rows;
			if (rows.isEmpty())
				continue;
			// one row per sensor channel (value 0 of a sample is its time), one column per sample
			double[][] channels = new double[rows.get(0).values.length - 1][rows.size()];
			// the key's summary values, followed by five statistics per channel
			FeatureVector instance = new FeatureVector(channels.length * 5 + summary.values.length);
			for (int c = 0; c < channels.length; c++) {
				for (int j = 0; j < channels[0].length; j++) {
					// Transposes the window: channels[c][j] is channel c of the j-th sample,
					// skipping the time at value 0.
					channels[c][j] = rows.get(j).getValue(c + 1);
				}
			}
			// the key's start and stop times are left out
			for (int j = 0; j < summary.values.length; j++) {
				// Indexes 0 and 3 are zeroed rather than dropped, so the summary part keeps its
				// length and the statistics still start at summary.values.length.
				if (j != 0 && j != 3) {
					instance.setValue(j, summary.getValue(j));
				} else {
					instance.setValue(j, 0.0);
				}
			}
			for (int c = 0; c < channels.length; c++) {
			}
			for (int c = 0; c < channels.length; c++) {
				// Each channel owns five consecutive slots after the summary: mean, root mean
				// square, standard deviation, sum of positives and sum of negatives. For channel
				// values 1 and -3 the root mean square is the square root of 10 / 2, about 2.236,
				// the positive sum 1 and the negative sum -3.
				int base = c * 5 + summary.values.length;
				// mean
				instance.setValue(base, sensor.mean(channels[c]));
				// root mean square
				double sumSquares = 0.0;
				for (int j = 0; j < channels[c].length; j++) {
					sumSquares = Math.pow(channels[c][j], 2.0) + sumSquares;
				}
				// Divides by the number of samples in the window, which is at least one because
				// keys with empty windows were skipped above.
				instance.setValue(base + 1, Math.sqrt(sumSquares / channels[c].length));
				// standard deviation
				double mean = sensor.mean(channels[c]);
				double sumDeviations = 0.0;
				for (int j = 0; j < channels[c].length; j++) {
					sumDeviations = Math.pow(channels[c][j] - mean, 2.0) + sumDeviations;
				}
				// Spread around the value from sensor.mean, divided by the sample count n rather
				// than n - 1.
				instance.setValue(base + 2, Math.sqrt(sumDeviations / channels[c].length));
				// sum of the positive values
				double positiveSum = 0.0;
				for (int j = 0; j < channels[c].length; j++) {
					if (channels[c][j] > 0.0) {
						positiveSum += channels[c][j];
					}
				}
				instance.setValue(base + 3, positiveSum);
				// sum of the negative values
				double negativeSum = 0.0;
				for (int j = 0; j < channels[c].length; j++) {
					if (channels[c][j] < 0.0) {
						negativeSum += channels[c][j];
					}
				}
				instance.setValue(base + 4, negativeSum);
			}
			instances.add(instance);
		}
		
		for (int i=0; i < instances.size(); i++) {
			FeatureVector instance = instances.get(i);


			for (int j = 0; j < instance.values.length; j++) {

			}
		}
		
		// Writes three outputs through arff: the tracker's shiftedFeatures under key, every
		// collected sample under sensor, and the per-key instances under normalized; keys with no
		// nearby samples have no instance in the last.
		arff.appendData(keystrokeTracker.shiftedFeatures, "key");
		arff.appendData(sensor.samples, "sensor");
		arff.appendData(instances, "normalized");

	}
	
	
	/**
	 * Popup showing the pressed key's label, created on each press and dismissed on release; it is
	 * a field so that ACTION_UP can reach the popup that ACTION_DOWN made.
	 */
	public PopupWindow keyPopup;
	/**
	 * Gives visual and haptic feedback for a key and then passes the event to recordTouch with the
	 * key's text. Returning true consumes every event, so the button's own click handling does not
	 * run and typing comes only from the release handled in recordTouch.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Looks the button up again by id to read its label; the label at press time is what
			// the popup shows.
			Button view =findViewById(v.getId());	            

	        String textOnButton = view.getText().toString();
                int popOffSetX = v.getLeft();
                int popOffSetY = v.getTop() + 5;
                // We need to get the instance of the LayoutInflater, use the context of this activity
                LayoutInflater inflater = (LayoutInflater) appCtx.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                // Inflate the view from a predefined XML layout
                View layout = inflater.inflate(R.layout.popup_layout, null);
                keyPopup = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                TextView tv  = keyPopup.getContentView().findViewById(R.id.tv_popup);
                tv.setText(textOnButton);

                keyPopup.setElevation(5.0f);
                keyPopup.showAtLocation((View) findViewById(R.id.LinearLayout1), Gravity.NO_GRAVITY, popOffSetX, popOffSetY);

				Vibrator vibe = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
				vibe.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
                // Tints the key's background while it is held; ACTION_UP clears the same filter
                // and redraws.
                v.getBackground().setColorFilter(0xe0f47521,PorterDuff.Mode.SRC_ATOP);
                v.invalidate();

			break;
		case MotionEvent.ACTION_UP:

			// Dismisses the popup made by the matching press; other actions, such as a move, leave
			// the popup and the tint as they are.
			keyPopup.dismiss();
			v.getBackground().clearColorFilter();
            v.invalidate();

			break;

		}

		// Digits are recorded with fixed strings and other keys with their label read now, so on
		// release the typed text follows the shift state at that moment.
		switch(v.getId()) {
		case R.id.button00:
			recordTouch(event, "0");
			break;
		case R.id.Button01:
            recordTouch(event, "1");
			break;
		case R.id.Button02:
            recordTouch(event, "2");
			break;
		case R.id.Button03:
            recordTouch(event, "3");
			break;    
		case R.id.Button04:
            recordTouch(event, "4");
			break;
		case R.id.Button05:
            recordTouch(event, "5");
			break;
		case R.id.Button06:
            recordTouch(event, "6");
			break;
		case R.id.Button07:
            recordTouch(event, "7");
			break;
		case R.id.Button08:
            recordTouch(event, "8");
			break;
		case R.id.Button09:
            recordTouch(event, "9");
			break;

			
		//***********************************************************************************//
		case R.id.ButtonA:
            recordTouch(event, keyA.getText().toString());
			break;
		case R.id.ButtonB:
            recordTouch(event, keyB.getText().toString());
			break;
		case R.id.ButtonC:
            recordTouch(event, keyC.getText().toString());
			break;
		case R.id.ButtonD:
            recordTouch(event, keyD.getText().toString());
			break;
		case R.id.ButtonE:
            recordTouch(event, keyE.getText().toString());
			break;
		case R.id.ButtonF:
            recordTouch(event, keyF.getText().toString());
			break;
		case R.id.ButtonG:
            recordTouch(event, keyGBreve.getText().toString());
			break;
		case R.id.ButtonH:
            recordTouch(event, keyH.getText().toString());
			break;
		case R.id.ButtonI:
            recordTouch(event, keyDotlessI.getText().toString());
			break;
		case R.id.ButtonJ:
            recordTouch(event, keyJ.getText().toString());
			break;
		case R.id.ButtonK:
            recordTouch(event, keyK.getText().toString());
			break;
		case R.id.ButtonL:
            recordTouch(event, keyL.getText().toString());
			break;
		case R.id.ButtonM:
            recordTouch(event, keyM.getText().toString());
			break;
		case R.id.ButtonN:
            recordTouch(event, keyN.getText().toString());
			break;
		case R.id.ButtonO:
            recordTouch(event, keyO.getText().toString());
			break;
		case R.id.ButtonP:
            recordTouch(event, keyP.getText().toString());
			break;
		case R.id.ButtonQ:
            recordTouch(event, keyQ.getText().toString());
			break;
		case R.id.ButtonR:
            recordTouch(event, keyR.getText().toString());
			break;
		case R.id.ButtonS:
            recordTouch(event, keyS.getText().toString());
			break;    
		case R.id.ButtonT:
            recordTouch(event, keyT.getText().toString());
			break;
		case R.id.ButtonU:
            recordTouch(event, keyU.getText().toString());
			break;
		case R.id.ButtonV:
            recordTouch(event, keyV.getText().toString());
			break;
		case R.id.ButtonW:
            recordTouch(event, keyW.getText().toString()); 
			break;
		case R.id.ButtonX:
            recordTouch(event, keyX.getText().toString());
			break;
		case R.id.ButtonY:
            recordTouch(event, keyY.getText().toString());
			break;
		case R.id.ButtonZ:
            recordTouch(event, keyZ.getText().toString());
			break;
		case R.id.buttonspace:
            recordTouch(event, keySpace.getText().toString());
			break;
		case R.id.Buttondot:
            recordTouch(event, keyDot.getText().toString());
			break;
		case R.id.Buttonat:
            recordTouch(event, keyAt.getText().toString());
			break;
		case R.id.Buttonc:
            recordTouch(event, keyCCedilla.getText().toString());
			break;
		case R.id.Buttoni:
            recordTouch(event, keyI.getText().toString());
			break;
		case R.id.Buttono:
            recordTouch(event, keyOUmlaut.getText().toString());
			break;
		case R.id.Buttons:            
            recordTouch(event, keySCedilla.getText().toString());
			break;
		case R.id.Buttonu:
            recordTouch(event, keyUUmlaut.getText().toString());
			break;
		case R.id.Buttong:
            recordTouch(event, keyG.getText().toString());
			break;
			
		default:
			break;
		}

		return true;

	}


	/**
	 * Adds hit to the end of the current screen's field and hands the whole new text, not just
	 * hit, to keystrokeTracker.onTextChanged. For an unknown currentScreen nothing is typed and
	 * the tracker is not told.
	 */
	public final void appendKey(String hit) {
		if(currentScreen.equals("BhvConfirm")) {
			BhvConfirm.pinButton.setText(BhvConfirm.pinButton.getText().toString()+hit);
			keystrokeTracker.onTextChanged(BhvConfirm.pinButton.getText().toString());
		}
		else if(currentScreen.equals("BehaviouralLogin")) {
			BehaviouralLogin.pinButton.setText(BehaviouralLogin.pinButton.getText().toString()+hit);
			keystrokeTracker.onTextChanged(BehaviouralLogin.pinButton.getText().toString());
		}
		else if(currentScreen.equals("BhvTrain")) {
			BhvTrain.dataButton.setText(BhvTrain.dataButton.getText().toString()+hit);
			keystrokeTracker.onTextChanged(BhvTrain.dataButton.getText().toString());
		}

	}

	
	/**
	 * Widens the area in which the parent forwards touches to keyButton by installing a
	 * TouchDelegate. The work is posted to the parent so it runs after layout, when getHitRect
	 * reports the button's real bounds.
	 */
	public final void enlargeTouchTarget(final Button keyButton) {
		final View parent = (View) keyButton.getParent();
		parent.post(new Runnable() {
		    @Override
		    public void run() {
		        Rect hitRect = new Rect();
		        keyButton.getHitRect(hitRect);
		        double enlargeFactor = 1.75;
		        // Each compound assignment narrows back to int, so with top 100 and bottom 200 the
		        // area becomes 98 to 201: two pixels gained above and to the left, one below and
		        // to the right.
		        hitRect.top -= enlargeFactor;
		        hitRect.left -= enlargeFactor;
		        hitRect.bottom += enlargeFactor;
		        hitRect.right += enlargeFactor;
		        parent.setTouchDelegate(new TouchDelegate(hitRect, keyButton));
		    }
		});
	}


	/**
	 * Stores a key's press time in keystrokeTracker.timestamps[0] and its release time in
	 * timestamps[1], types the key on release, and adds each of these times to timeStampList. Any
	 * other action returns early and changes nothing.
	 */
	public final void recordTouch(MotionEvent event, String keyText) {
		int touchState = event.getAction() & MotionEvent.ACTION_MASK;	// Only presses and releases are recorded

		switch(touchState) {
		case MotionEvent.ACTION_DOWN:	// Save time when touch event occurs
			keystrokeTracker.timestamps[0] = event.getEventTime();
			break;
		case MotionEvent.ACTION_UP:	// Save time when release touch
            // The release time is stored before appendKey, which passes the new text to
            // keystrokeTracker.onTextChanged.
            keystrokeTracker.timestamps[1] = event.getEventTime();
            appendKey(keyText);
			break;
		default:
			return;
		}
        // Reached only for a press or a release; the time added is the same event time just stored
        // in the tracker.
        timeStampList.add(event.getEventTime());
	}
	
	@Override
	public void onClick(View v) {
		
	}

	
	
	/**
	 * Sets up the dialog window, wires every key, clears the target field and starts sensing, so
	 * the text, the tracker and timeStampList all begin empty together.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
		// Called before setContentView, as the framework requires for window features; it removes
		// the title bar so only the keys show.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams wlmp = this.getWindow().getAttributes();
		this.setTheme(R.style.DialogTheme);
		// Docks the window at the bottom in portrait; setLayout below then makes it full width and
		// only as tall as its keys.
		wlmp.gravity = Gravity.BOTTOM;
		wlmp.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

		setContentView(R.layout.activity_numeric_key_pad);

		// An outside tap does not finish the dialog; it closes through OK or when the activity is
		// otherwise ended.
		setFinishOnTouchOutside(false);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Digit keys stay local because their typed text is fixed; each gets this activity as
        // touch listener and a larger touch area. appCtx is set here, before any touch can reach
        // onTouch.
        Button m0=(Button) findViewById(R.id.button00);
        appCtx = getApplicationContext();
        m0.setOnTouchListener(this);
        enlargeTouchTarget(m0);

        Button m1=(Button) findViewById(R.id.Button01);
        m1.setOnTouchListener(this);
        enlargeTouchTarget(m1);

        Button m2=(Button) findViewById(R.id.Button02);
        m2.setOnTouchListener(this);
        enlargeTouchTarget(m2);

        Button m3=(Button) findViewById(R.id.Button03);
        m3.setOnTouchListener(this);
        enlargeTouchTarget(m3);

        Button m4=(Button) findViewById(R.id.Button04);
        m4.setOnTouchListener(this);
        enlargeTouchTarget(m4);

        Button m5=(Button) findViewById(R.id.Button05);
        m5.setOnTouchListener(this);
        enlargeTouchTarget(m5);

        Button m6=(Button) findViewById(R.id.Button06);
        m6.setOnTouchListener(this);
        enlargeTouchTarget(m6);

        Button m7=(Button) findViewById(R.id.Button07);
        m7.setOnTouchListener(this);
        enlargeTouchTarget(m7);

        Button m8=(Button) findViewById(R.id.Button08);
        m8.setOnTouchListener(this);
        enlargeTouchTarget(m8);

        Button m9=(Button) findViewById(R.id.Button09);
        m9.setOnTouchListener(this);
        enlargeTouchTarget(m9);

		keyQ=(Button) findViewById(R.id.ButtonQ);
		keyQ.setOnTouchListener(this);
		enlargeTouchTarget(keyQ);
		
		keyW=(Button) findViewById(R.id.ButtonW);
		keyW.setOnTouchListener(this);
		enlargeTouchTarget(keyW);
		
		keyE=(Button) findViewById(R.id.ButtonE);
		keyE.setOnTouchListener(this);
		enlargeTouchTarget(keyE);
		
		keyR=(Button) findViewById(R.id.ButtonR);
		keyR.setOnTouchListener(this);
		enlargeTouchTarget(keyR);
		
		keyT=(Button) findViewById(R.id.ButtonT);
		keyT.setOnTouchListener(this);
		enlargeTouchTarget(keyT);
		
		keyY=(Button) findViewById(R.id.ButtonY);
		keyY.setOnTouchListener(this);
		enlargeTouchTarget(keyY);
		
		keyU=(Button) findViewById(R.id.ButtonU);
		keyU.setOnTouchListener(this);
		enlargeTouchTarget(keyU);
		
		keyDotlessI=(Button) findViewById(R.id.ButtonI);
		keyDotlessI.setOnTouchListener(this);
		enlargeTouchTarget(keyDotlessI);
		
		keyO=(Button) findViewById(R.id.ButtonO);
		keyO.setOnTouchListener(this);
		enlargeTouchTarget(keyO);
		
		keyP=(Button) findViewById(R.id.ButtonP);
		keyP.setOnTouchListener(this);
		enlargeTouchTarget(keyP);
		
// Middle Row ---------
		keyGBreve=(Button) findViewById(R.id.ButtonG);
		keyGBreve.setOnTouchListener(this);
		enlargeTouchTarget(keyGBreve);
		
		keyUUmlaut=(Button) findViewById(R.id.Buttonu);
		keyUUmlaut.setOnTouchListener(this);
		enlargeTouchTarget(keyUUmlaut);
		
		keyA=(Button) findViewById(R.id.ButtonA);
		keyA.setOnTouchListener(this);
		enlargeTouchTarget(keyA);
		
		keyS=(Button) findViewById(R.id.ButtonS);
		keyS.setOnTouchListener(this);
		enlargeTouchTarget(keyS);
		
		keyD=(Button) findViewById(R.id.ButtonD);
		keyD.setOnTouchListener(this);
		enlargeTouchTarget(keyD);
		
		keyF=(Button) findViewById(R.id.ButtonF);
		keyF.setOnTouchListener(this);
		enlargeTouchTarget(keyF);
		
		keyG=(Button) findViewById(R.id.Buttong);
		keyG.setOnTouchListener(this);
		enlargeTouchTarget(keyG);

		keyH=(Button) findViewById(R.id.ButtonH);
		keyH.setOnTouchListener(this);
		enlargeTouchTarget(keyH);
		
		keyJ=(Button) findViewById(R.id.ButtonJ);
		keyJ.setOnTouchListener(this);
		enlargeTouchTarget(keyJ);
		
		keyK=(Button) findViewById(R.id.ButtonK);
		keyK.setOnTouchListener(this);
		enlargeTouchTarget(keyK);
		
		keyL=(Button) findViewById(R.id.ButtonL);
		keyL.setOnTouchListener(this);
		enlargeTouchTarget(keyL);

		keySCedilla=(Button) findViewById(R.id.Buttons);
		keySCedilla.setOnTouchListener(this);
		enlargeTouchTarget(keySCedilla);	
		
		keyI=(Button) findViewById(R.id.Buttoni);
		keyI.setOnTouchListener(this);
		enlargeTouchTarget(keyI);	
				
// last Row ---------
		keyZ=(Button) findViewById(R.id.ButtonZ);
		keyZ.setOnTouchListener(this);
		enlargeTouchTarget(keyZ);
		
		keyX=(Button) findViewById(R.id.ButtonX);
		keyX.setOnTouchListener(this);
		enlargeTouchTarget(keyX);
		
		keyC=(Button) findViewById(R.id.ButtonC);
		keyC.setOnTouchListener(this);
		enlargeTouchTarget(keyC);
		
		keyV=(Button) findViewById(R.id.ButtonV);
		keyV.setOnTouchListener(this);
		enlargeTouchTarget(keyV);
		
		keyB=(Button) findViewById(R.id.ButtonB);
		keyB.setOnTouchListener(this);
		enlargeTouchTarget(keyB);
		
		keyN=(Button) findViewById(R.id.ButtonN);
		keyN.setOnTouchListener(this);
		enlargeTouchTarget(keyN);
		
		keyM=(Button) findViewById(R.id.ButtonM);
		keyM.setOnTouchListener(this);
		enlargeTouchTarget(keyM);

		keyOUmlaut=(Button) findViewById(R.id.Buttono);
		keyOUmlaut.setOnTouchListener(this);
		enlargeTouchTarget(keyOUmlaut);

		keyCCedilla=(Button) findViewById(R.id.Buttonc);
		keyCCedilla.setOnTouchListener(this);
		enlargeTouchTarget(keyCCedilla);


		keyAt=(Button) findViewById(R.id.Buttonat);
		keyAt.setOnTouchListener(this);
		enlargeTouchTarget(keyAt);

		keyDot=(Button) findViewById(R.id.Buttondot);
		keyDot.setOnTouchListener(this);
		enlargeTouchTarget(keyDot);
// space key -----
		keySpace=(Button) findViewById(R.id.buttonspace);
		keySpace.setOnTouchListener(this);
		enlargeTouchTarget(keySpace);
//***************************************************		
		
		
		if(currentScreen.equals("BhvConfirm")) {
			BhvConfirm.pinButton.setText("");			
		}
		else if(currentScreen.equals("BehaviouralLogin")) {
			BehaviouralLogin.pinButton.setText("");			
		}
		else if(currentScreen.equals("BhvTrain")) {
			BhvTrain.dataButton.setText("");			
		}
		
		// A new writer, collector and tracker for each opening, so no times or samples carry over
		// from an earlier keypad.
		arff = new ArffWriter();
		sensor = new SensorCollector(this, arff);
		keystrokeTracker = new KeystrokeTracker(arff);

		// Sensing runs from here until back, OK, export or onDestroy stops it.
		sensor.start();

		arff.checkHeaders();
		
	}

	/**
	 * However the keypad closes (OK, back), its sensor listener goes with it.
	 */
	@Override
	public void onDestroy() {
		sensor.stop();
		super.onDestroy();
	}

	/**
	 * Adds the numeric_key_pad menu; returning true lets it show.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.numeric_key_pad, menu);


		return true;
	}

	/**
	 * Only action_settings is handled here, and it does nothing beyond consuming the selection;
	 * any other item goes to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
