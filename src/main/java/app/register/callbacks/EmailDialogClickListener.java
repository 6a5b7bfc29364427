/*
 * Runs when the user confirms the "already exists" dialog that EmailCheckResponseHandler builds.
 * It uses the check_mail result and the user data captured when that dialog was made. Its outcome
 * matches the handler's non-existing branch: "ok" opens EmailVerification with the five extras,
 * and anything else shows the mail error toast. The activity is reached through the owner's
 * registerUser field.
 */
package app.register.callbacks;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import com.example.ttsecurify.id.register.EmailVerification;
import com.ttsecurify.lock.R;

import java.util.Objects;

import app.logging.ToastHelper;

/**
 * Positive button of the dialog shown when the e-mail already exists:
 * opens the e-mail verification screen if the result was "ok", else shows an error toast.
 */
public final class EmailDialogClickListener implements DialogInterface.OnClickListener {

    public final EmailCheckResponseHandler owner;
    public final String result;
    public final String code;
    public final String email;
    public final String name;
    public final String surname;
    public final String token;
    public final ProgressBar progressBar;

    public EmailDialogClickListener(EmailCheckResponseHandler owner,
                             String result,
                             String code,
                             String email,
                             String name,
                             String surname,
                             String token,
                             ProgressBar progressBar) {
        this.owner = owner;
        this.result = result;
        this.code = code;
        this.email = email;
        this.name = name;
        this.surname = surname;
        this.token = token;
        this.progressBar = progressBar;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        EmailCheckResponseHandler owner = this.owner;
        String result = this.result;
        String code = this.code;
        String email = this.email;
        String name = this.name;
        String surname = this.surname;
        String token = this.token;
        ProgressBar progressBar = this.progressBar;

        // A null owner fails here with NullPointerException, before any intent or toast is made.
        Objects.requireNonNull(owner);

        // The result is the value read when the response arrived. It is not fetched again on
        // click, and only the exact string "ok" opens verification.
        if (result.equals("ok")) {
            Intent intent = new Intent(owner.registerUser, EmailVerification.class);
            intent.putExtra("code", code);
            intent.putExtra("email", email);
            intent.putExtra("name", name);
            intent.putExtra("surname", surname);
            intent.putExtra("token", token);

            // The progress bar is hidden in both branches, so one click always ends the loading
            // state the dialog left visible.
            progressBar.setVisibility(View.GONE);
            owner.registerUser.startActivity(intent);

        } else {
            new ToastHelper().showToast(
                    owner.registerUser.getString(R.string.mail_error),
                    owner.registerUser.toastContext
            );
            progressBar.setVisibility(View.GONE);
        }
    }
}
