/*
 * Supplies the Google Play services API machinery with a builder that creates
 * LocationManagerClient instances from a context, a looper, client settings and connection
 * listeners.
 */
package app.connection;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

import gms.location.LocationManagerClient;

public final class ConnectionClientFactory extends Api.AbstractClientBuilder<LocationManagerClient, Object> {
    @Override
    public final LocationManagerClient buildClient(Context context, Looper looper, ClientSettings clientSettings, Object obj, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        // The options object obj is dropped, so the client receives only the settings and the two
        // callbacks.
        return new LocationManagerClient(context, looper, clientSettings, connectionCallbacks, connectionFailedListener);
    }
}
