/*
 * Handles the reply to a new-certificate request for TenantsPage. A reply whose result is "True"
 * carries a certificate and its activation time. A certificate that is already due is loaded at
 * once through the page, and a later one is kept in the page's preferences. A failed request may
 * be sent again through requestNewCertificate.
 */
package app.notification;

import com.android.volley.VolleyError;

import android.content.Context;
import android.util.Log;

import com.example.ttsecurify.id.tenant.TenantsPage;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.events.store.ApiCallback;

public class CertUpdateHandler implements ApiCallback {
    public final Context context;
    public final TenantsPage page;

    public CertUpdateHandler(TenantsPage page, Context context) {
        super();
        this.page = page;
        this.context = context;
    }


    @Override
    public void onResponse(JSONObject json) throws JSONException {
        // The check is case-sensitive, so "true" takes the error branch. A missing key throws
        // JSONException to the caller.
        if (json.getString("result").equals("True")) {
            String newCert = json.getString("new_cert");
            // The time is read as seconds and multiplied by 1000 for Date, so 90 becomes 90000 ms.
            // A time equal to now is not before it, so it is stored rather than loaded.
            long certTime = json.getLong("new_cert_time");
            long millis = System.currentTimeMillis();
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date certDate = new Date(certTime*1000);
            Date now = new Date(millis);
            fmt.format(certDate);
            fmt.format(now);
            // Install the new certificate once its time has passed, otherwise store it for later
            if (certDate.before(now)){
                this.page.loadCertificate(newCert, this.context);
            }else{
                // The pending certificate goes into the page's shared editor under the same key
                // names the reply used.
                this.page.prefsEditor.putString("new_cert", newCert);
                this.page.prefsEditor.putLong("new_cert_time", certTime);
                this.page.prefsEditor.apply();
            }
        } else {
            Log.e("SSL Update", "get_new_cert service returned false.");
        }
    }


    @Override
    public void onError(VolleyError requestError) {
        // Retry the poll a limited number of times unless polling is already active
        // (once per failure, for three failures in a row: PollState.retry)
        if (!this.page.pollState.active && this.page.pollState.retry()) {
            try {
                TenantsPage.requestNewCertificate(this.page);
            } catch (JSONException e) {
                // A JSONException raised while building the retry request is rethrown unchecked
                // from the error callback.
                throw new RuntimeException(e);
            }
        }
    }
}
