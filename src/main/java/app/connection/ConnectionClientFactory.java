package app.connection;

import android.content.Context;
import android.os.Looper;

import d5.i4_2;

/**
 * Builds the connection client from the given settings and callbacks.
 */
public final class ConnectionClientFactory extends n4.a_2.a_3 {
    @Override
    public final n4.a_2.f_2 a(Context context, Looper looper, q4.d_2 clientSettings, Object obj, n4.d_2.a_2 connectionCallbacks, n4.d_2.b_2 connectionFailedListener) {
        return new i4_2(context, looper, clientSettings, connectionCallbacks, connectionFailedListener);
    }
}
