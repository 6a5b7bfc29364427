// Firebase In-App Messaging's ApiClient (R8-renamed internal)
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
