// Firebase In-App Messaging's ApiClient (in-tree stand-in for an internal class)
package inappmessaging;

import android.app.Application;

import com.google.firebase.FirebaseApp;

import javax.inject.Provider;

public class ApiClient {
    public Provider<GrpcClient> grpcClient;
    public FirebaseApp firebaseApp;
    public Application application;
    public Clock clock;
    public SecurityProviderInstaller providerInstaller;
}
