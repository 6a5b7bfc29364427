// Firebase In-App Messaging's ProviderInstaller wrapper (in-tree stand-in for an internal class)
package inappmessaging;

import android.content.Context;

public class SecurityProviderInstaller {
    public Context context;
}
