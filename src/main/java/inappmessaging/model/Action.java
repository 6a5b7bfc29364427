// Firebase In-App Messaging's Action model (R8-renamed internal)
package inappmessaging.model;

public class Action {
}
