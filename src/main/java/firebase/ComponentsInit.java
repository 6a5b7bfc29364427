// A firebase-components class (in-tree stand-in for an internal class) whose static field is read to trigger its initialisation
package firebase;

public final class ComponentsInit {
    public static int marker;

    private ComponentsInit() {
    }
}
