// Firebase In-App Messaging's DisplayCallbacksImpl (R8-renamed internal)
package c9;

public class o {
    public c0_2 f;
    public g9.h h;
}
