/*
 * Handles the server's reply to deleting one saved location. On success it closes the gap in the
 * numbered latitude, longitude and location_value preferences and redraws the table. On failure it
 * shows an error toast, and a network error may resend the delete.
 */
package app.ui;

import com.android.volley.VolleyError;

import android.widget.TableLayout;

import app.events.store.ApiCallback;
import app.logging.ToastHelper;

import com.example.ttsecurify.id.settings.SettingsPage;
import com.ttsecurify.lock.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationRemovalCallback implements ApiCallback {
    public final SettingsPage page;
    public final int index;

    public LocationRemovalCallback(SettingsPage page, int index) {
        this.page = page;
        this.index = index;
    }

    @Override
    public void onResponse(JSONObject response) throws JSONException{
        String result = response.getString("result");
        // Only the exact string "True" counts as success.
        if(result.equals("True")) {
            // Shifts each later entry down one slot, e.g. with count 3 and index 1, entry 2 is
            // copied into slot 1, then the last pass lowers the count to 2 and leaves entry 2's
            // old keys beyond the count.
            for (int i = index; i < page.locationCount; i++) {
                if (i == page.locationCount - 1) {
                    page.locationCount--;
                    page.prefsEditor.putInt("count_locations", page.locationCount);
                } else {
                    String lat = page.prefs.getString("latitude" + (i + 1), "");
                    String lng = page.prefs.getString("longitude" + (i + 1), "");
                    String value = page.prefs.getString("location_value" + (i + 1), "");
                    page.prefsEditor.putString("latitude" + i, lat);
                    page.prefsEditor.putString("longitude" + i, lng);
                    page.prefsEditor.putString("location_value" + i, value);
                }
                page.prefsEditor.apply();
            }
            TableLayout table = (TableLayout) page.findViewById(R.id.notificationsTable);
            // Existing rows are removed first, so loadLocations rebuilds the table from the
            // shifted preferences.
            table.removeAllViews();
            page.loadLocations();
        }
        else {
            ToastHelper toastHelper = new ToastHelper();
            toastHelper.showToast(page.getString(R.string.email_error), page.context);
        }
    }

    @Override
    public void onError(VolleyError error) {
        // One new delete request per failure, for three failures in a row (PollState.retry).
        if (!page.retryState.active && page.retryState.retry()) {
            SettingsPage.deleteLocation(page, index);
        }
    }
}
