/*
 * Runs when a last-known-location request finishes. With a location, it reverse-geocodes a
 * shortened form of the coordinates and compares that form with each saved pair in preferences. A
 * match sends the user to the tenants page. Without a location, it asks the fused location
 * provider for one fresh high-accuracy update, delivered to the activity's own location callback.
 * It shares state with StartActivity through its addresses, saved coordinates, preferences and
 * location client fields.
 */
package app.handlers;

import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.example.ttsecurify.id.StartActivity;
import com.example.ttsecurify.id.tenant.TenantsPage;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.Objects;

public class LocationCallback implements OnCompleteListener<Location> {
    public final StartActivity activity;

    public LocationCallback(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<Location> task) {
        Location location = task.getResult();
        if (location != null) {
            String latitude = "" + location.getLatitude();
            String longitude = "" + location.getLongitude();
            // Drop the last five characters of each coordinate before comparing with saved ones
            String latRound = latitude.substring(0, (latitude.length() - 5));
            String lonRound = longitude.substring(0, (longitude.length() - 5));
            try {
                activity.addresses = activity.geocoder.getFromLocation(Double.parseDouble(latRound), Double.parseDouble(lonRound), 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The geocoder gives null (it failed) or an empty list when it knows no address here;
            // the match below needs none.
            if (activity.addresses != null && !activity.addresses.isEmpty()) {
                activity.addresses.get(0).getAddressLine(0);
            }
            // Saved pairs are read under keys latitude0, longitude0 up to savedLocationCount - 1.
            // A missing key reads as an empty string.
            for (int i = 0; i < activity.savedLocationCount; i++) {
                activity.savedLatitude = activity.prefs.getString("latitude" + i, "");
                activity.savedLongitude = activity.prefs.getString("longitude" + i, "");
                if (latRound.equals(activity.savedLatitude) && lonRound.equals(activity.savedLongitude)) {

                    Intent intent = new Intent(activity, TenantsPage.class);
                    // FLAG_ACTIVITY_CLEAR_TOP makes an existing TenantsPage in the task come to
                    // the top instead of stacking a second copy above it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.finish();
                    activity.startActivity(intent);
                    Objects.requireNonNull(activity);
                }
            }
            return;
        }
        Objects.requireNonNull(activity);
        // An interval of 0 with a single update asks for one fix as soon as possible. The 100 m
        // minimum distance is set on the request as well.
        LocationRequest request = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 0L)
                .setMinUpdateIntervalMillis(0L)
                .setMaxUpdates(1)
                .setMinUpdateDistanceMeters(100.0f)
                .build();

        activity.locationClient = LocationServices.getFusedLocationProviderClient(activity);
        // Updates are delivered through the calling thread's looper, to the activity's update
        // callback.
        activity.locationClient.requestLocationUpdates(request, activity.locationCallback, Looper.myLooper());
    }
}
