package app.connection;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

import d5.i4_2;

/**
 * Builds the connection client from the given settings and callbacks.
 */
public final class ConnectionClientFactory extends Api.AbstractClientBuilder<i4_2, Object> {
    @Override
    public final i4_2 buildClient(Context context, Looper looper, ClientSettings clientSettings, Object obj, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        return new i4_2(context, looper, clientSettings, connectionCallbacks, connectionFailedListener);
    }
}
