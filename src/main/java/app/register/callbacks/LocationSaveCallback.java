/*
 * Handles the response to a location request made during e-mail verification. It parses the
 * "location" string into alternating latitude and longitude values and stores the pair count. For
 * each pair it saves the coordinates and the first address line found by the verification's
 * geocoder, or "Undefined". Network errors re-post the same request through
 * EmailVerification.postLocationRequest when the retry state allows.
 */
package app.register.callbacks;

import com.android.volley.VolleyError;

import app.events.store.ApiCallback;

import com.example.ttsecurify.id.register.EmailVerification;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationSaveCallback implements ApiCallback {
    public final EmailVerification verification;
    public final String email;
    public final String deviceCredentialToken;

    @Override
    public void onError(VolleyError error) {
        // Re-posts only when retryState.active is false and retry() returns true; otherwise the
        // error ends here with no further action.
        if(verification.retryState.active == false && verification.retryState.retry()) {
            EmailVerification.postLocationRequest(verification, email, deviceCredentialToken);
        }
    }

    public LocationSaveCallback(EmailVerification verification, String email, String deviceCredentialToken) {
        this.verification = verification;
        this.email = email;
        this.deviceCredentialToken = deviceCredentialToken;
    }

    @Override
    public void onResponse(JSONObject responseJson) throws JSONException {
        ArrayList<String> locationsList = new ArrayList<>();
        String locations = responseJson.getString("location");
        // Parsing is skipped, and nothing is stored, unless the text contains brackets, quotes and
        // a comma, so an empty array writes nothing and leaves count_locations unchanged.
        if(locations.contains("[") &&locations.contains("]") &&locations.contains("\"") && locations.contains(",")) {
            locations = locations.replace("[", "");
            locations = locations.replace("]", "");
            locations = locations.replace("\"", "");
            // Example: ["41.0","29.0","39.9","32.8"] becomes 41.0,29.0,39.9,32.8, which gives four
            // entries, count_locations 2, and keys latitude0/longitude0 and latitude1/longitude1.
            String[] locationArray = locations.split(",");
            for (int i = 0; i < locationArray.length; i++) {
                if (!locationArray[i].equals("")) {
                    locationsList.add(locationArray[i]);
                }
            }
            // An odd trailing value is dropped both by this division and by the loop bound.
            int countLocations = locationsList.size() / 2;
            verification.prefsEditor.putInt("count_locations", countLocations);
            verification.prefsEditor.apply();

            // entries alternate latitude, longitude
            for (int k = 0, locIndex = 0; k < locationsList.size() - 1; k+=2, locIndex++) {
                try {

                    double latitude = Double.parseDouble(locationsList.get(k));
                    double longitude = Double.parseDouble(locationsList.get(k + 1));

                    // Non-numeric entries throw NumberFormatException, which is not caught here;
                    // on IOException, addresses keeps its previous value for this index.
                    verification.addresses = verification.geocoder.getFromLocation(latitude, longitude, 1);

                } catch (IOException e) {
                    e.printStackTrace();
                }

                String address = "Undefined";

                if (verification.addresses != null) {
                    if (!verification.addresses.isEmpty()) {
                        address = verification.addresses.get(0).getAddressLine(0);
                    }
                }

                verification.prefsEditor.putString("location_value" + locIndex, address);
                verification.prefsEditor.putString("latitude"+locIndex, locationsList.get(k));
                verification.prefsEditor.putString("longitude"+locIndex, locationsList.get(k+1));
                verification.prefsEditor.apply();
            }
        }
    }
}
