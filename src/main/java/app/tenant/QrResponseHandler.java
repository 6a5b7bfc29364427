/*
 * Turns the server's answer to the signed approval into a toast, then closes the QR activity. A
 * "result" of exactly "False" shows the error text, any other value shows the confirmation, and a
 * transport error shows the QR error text. A response without "result" throws before the activity
 * is closed.
 */
package app.tenant;

import android.util.Log;

import app.events.store.ApiCallback;
import app.logging.ToastHelper;

import com.android.volley.VolleyError;
import com.ttsecurify.lock.R;

import org.json.JSONException;
import org.json.JSONObject;

public class QrResponseHandler implements ApiCallback {
    public final QrRegistration.PublicIpCallback owner;

    public QrResponseHandler(QrRegistration.PublicIpCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject response) throws JSONException {
        Log.e("Alınan Response QR", "REQUEST WORKED 3");
        String result = response.getString("result");
        // The match is case-sensitive, so a lower-case "false" counts as confirmed.
        if(result.equals("False")) {
            new ToastHelper().showToast(this.owner.context.getResources().getString(R.string.fcm_error), this.owner.context);
        }
        else {
            Log.e("Alınan Response QR", result);
            new ToastHelper().showToast(this.owner.context.getResources().getString(R.string.fcm_confirmed), this.owner.context);
        }

        this.owner.outer.activity.finish();
    }

    @Override
    public void onError(VolleyError error) {
        new ToastHelper().showToast(this.owner.context.getResources().getString(R.string.qr_error), this.owner.context);
        this.owner.outer.activity.finish();
    }
}
