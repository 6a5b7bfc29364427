package app.register.callbacks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ProgressBar;

import com.example.ttsecurify.id.register.RegisterUser;

import org.json.JSONObject;

import app.events.store.ApiClient;

/**
 * All values are fixed at construction so that the click resubmits exactly what the dialog was
 * built with.
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final RegisterUser.TokenListener userListener;
    public final ApiClient callback;

    public final JSONObject requestBody;

    public final ProgressBar progressBar;

    public final AlertDialog dialog;

    public final String email;

    public final String name;

    public final String surname;

    public final String token;


    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        RegisterUser.TokenListener listener = this.userListener;
        // This submits through the listener's owner with the fixed string "token". The dialog is
        // dismissed only after submitRegistration returns.
        RegisterUser.submitRegistration(listener.owner, this.callback, this.requestBody, this.email, this.name, this.surname, this.token, "token", this.progressBar);
        this.dialog.dismiss();
    }

    /**
     * No argument is checked here. A null listener or dialog fails only when the button is
     * clicked.
     */
    public ConfirmClickListener(RegisterUser.TokenListener userListener, ApiClient client, JSONObject requestBody, String email, String name, String surname, String token, ProgressBar progressBar, AlertDialog alertDialog) {
        this.userListener = userListener;
        this.callback = client;
        this.requestBody = requestBody;
        this.email = email;
        this.name = name;
        this.surname = surname;
        this.token = token;
        this.progressBar = progressBar;
        this.dialog = alertDialog;
    }

}
