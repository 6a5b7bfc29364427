/*
 * Takes a one-off location reading when constructed, from the network provider first and from GPS
 * only if that gave no fix. updateLocation registers for updates, reads the last known location,
 * stores its coordinates and removes the registration again. The listener methods are empty, so
 * only last known locations are ever stored. The getters return the coordinates of the stored
 * Location, or the cached values, which stay 0.0 until a first fix. The permission request casts
 * the context to Activity; with any other context the cast fails and is caught, leaving no fix.
 */
package app.events.store;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class LocationTracker extends Service implements LocationListener {
    public final Context context;
    /**
     * Refreshed on each updateLocation call from the GPS provider state.
     */
    public boolean gpsEnabled = false;
    /**
     * These keep their last values when a later call finds no fix.
     */
    public double latitude;
    public double longitude;
    public LocationManager locationManager;
    public Location location;

    /**
     * The reading happens here; call updateLocation again to refresh it.
     */
    public LocationTracker(Context context) {
        this.context = context;
        updateLocation();
    }

    /**
     * Prefers the stored Location and falls back to the cached latitude when location is null.
     */
    public double getLatitude() {
        if (location != null) {
            latitude = location.getLatitude();
        }
        return latitude;
    }

    /**
     * location is overwritten only when a provider block reaches getLastKnownLocation, so an
     * earlier fix survives a call where permission is missing. Any exception is printed and
     * swallowed, and the method returns whatever location holds at that point, possibly null.
     */
    public Location updateLocation() {
        try {
            locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled =
                    locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (!gpsEnabled && !networkEnabled) {
                // no location provider is enabled
            } else {
                if (networkEnabled) {
                    // Only ACCESS_FINE_LOCATION is checked; when it is missing, the request is
                    // started and this call returns without a reading, the answer arriving through
                    // the Activity's permission callback with request code 0.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                    } else {
                        // Minimum interval 60000 ms and minimum distance 500 m; the registration
                        // is removed again before the method returns.
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 500, this);

                        Log.d("Network", "Network");
                        if (locationManager != null) {
                            location =
                                    locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            if (location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                            }
                        }
                    }
                }
                if (gpsEnabled) {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                    } else {
                        // GPS is consulted only when the network step left no fix, for example
                        // with the network provider off or its last known location null.
                        if (location == null) {
                            locationManager.requestLocationUpdates(
                                    LocationManager.GPS_PROVIDER, 60000, 500, this);
                            Log.d("GPS Enabled", "GPS Enabled");
                            if (locationManager != null) {
                                location =
                                        locationManager.getLastKnownLocation(
                                                LocationManager.GPS_PROVIDER);
                                if (location != null) {
                                    latitude = location.getLatitude();
                                    longitude = location.getLongitude();
                                }
                            }
                        }
                    }
                }
            }
            // The fix is read above; the listener is removed again so that the providers do not
            // stay on for a tracker that nothing keeps.
            locationManager.removeUpdates(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return location;
    }

    public double getLongitude() {
        if (location != null) {
            longitude = location.getLongitude();
        }
        return longitude;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {}

    @Override
    public void onProviderDisabled(String provider) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}
}
