/*
 * Handles the reply to a pushed-session check on TenantsPage. A confirmed notification shows an OK
 * dialog, and a failed request may repeat the check through checkPushedSession.
 */
package app.notification;

import com.android.volley.VolleyError;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.events.store.ApiCallback;
import app.handlers.ActionClickListener;

public class ConfirmedDialogHandler implements ApiCallback {
    public final TenantsPage page;

    public ConfirmedDialogHandler(TenantsPage page) {
        super();
        this.page = page;
    }


    @Override
    public void onResponse(JSONObject json) throws JSONException {
        // Any value other than exactly "True" shows nothing. A missing key throws JSONException to
        // the caller.
        if (json.getString("notification_confirmed").equals("True")) {
            AlertDialog dialog = new AlertDialog.Builder(this.page).create();
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
            dialog.setMessage(this.page.getString(R.string.confirmed_auto));
            // The OK button passes this handler and code 4 to ActionClickListener, which decides
            // what the tap does.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, this.page.getString(R.string.email_ok), new ActionClickListener(this, 4));
            dialog.show();
        }
    }

    @Override
    public void onError(VolleyError requestError) {
        // Retry the poll a limited number of times unless polling is already active
        // (once per failure, for three failures in a row: PollState.retry)
        if (!this.page.pollState.active && this.page.pollState.retry()) {
            TenantsPage.checkPushedSession(this.page);
        }
    }
}
