/*
 * Reacts to the behavioural switch on SettingsPage. Switching on shows a dialog whose OK button
 * gets a LicenseCheckListener built from this listener and the same switch arguments. Switching
 * off writes the preferences directly. BhvLicenseCallback reaches the page through page and calls
 * onCheckedChanged again after a network error.
 */
package com.example.ttsecurify.id.settings;

import android.app.AlertDialog;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.ttsecurify.lock.R;

import app.ui.ActionClickListener;
import app.ui.LicenseCheckListener;

public class BhvSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final SettingsPage page;
    public final Switch toggle;


    public BhvSwitchListener(SettingsPage page, Switch toggle) {

        this.page = page;
        this.toggle = toggle;

    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

        // Nothing is saved on the checked path; what happens next is left to the dialog's buttons.
        if(b){
            final AlertDialog alertDialog = new AlertDialog.Builder(page).create();
            alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
            alertDialog.setMessage(page.getString(R.string.bhv_internet));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, page.getString(R.string.email_ok), new LicenseCheckListener(this, toggle, compoundButton, b));
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, page.getString(R.string.cancel), new ActionClickListener(alertDialog, toggle, 0));
            alertDialog.show();
        }
        else{
            // login_status is cleared along with the flag, as the password and fingerprint
            // switches also do when they change.
            page.prefsEditor.putBoolean("behavioural_is_active", false);
            page.prefsEditor.putBoolean("login_status", false);
            page.prefsEditor.apply();
        }

    }

}
