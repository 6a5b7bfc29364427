/*
 * Stores the registration inputs given to its constructor and, when its dialog button is clicked,
 * passes them to RegisterUser.submitRegistration, then closes the dialog that holds the button.
 */
package app.register.callbacks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ProgressBar;

import com.example.ttsecurify.id.register.RegisterUser;

import org.json.JSONObject;

import app.events.store.ApiClient;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final RegisterUser.TokenListener tokenListener;
    public final ApiClient client;

    public final JSONObject requestBody;

    public final ProgressBar progressBar;

    public final AlertDialog dialog;

    public final String email;

    public final String name;

    public final String surname;

    public final String code;


    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        RegisterUser.TokenListener listener = this.tokenListener;
        // The activity comes from the token listener's owner, and the token argument is always the
        // fixed string "token", not a value stored here. The progress bar is passed last, after
        // the code, unlike the constructor's order.
        RegisterUser.submitRegistration(listener.owner, this.client, this.requestBody, this.email, this.name, this.surname, this.code, "token", this.progressBar);
        // The dialog is dismissed only after submitRegistration returns, so an exception thrown by
        // that call leaves the dialog open.
        this.dialog.dismiss();
    }

    public ConfirmClickListener(RegisterUser.TokenListener tokenListener, ApiClient client, JSONObject requestBody, String email, String name, String surname, String code, ProgressBar progressBar, AlertDialog alertDialog) {
        this.tokenListener = tokenListener;
        this.client = client;
        this.requestBody = requestBody;
        this.email = email;
        this.name = name;
        this.surname = surname;
        this.code = code;
        this.progressBar = progressBar;
        this.dialog = alertDialog;
    }

}
