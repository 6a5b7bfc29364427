/*
 * Handles the server's reply to a behavioural license check. onResponse reads the license field. A
 * valid license opens BhvTrain and closes the settings page; an invalid or expired one shows a
 * message and switches the toggle back off. onError replays the switch change through the
 * listener, counting attempts in the page's shared retryState, so the user is asked again.
 */
package com.example.ttsecurify.id.settings;

import app.util.AppUtils;
import com.android.volley.VolleyError;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.example.ttsecurify.id.behavioural.BhvTrain;
import com.ttsecurify.lock.R;

import app.events.store.ApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class BhvLicenseCallback implements ApiCallback {


    public final BhvSwitchListener listener;
    public final ProgressDialog dialog;
    public final Switch toggle;
    public final CompoundButton button;
    public final boolean checked;

    public BhvLicenseCallback(BhvSwitchListener listener, ProgressDialog dialog, Switch toggle, CompoundButton button, boolean checked) {

        this.listener = listener;
        this.dialog = dialog;
        this.toggle = toggle;
        this.button = button;
        this.checked = checked;

    }

    @Override
    public void onResponse(JSONObject response) throws JSONException {

        // getString throws JSONException when the license key is absent. Any value other than the
        // three compared below leaves the progress dialog open and the toggle unchanged.
        String result = response.getString("license");

        if(result.equals("valid")){
            dialog.dismiss();
            Intent intent = new Intent(listener.page, BhvTrain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            listener.page.startActivity(intent);
            listener.page.finish();
        }else if(result.equals("invalid")){
            dialog.dismiss();
            SettingsPage.showMessage(listener.page, listener.page.getString(R.string.invalid_bhv));
            toggle.setChecked(false);
        }else if(result.equals("expired")){
            dialog.dismiss();
            SettingsPage.showMessage(listener.page, listener.page.getString(R.string.expired_bhv));
            toggle.setChecked(false);
        }

    }

    @Override
    public void onError(VolleyError error) {

        // Retry the license check a limited number of times
        if(!listener.page.retryState.active){
            // Each pass replays the switch change, which shows the check dialog again, while
            // attempts is at most 3. Once attempts reads 2 after a replay, active is set and the
            // loop stops, so later errors skip this whole block. attempts is reset to 0 after the
            // loop, whether or not it stopped early.
            for(int i = 0; i < 4; i++){
                if(listener.page.retryState.attempts <= 3){
                    listener.onCheckedChanged(button, checked);
                    if(listener.page.retryState.attempts == 2){
                        listener.page.retryState.active = true;
                        break;
                    }
                }else{
                    listener.page.retryState.active = false;
                }
                listener.page.retryState.attempts = AppUtils.add(listener.page.retryState.attempts, 1);
            }
            listener.page.retryState.attempts = 0;
        }

    }

}
