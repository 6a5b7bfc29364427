// Firebase In-App Messaging's ApiClient (R8-renamed internal)
package c9;

import android.app.Application;

import com.google.firebase.FirebaseApp;

import javax.inject.Provider;

public class c_2 {
    public Provider<r_2> a;
    public FirebaseApp b;
    public Application c;
    public d0_2 d;
    public h0_2 e;
}
