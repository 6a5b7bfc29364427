// Firebase In-App Messaging's ProviderInstaller wrapper (R8-renamed internal)
package c9;

import android.content.Context;

public class h0_2 {
    public Context a;
}
