/*
 * Reacts to the check_mail reply by reading two string fields, "is_exist" and "result", and
 * choosing one of three outcomes. If the address exists, a confirmation dialog is shown, and the
 * next step waits for the user. The positive button goes to EmailDialogClickListener, which
 * receives the result and the user data. Otherwise the result is acted on at once: "ok" opens
 * EmailVerification, and any other value shows an error toast. Failed requests are sent again
 * through RegisterUser.checkEmail while the activity's shared pollState allows it. That same
 * pollState is also read by other callbacks.
 */
package app.register.callbacks;

import com.android.volley.VolleyError;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import com.example.ttsecurify.id.register.EmailVerification;
import com.example.ttsecurify.id.register.RegisterUser;
import com.ttsecurify.lock.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.events.store.ApiCallback;
import app.dialog.DialogActionListener;
import app.logging.ToastHelper;

/**
 * Handles the "check_mail" response: asks for confirmation when the e-mail already
 * exists, otherwise opens the e-mail verification screen or shows an error toast.
 * On error the check is retried.
 */
public class EmailCheckResponseHandler implements ApiCallback {

    public final RegisterUser registerUser;
    public final String code;
    public final String email;
    public final String name;
    public final String surname;
    public final String token;
    public final ProgressBar progressBar;

    public EmailCheckResponseHandler(RegisterUser registerUser,
                                     String code,
                                     String email,
                                     String name,
                                     String surname,
                                     String token,
                                     ProgressBar progressBar) {
        this.registerUser  = registerUser;
        this.code          = code;
        this.email         = email;
        this.name          = name;
        this.surname       = surname;
        this.token         = token;
        this.progressBar   = progressBar;
    }

    @Override
    public void onResponse(JSONObject response) throws JSONException {
        // Both keys are read before branching, so getString throws JSONException when either key
        // is missing, even if the chosen branch never uses it.
        String result = response.getString("result");
        String isExist = response.getString("is_exist");

        // The comparison is exact and case-sensitive. Any other value, such as "true" or "False",
        // takes the else branch.
        if (isExist.equals("True")) {
            // AlertDialog for "is_exist == True"
            AlertDialog alertDialog = new AlertDialog.Builder(registerUser).create();
            alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
            // The dialog message and both button labels come from fields on RegisterUser, not from
            // string resources.
            alertDialog.setMessage(registerUser.existsDialogMessage);

            // Positive button
            alertDialog.setButton(
                    AlertDialog.BUTTON_POSITIVE,
                    registerUser.existsDialogPositive,
                    new EmailDialogClickListener(
                            /* owner= */ this,
                            /* result= */ result,
                            /* code= */ code,
                            /* email= */ email,
                            /* name= */ name,
                            /* surname= */ surname,
                            /* token= */ this.token,
                            /* progress= */ progressBar
                    )
            );

            // Negative button
            alertDialog.setButton(
                    AlertDialog.BUTTON_NEGATIVE,
                    registerUser.existsDialogNegative,
                    new DialogActionListener(
                            alertDialog,
                            progressBar
                    )
            );

            // This branch does not hide the progress bar. The bar is handed to both button
            // listeners instead.
            alertDialog.show();

        } else {
            // "is_exist" is not "True"
            if (result.equals("ok")) {
                // The extras are the same five values EmailDialogClickListener sends, so both
                // routes open the verification screen with the same data.
                Intent intent = new Intent(registerUser, EmailVerification.class);
                intent.putExtra("code", code);
                intent.putExtra("email", email);
                intent.putExtra("name", name);
                intent.putExtra("surname", surname);
                intent.putExtra("token", token);

                // The progress bar is hidden before the new activity starts. It is hidden in the
                // toast branch too, so both non-dialog outcomes end the loading state.
                progressBar.setVisibility(View.GONE);
                registerUser.startActivity(intent);

            } else {
                new ToastHelper().showToast(
                        registerUser.getString(R.string.mail_error),
                        registerUser.toastContext
                );
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onError(VolleyError error) {
        // While pollState.active is set, an error does nothing at all: no retry and no message.
        if (registerUser.pollState.active) {
            return;
        }
        // One new e-mail check per failure, for three failures in a row (PollState.retry)
        if (registerUser.pollState.retry()) {
            // The retry reuses the values stored in this handler. checkEmail takes them as
            // progressBar, code, name, surname, email, an order that differs from this
            // constructor's.
            registerUser.checkEmail(progressBar, code, name, surname, email);
        }
    }
}
