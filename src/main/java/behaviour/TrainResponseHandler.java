/*
 * Handles the server reply to a behavioural training upload for the BhvTrain screen. A failure is
 * resent with a fresh handler, within the screen's retry limit. A reply either records the new
 * sample count, or marks training complete and switches the stored login flags, or shows an error
 * alert. Each reply path closes the progress dialog.
 */
package behaviour;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.events.store.ApiCallback;
import app.events.store.ApiClient;

import com.example.ttsecurify.id.behavioural.BhvTrain;
import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class TrainResponseHandler implements ApiCallback {
    public final BhvTrain train;
    public final String url;
    public final ProgressDialog dialog;
    public final ApiClient client;
    public final JSONObject payload;

    @Override
    public void onError(VolleyError error) {
        // Runs only while pollState.active is false. Each failure resends the same payload once,
        // with a new handler, for up to three failures in a row (pollState.retry()); after that the
        // progress dialog is closed.
        if (!train.pollState.active && train.pollState.retry()) {
            client.sendRequest(url, payload, new TrainResponseHandler(train, dialog, client, url, payload));
        } else {
            dialog.dismiss();
        }
    }

    public TrainResponseHandler(BhvTrain train, ProgressDialog dialog, ApiClient client, String url, JSONObject payload) {
        this.train = train;
        this.dialog = dialog;
        this.client = client;
        this.url = url;
        this.payload = payload;
    }

    @Override
    public void onResponse(JSONObject output) throws JSONException {
        Intent homepage = new Intent(train, TenantsPage.class);
        // getString throws JSONException when mode or result is missing, and onResponse passes it
        // to its caller. A mode of error_input or db_error takes the alert branch.
        String mode = output.getString("mode");
        if (!mode.equals("error_input") && !mode.equals("db_error"))
        {
            String result = output.getString("result");
            if (result.equals("train")) {
                dialog.dismiss();
                // The cast works only when the JSON holds number_of_data as an Integer; any other
                // number type throws ClassCastException.
                int number_of_data = (int) output.get("number_of_data");
                train.trainNumText.setText(number_of_data + "");
                // The count is only queued in the editor here; apply below writes it.
                train.editor.putInt("number_of_data", number_of_data);
            }
            else
            {
                // Any result other than train is treated as training complete. The training
                // controls are hidden, the count is set to -1, and the preferences switch to
                // behavioural login with password login off and login_status false.
                dialog.dismiss();
                int number_of_data = (int) output.get("number_of_data");
                train.trainNumText.setText(train.getString(R.string.completed));
                train.trainButton.setVisibility(View.GONE);
                train.bhvDescription.setVisibility(View.GONE);
                train.constraintLayout3.setVisibility(View.GONE);
                train.imageView1.setVisibility(View.VISIBLE);
                train.text.setVisibility(View.VISIBLE);
                train.editor.putInt("number_of_data", -1);
                train.editor.putBoolean("behavioural_is_active", true);
                train.editor.putBoolean("pw_is_active", false);
                train.editor.putBoolean("login_status", false);
            }
            // apply writes the editor changes from either branch in one asynchronous commit.
            train.editor.apply();
            BhvTrain.dataButton.setText("");
        }
        else
        {
            dialog.dismiss();
            AlertDialog alert = new AlertDialog.Builder(train).create();
            alert.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
            alert.setMessage(train.getString(R.string.email_error));
            // DismissListener only closes the alert, so the user stays on this screen.
            alert.setButton(AlertDialog.BUTTON_POSITIVE, train.getString(R.string.email_ok), new DismissListener(alert, 1));
            alert.show();
        }
    }
}
