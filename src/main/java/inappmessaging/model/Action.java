// Firebase In-App Messaging's Action model (in-tree stand-in for an internal class)
package inappmessaging.model;

public class Action {
}
