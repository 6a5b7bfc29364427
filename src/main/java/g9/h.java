// Firebase In-App Messaging's InAppMessage model (R8-renamed internal)
package g9;

public class h {
    public d_2 b;
}
