/*
 * Handles confirm buttons for three dialogs, picking the behaviour by action code and casting
 * first and second to the types that code expects. Code 0 closes a dialog and its startup
 * activity, and code 1 sends a forgotten-password mail request. Every other code dismisses a
 * framework AlertDialog and hides a progress bar.
 */
package app.handlers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;

import com.example.ttsecurify.id.StartupTask;
import com.example.ttsecurify.id.login.BehaviouralLogin;

import app.events.store.ApiClient;

import java.util.Objects;

import org.json.JSONObject;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object first;
    public final Object second;

    public ConfirmClickListener(Object first, Object second, int action) {
        this.action = action;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0 -> {
                StartupTask startupTask = (StartupTask) first;
                androidx.appcompat.app.AlertDialog userDialog = (androidx.appcompat.app.AlertDialog) second;
                Objects.requireNonNull(startupTask);
                userDialog.dismiss();
                startupTask.activity.finish();
            }
            // The revocation address falls back to the stored Person email, which itself falls
            // back to an empty string. The reply goes to ForgotPasswordCallback together with the
            // view passed as second.
            case 1 -> {
                BehaviouralLogin login = (BehaviouralLogin) first;
                View view = (View) second;
                String email = login.prefs.getString("Person", "");
                String revocationEmail = login.prefs.getString("revoc_email", email);
                JSONObject payload = login.buildMailParams(revocationEmail, login.token);

                new ApiClient(login).sendRequest(
                        login.dynamicUrl + "/register/api/send_forget_password_mail",
                        payload,
                        new BehaviouralLogin.ForgotPasswordCallback(login, view)
                );
            }
            default -> {
                // This default branch uses the framework AlertDialog, unlike action 0, which
                // expects the AndroidX one.
                AlertDialog alertDialog = ((AlertDialog) first);
                ProgressBar progress = (ProgressBar) second;
                alertDialog.dismiss();
                progress.setVisibility(View.GONE);
            }
        }
    }
}
