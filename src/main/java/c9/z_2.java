// Firebase In-App Messaging's campaign fetcher (R8-renamed internal): holds the ApiClient
package c9;

public class z_2 {
    public c_2 e;
}
