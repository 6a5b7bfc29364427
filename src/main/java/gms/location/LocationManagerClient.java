/*
 * A GmsClient subclass bound to the Play services location manager service. It supplies the start
 * action and the interface descriptor used for binding. createServiceInterface turns the binder
 * that is handed back into an interface.
 */
package gms.location;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

/** Client bound to Play services' location manager service (the only service this app binds). */
public final class LocationManagerClient extends GmsClient<IInterface> {
    private static final String DESCRIPTOR = "com.google.android.gms.location.internal.IGoogleLocationManagerService";

    public LocationManagerClient(Context context, Looper looper, ClientSettings clientSettings,
                GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        super(context, looper, 23, clientSettings, connectionCallbacks, connectionFailedListener);
    }

    @Override
    protected IInterface createServiceInterface(IBinder binder) {
        // queryLocalInterface returns an interface only when the binder lives in this process and
        // is registered under DESCRIPTOR. A remote binder yields null, since no proxy is created
        // here.
        return binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
    }

    @Override
    protected String getServiceDescriptor() {
        // This must match the descriptor the service registers, or createServiceInterface finds no
        // interface.
        return DESCRIPTOR;
    }

    @Override
    protected String getStartServiceAction() {
        return "com.google.android.location.internal.GoogleLocationManagerService.START";
    }
}
