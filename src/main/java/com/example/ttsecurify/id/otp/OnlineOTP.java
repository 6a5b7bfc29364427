/*
 * Shows one online OTP entry and offers deleting it. onCreate takes the tenant name, the OTP text
 * and a session id from the launching Intent and displays the first two. onDeleteClicked opens a
 * confirmation dialog whose approve button is handled by OtpDialogClickListener. Afterwards
 * OnlineOTPErrorListener may reopen that dialog, gated by retryState, and OnlineOTPSuccessListener
 * dismisses it and returns to TenantsPage. The back button also goes to TenantsPage and finishes
 * this screen.
 */
package com.example.ttsecurify.id.otp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import app.tenant.PollState;

import androidx.appcompat.app.AppCompatActivity;

import app.logging.DismissClickListener;

import app.otp.OtpDialogClickListener;

import app.ui.LocaleUtils;

public class OnlineOTP extends AppCompatActivity {
    public SharedPreferences prefs;
    public String dynamicUrl ;
    public String dynamicHostname ;
    /**
     * Session id from the Intent as text; a missing extra becomes "0" because the long default is
     * 0.
     */
    public String sessionId ;
    /**
     * Public so OnlineOTPErrorListener can check active and call retry() when deciding whether to
     * reopen the delete dialog.
     */
    public PollState retryState ;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate ( savedInstanceState );

        // set title to the activity label
        try {
            ActivityInfo info = getPackageManager ().getActivityInfo ( getComponentName (), PackageManager.GET_META_DATA );
            int labelRes = info.labelRes;
            if (labelRes != 0) {
                setTitle ( labelRes );
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace ();
        }

        // hide titlebar
        requestWindowFeature ( Window.FEATURE_NO_TITLE );
        setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );

        // With the title feature requested before setContentView and the action bar hidden, the
        // layout supplies the only heading.
        this.getSupportActionBar ().hide ();

        // set layout
        setContentView ( R.layout.activity_online_otp );

        prefs = getSharedPreferences ( "PREFS", Context.MODE_PRIVATE );
        prefs.edit ();
        dynamicUrl = prefs.getString ( "dynamic_url", "" );
        dynamicHostname = prefs.getString ( "dynamic_hostname", "" );
        TextView tenantName = findViewById ( R.id.confirmation_title );
        TextView otpText = findViewById ( R.id.hashfile );
        // The tenant name fills the confirmation title and the OTP text fills the hashfile view,
        // both straight from the Intent extras.
        tenantName.setText ( getIntent ().getStringExtra ( "tenantname" ) );
        otpText.setText ( getIntent ().getStringExtra ( "otp" ) );
        // Appending "" turns the long into a string, so 42 becomes "42".
        sessionId = getIntent ().getLongExtra ( "sessionid", 0 ) + "";
        retryState = new PollState();
    }

    @Override
    public void attachBaseContext( Context newBase ){
        Context localeContext = LocaleUtils.getSavedLocaleContext(newBase);
        super.attachBaseContext( localeContext );
    }

    public void backButtonClicked( View view ){
        Intent intent = new Intent ( this , TenantsPage.class ) ;
        startActivity ( intent );
        finish();
    }

    public void onDeleteClicked( View view ){
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // The custom background is applied to the dialog's window before show.
        alertDialog.getWindow ( ).setBackgroundDrawableResource( R.drawable.alerdialog_bg );
        String notification = getString(R.string.delete_notif);
        alertDialog.setMessage ( notification );
        alertDialog.setButton (AlertDialog.BUTTON_POSITIVE, getString(R.string.approve),
                new OtpDialogClickListener( this , alertDialog , view , 0) );
        // Cancel is handled by DismissClickListener, which receives this dialog.
        alertDialog.setButton (DialogInterface.BUTTON_NEGATIVE, getString( R.string.cancel  ) , new DismissClickListener( alertDialog , 2) );
        alertDialog.show();
    }

}
