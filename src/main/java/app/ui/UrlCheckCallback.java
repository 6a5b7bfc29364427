package app.ui;

import com.android.volley.VolleyError;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import app.events.store.ApiCallback;
import app.logging.DismissClickListener;

import com.example.ttsecurify.id.settings.DynamicURL;
import com.ttsecurify.lock.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the check_url reply. On "True" it stores the entered URL as OnPremCode and saves it with
 * name and code; on error it retries the check.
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
        // Only the exact string "True" counts; any other result is ignored here.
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
        }
    }
    @Override
    public void onError(VolleyError error) {
        // Once active is set, later errors skip both the retries and the dialog.
        if (!owner.requestState.active) {
            // Retry the URL check, then report the missing connection.
            for (int i=0;i<4;i++){
                Log.e("DynamicURL Line 273 onErrorResponse,", "Request check_url " +
                        " description.requestCounter :" +
                        owner.requestState.attempts + "\n");
                // Starting from attempts 0, this calls checkUrl three times (at 0, 1 and 2), sets
                // active on the third call and breaks. The else branch runs only if attempts
                // starts above 3.
                if (owner.requestState.attempts <=3){
                    DynamicURL.checkUrl(owner, name, code, params);
                    if (owner.requestState.attempts == 2){
                        owner.requestState.active = true;
                        break;

                    }
                }
                else {
                    owner.requestState.active = false;
                }

                owner.requestState.attempts++;
            }
            Log.e("DynamicURL Line 273 onErrorResponse,", "Request check_url Loop Over");
            // Reset so the next error counts from zero again.
            owner.requestState.attempts = 0;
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
