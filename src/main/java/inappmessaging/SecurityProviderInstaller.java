// Firebase In-App Messaging's ProviderInstaller wrapper (R8-renamed internal)
package inappmessaging;

import android.content.Context;

public class SecurityProviderInstaller {
    public Context context;
}
