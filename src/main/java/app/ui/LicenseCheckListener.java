/*
 * Handles the confirming click of a dialog by checking internet access and, when online, asking
 * the server whether the user holds a license. The switch, compound button and checked flag are
 * only passed through to BhvLicenseCallback, which receives the reply together with the progress
 * dialog shown here. When offline, the user only sees a toast.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.CompoundButton;
import android.widget.Switch;

import app.events.store.ApiClient;
import app.logging.ToastHelper;

import com.example.ttsecurify.id.settings.BhvLicenseCallback;
import com.example.ttsecurify.id.settings.BhvSwitchListener;
import com.ttsecurify.lock.R;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public final class LicenseCheckListener implements DialogInterface.OnClickListener {
    public final BhvSwitchListener owner;
    public final Switch toggle;
    public final CompoundButton compound;
    public final boolean checked;

    public LicenseCheckListener(BhvSwitchListener owner,
                                Switch toggle,
                                CompoundButton compound,
                                boolean checked) {
        this.owner = owner;
        this.toggle = toggle;
        this.compound = compound;
        this.checked = checked;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        BhvSwitchListener owner = this.owner;
        Switch toggle = this.toggle;
        CompoundButton compound = this.compound;
        boolean checked = this.checked;
        try {
            // get() waits on the calling thread until the check finishes; if it throws, the
            // exception is printed and internetAvailable keeps its earlier value.
            owner.page.internetAvailable = owner.page.new InternetCheckTask().execute().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (owner.page.internetAvailable) {
            final ProgressDialog dialog = new ProgressDialog(owner.page);
            dialog.setMessage(owner.page.getString(R.string.loading));
            // The user cannot cancel this dialog; it is handed to BhvLicenseCallback below.
            dialog.setCancelable(false);
            dialog.show();
            // Missing preferences become empty strings, which are still sent in the request body.
            String email = owner.page.prefs.getString("Person", "");
            String token = owner.page.prefs.getString("device_credential_token", "");
            ApiClient apiClient = new ApiClient(owner.page);
            JSONObject json = new JSONObject();
            try {
                json.put("email", email);
                json.put("device_credential_token", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A JSONException while filling the body is only printed, and the request still goes
            // out.
            apiClient.sendRequest(
                    owner.page.baseUrl + "/register/api/check_license",
                    json,
                    new BhvLicenseCallback(owner, dialog, toggle, compound, checked));
        }
        else {
            ToastHelper tHelper = new ToastHelper();
            tHelper.showToast(owner.page.getString(R.string.no_internet), owner.page.context);
        }
    }
}
