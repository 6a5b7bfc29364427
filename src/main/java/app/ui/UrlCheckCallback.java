package app.ui;

import com.android.volley.VolleyError;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import app.events.store.ApiCallback;
import app.logging.DismissClickListener;
import app.logging.ToastHelper;

import com.example.ttsecurify.id.settings.DynamicURL;
import com.ttsecurify.lock.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the check_url reply. On "True" it stores the entered URL as OnPremCode and saves it with
 * name and code, on any other result it reports the code as wrong; on error it retries the check.
 */
public class UrlCheckCallback implements ApiCallback {
    public final DynamicURL owner;
    public final SharedPreferences.Editor editor;
    public final String name;
    public final String code;
    public final JSONObject params;

    public UrlCheckCallback(DynamicURL owner,
                            SharedPreferences.Editor editor,
                            String name,
                            String code,
                            JSONObject params) {
        this.owner = owner;
        this.editor = editor;
        this.name = name;
        this.code = code;
        this.params = params;
    }

    @Override
    public void onResponse(JSONObject response) throws JSONException {
        Log.e("DynamicURL Line 249 onSeccess,", "request check_url worked");
        String result = response.getString("result");
        // Only the exact string "True" counts; any other result reports the code as wrong.
        if (result.equals("True")) {
            DynamicURL.progressDialog.dismiss();

            // The dismiss above runs on the calling thread, while the save and the re-shown
            // loading dialog are posted to the UI thread.
            owner.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    editor.putString("OnPremCode",
                            owner.enteredUrl);
                    editor.apply();

                    DynamicURL.progressDialog.setMessage(owner.getString(R.string.loading));
                    DynamicURL.progressDialog.setCancelable(false);
                    DynamicURL.progressDialog.show();
                    owner.saveOnPremCode(owner.enteredUrl, name, code);
                }
            });
        } else {
            DynamicURL.progressDialog.dismiss();
            new ToastHelper().showToast(owner.getString(R.string.email_code_error), owner.context);
        }
    }
    @Override
    public void onError(VolleyError error) {
        // Once active is set, later errors skip both the retries and the dialog.
        if (!owner.requestState.active) {
            // Retry the URL check, then report the missing connection.
            // One resend per failure, for three failures in a row (PollState.retry).
            if (owner.requestState.retry()) {
                Log.e("DynamicURL Line 273 onErrorResponse,", "Request check_url " +
                        " description.requestCounter :" +
                        owner.requestState.attempts + "\n");
                DynamicURL.checkUrl(owner, name, code, params);
            }
            Log.e("DynamicURL Line 273 onErrorResponse,", "Request check_url Loop Over");
            final AlertDialog alertDialog = new AlertDialog.Builder(owner).create();
            alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
            alertDialog.setMessage(owner.getString(R.string.no_internet));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    owner.getString(R.string.email_ok),
                    new DismissClickListener(alertDialog, 6));
            alertDialog.show();
        }


    }
}
