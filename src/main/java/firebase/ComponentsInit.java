// A firebase-components class (R8-renamed internal) whose static field is read to trigger its initialisation
package firebase;

public final class ComponentsInit {
    public static int marker;

    private ComponentsInit() {
    }
}
