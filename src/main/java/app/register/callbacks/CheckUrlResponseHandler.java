package app.register.callbacks;

import com.android.volley.VolleyError;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.util.Log;

import com.example.ttsecurify.id.register.RegisterUser;
import com.ttsecurify.lock.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.events.store.ApiCallback;
import app.dialog.DismissDialogListener;

/**
 * Handles a "check_url" request: on success stores the on-prem code in
 * SharedPreferences when the server says "True"; on error retries the request
 * and shows a "no internet" dialog.
 */
public class CheckUrlResponseHandler implements ApiCallback {

    /**
     * These are captured once so that a retry resends the same url, token and parameters.
     */
    public final RegisterUser registerUser;
    public final SharedPreferences.Editor prefsEditor;
    public final String url;
    public final String token;
    public final JSONObject requestParams;

    public CheckUrlResponseHandler(RegisterUser registerUser,
                                   SharedPreferences.Editor prefsEditor,
                                   String url,
                                   String token,
                                   JSONObject requestParams) {
        this.registerUser    = registerUser;
        this.prefsEditor     = prefsEditor;
        this.url             = url;
        this.token           = token;
        this.requestParams   = requestParams;
    }

    @Override
    public void onResponse(JSONObject response) throws JSONException {
        Log.e("DynamicURL Line 249 onSeccess,", "request check_url worked");

        // If the server explicitly says "result": "True", store "ttmfa" in prefs
        String result = response.getString("result");
        // Only the exact string "True" stores the code. getString throws JSONException when
        // "result" is absent. The edit is applied on the UI thread.
        if (result.equals("True")) {
            registerUser.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    prefsEditor.putString("OnPremCode", "ttmfa");
                    prefsEditor.apply();
                }
            });
        }
    }

    @Override
    public void onError(VolleyError error) {
        // Nothing to do once the retry state is marked active.
        if (registerUser.pollState.active) {
            return;
        }

        // Otherwise, retry the request via RegisterUser.requestCheckUrl(...).
        // One resend per failure, for three failures in a row (PollState.retry).
        if (registerUser.pollState.retry()) {
            Log.e("DynamicURL Line 273 onErrorResponse,",
                    "Request check_url  description.requestCounter :"
                            + registerUser.pollState.attempts + "\n");
            RegisterUser.requestCheckUrl(registerUser, url, token, requestParams);
        }

        // The dialog is shown whether or not the request was sent again.
        Log.e("DynamicURL Line 273 onErrorResponse,", "Request check_url Loop Over");

        // Show the "no internet" dialog
        AlertDialog dialog = new AlertDialog.Builder(registerUser).create();
        // The window is styled before show(), using the drawable resource.
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
        dialog.setMessage(registerUser.getString(R.string.no_internet));
        dialog.setButton(
                AlertDialog.BUTTON_POSITIVE,
                registerUser.getString(R.string.email_ok),
                new DismissDialogListener(dialog, 3)
        );
        dialog.show();
    }
}
