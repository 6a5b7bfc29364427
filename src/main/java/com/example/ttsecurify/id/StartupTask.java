package com.example.ttsecurify.id;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import app.handlers.ConfirmClickListener;

import com.example.ttsecurify.id.login.BehaviouralLogin;
import com.example.ttsecurify.id.login.FingerPrintLogin;
import com.example.ttsecurify.id.login.LoginScreen;
import com.example.ttsecurify.id.register.RegisterUser;
import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import java.util.concurrent.ExecutionException;

import com.google.android.gms.location.LocationServices;

/**
 * Picks the first screen after launch from the license result and stored preferences, then
 * finishes the start activity.
 */
public class StartupTask implements Runnable {
    public final StartActivity activity;

    public StartupTask(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        boolean isLicenseActive = false;
        try{
           // get() blocks this thread until the license task completes. If it is interrupted or
           // the task throws, isLicenseActive stays false and the unlicensed branch runs.
           isLicenseActive = (Boolean) activity.new LicenseCheckTask().execute().get();
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
        catch (ExecutionException e) {
            e.printStackTrace();
        }

        if(isLicenseActive) {
        SharedPreferences prefs =  activity.getSharedPreferences("PREFS", Context.MODE_PRIVATE);

        // Missing keys read as "" or false. A fresh install therefore takes the not-added path,
        // and with no stored Person it goes to registration.
        String addedORnot= prefs.getString("isTenantAdded", "");
            String personTEST = prefs.getString("Person", "");
            String isprivacy = prefs.getString("privacy", "");


            // Both branches do this before routing, so the activity holds a location client
            // whichever screen follows.
            activity.locationClient = LocationServices.getFusedLocationProviderClient(activity);

            activity.savedLocationCount= prefs.getInt("count_locations", 0);

            boolean locationsActive= prefs.getBoolean("location_is_active", false);
            boolean passwordsActive= prefs.getBoolean("pw_is_active", false);
            boolean behaviouralActive= prefs.getBoolean("behavioural_is_active", false);
            boolean fingerprintActive= prefs.getBoolean("fp_is_active", false);
            Log.e("ppp - aDDED:", String.valueOf(addedORnot.equals("Added")));
            // Screen priority is password, then behavioural, then fingerprint, then tenants, and
            // only the first enabled flag counts. For example, with pw_is_active and fp_is_active
            // both true, LoginScreen opens.
            if (addedORnot.equals("Added")) {
                if (passwordsActive) {//if password is active, then it goes to  the password page.
                    Intent intent;
                    // "is_clicked" marks a launch from a notification. Its push_tenantid is
                    // forwarded as tenantid_push with pushnotification "yes". These launches add
                    // no CLEAR_TOP, except the one to TenantsPage.
                    if (activity.getIntent().hasExtra("is_clicked")) {
                        intent = new Intent(activity, LoginScreen.class);

                        String tenantID = activity.getIntent().getStringExtra("push_tenantid");
                        intent.putExtra("pushnotification", "yes");
                        intent.putExtra("tenantid_push", tenantID);
                        activity.startActivity(intent);
                        activity.finish();

                    } else {
                        intent = new Intent(activity, LoginScreen.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                } else {
                    if (behaviouralActive) {
                        Intent intent;
                        if (activity.getIntent().hasExtra("is_clicked")) {
                            intent = new Intent(activity, BehaviouralLogin.class);
                            String sa = activity.getIntent().getStringExtra("push_tenantid");
                            intent.putExtra("pushnotification", "yes");
                            intent.putExtra("tenantid_push", sa);
                            activity.startActivity(intent);
                            activity.finish();
                        } else {
                            intent = new Intent(activity, BehaviouralLogin.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);
                            activity.finish();

                        }
                    } else {
                        if (fingerprintActive) {
                            Intent intent;
                            if (activity.getIntent().hasExtra("is_clicked")) {
                                intent = new Intent(activity, FingerPrintLogin.class);
                                String sa = activity.getIntent().getStringExtra("push_tenantid");
                                intent.putExtra("pushnotification", "yes");
                                intent.putExtra("tenantid_push", sa);
                                activity.startActivity(intent);
                                activity.finish();
                            } else {
                                intent = new Intent(activity, FingerPrintLogin.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                activity.startActivity(intent);
                                activity.finish();
                            }
                        } else {

                            if (activity.getIntent().hasExtra("is_clicked")) {
                                Intent intent = new Intent(activity, TenantsPage.class);

                                String tenantID = activity.getIntent().getStringExtra("push_tenantid");
                                intent.putExtra("pushnotification", "yes");
                                intent.putExtra("tenantid_push", tenantID);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                activity.finish();
                                activity.startActivity(intent);
                            } else {

                                Intent intent = new Intent(activity, TenantsPage.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                activity.finish();
                                activity.startActivity(intent);
                            }
                        }
                    }
                }
            } else {
                Log.e("PPP", personTEST);
                // With no stored Person, registration comes before any login screen.
                if (personTEST.equals("")) {
                    Intent intent = new Intent(activity, RegisterUser.class);
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    // Same priority order as the added-tenant branch above.
                    if (passwordsActive) {//if password is active, then it goes to the password page.
                        Intent intent;
                        if (activity.getIntent().hasExtra("is_clicked")) {
                            intent = new Intent(activity, LoginScreen.class);

                            String tenantID = activity.getIntent().getStringExtra("push_tenantid");
                            intent.putExtra("pushnotification", "yes");
                            intent.putExtra("tenantid_push", tenantID);
                            activity.startActivity(intent);
                            activity.finish();
                        } else {
                            intent = new Intent(activity, LoginScreen.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    } else {
                        if (behaviouralActive) {
                            Intent intent;
                            if (activity.getIntent().hasExtra("is_clicked")) {
                                intent = new Intent(activity, BehaviouralLogin.class);
                                String sa = activity.getIntent().getStringExtra("push_tenantid");
                                intent.putExtra("pushnotification", "yes");
                                intent.putExtra("tenantid_push", sa);
                                activity.startActivity(intent);
                                activity.finish();

                            } else {
                                intent = new Intent(activity, BehaviouralLogin.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                activity.startActivity(intent);
                                activity.finish();
                            }

                        } else {
                            if (fingerprintActive) {
                                Intent intent;
                                if (activity.getIntent().hasExtra("is_clicked")) {
                                    intent = new Intent(activity, FingerPrintLogin.class);
                                    String sa = activity.getIntent().getStringExtra("push_tenantid");
                                    intent.putExtra("pushnotification", "yes");
                                    intent.putExtra("tenantid_push", sa);
                                    activity.startActivity(intent);
                                    activity.finish();
                                } else {
                                    intent = new Intent(activity, FingerPrintLogin.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    activity.startActivity(intent);
                                    activity.finish();
                                }
                            } else {

                                if (activity.getIntent().hasExtra("is_clicked")) {
                                    Intent intent = new Intent(activity, TenantsPage.class);

                                    String sa = activity.getIntent().getStringExtra("push_tenantid");
                                    intent.putExtra("pushnotification", "yes");
                                    intent.putExtra("tenantid_push", sa);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    activity.finish();
                                    activity.startActivity(intent);
                                } else {

                                    Intent intent = new Intent(activity, TenantsPage.class);
                                    // Unlike the other TenantsPage launches, this one uses
                                    // SINGLE_TOP.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    activity.finish();
                                    activity.startActivity(intent);
                                }
                            }

                        }
                    }
                }


            }
        }
        else {

            // Unlicensed path. The routing order is the same, but notification extras are ignored.
            SharedPreferences prefs = activity.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
            String personTEST = prefs.getString("Person", "");



            activity.locationClient = LocationServices.getFusedLocationProviderClient(activity);

            activity.savedLocationCount = prefs.getInt("count_locations", 0);

            boolean locationsActive = prefs.getBoolean("location_is_active", false);
            boolean passwordsActive = prefs.getBoolean("pw_is_active", false);
            boolean fingerprintActive = prefs.getBoolean("fp_is_active", false);
            boolean behaviouralActive = prefs.getBoolean("behavioural_is_active", false);
            // With no stored Person there is no screen to route to. The dialog cannot be
            // cancelled, so its button is the only way out.
            if (personTEST.equals("")) {
                final AlertDialog alertDialog;

                alertDialog = new AlertDialog.Builder(activity).create();
                alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
                alertDialog.setCancelable(false);

                alertDialog.setMessage(activity.getString(R.string.start_no_internet));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.email_ok),
                        new ConfirmClickListener(this, alertDialog, 0));
                alertDialog.show();
            } else {
                if (passwordsActive) {//if password is active, then it goes to  the password page.
                    Intent intent;
                    intent = new Intent(activity, LoginScreen.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    if (behaviouralActive) {
                        Intent intent;
                        intent = new Intent(activity, BehaviouralLogin.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        activity.finish();

                    } else {
                        if (fingerprintActive) {
                            Intent intent;
                            intent = new Intent(activity, FingerPrintLogin.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);
                            activity.finish();
                        } else {

                            Intent intent = new Intent(activity, TenantsPage.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.finish();
                            activity.startActivity(intent);

                        }
                    }
                }
            }
            return;

        }
    }
}
