package app.notification;

import com.android.volley.VolleyError;
import app.util.AppUtils;

import android.app.AlertDialog;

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
        // A missing key throws JSONException to the caller; only exactly "True" shows the dialog,
        // anything else does nothing.
        if (json.getString("notification_confirmed").equals("True")) {
            AlertDialog dialog = new AlertDialog.Builder(this.page).create();
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
            dialog.setMessage(this.page.getString(R.string.confirmed_auto));
            dialog.setButton(-1, this.page.getString(R.string.email_ok), new ActionClickListener(this, 4));
            dialog.show();
        }
    }

    @Override
    public void onError(VolleyError requestError) {
        // Retry the poll a limited number of times unless polling is already active
        if (!this.page.pollState.active) {
            // At most four passes; the loop stops early once attempts reads 2 right after a poll,
            // leaving active true.
            for (int ind = 0; ind < 4; ++ind) {
                if (this.page.pollState.attempts.intValue() <= 3) {
                    TenantsPage.pollOnce(this.page);
                    if (this.page.pollState.attempts.intValue() == 2) {
                        this.page.pollState.active = true;
                        break;
                    }
                } else {
                    // A counter above 3 only clears active and polls no more.
                    this.page.pollState.active = false;
                }
                this.page.pollState.attempts = AppUtils.add(this.page.pollState.attempts, 1);
            }
            // Reset to 0 whether the loop broke early or ran all passes.
            this.page.pollState.attempts = 0;
        }
    }
}
