// Firebase In-App Messaging's Action model (R8-renamed internal)
package g9;

public class a_2 {
}
